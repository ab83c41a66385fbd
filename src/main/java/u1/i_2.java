/*
 * Subclass of t1.d with no fields or methods of its own.
 */
package u1;

public class i_2 extends t1.d {
}
