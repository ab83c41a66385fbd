/*
 * Generic i_2 subtype bounded by t1.a_2.c_2 that adds no members.
 */
package u1;

public final class q_2<O extends t1.a_2.c_2> extends i_2
{
}
