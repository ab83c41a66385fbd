/*
 * Abstract j_2 that adds f(client); the constructor does nothing with its int argument.
 */
package u1;

public abstract class t_2 extends j_2 {
  public t_2(int availableCount) {
  }

  public abstract void f(b_2.a_2 client);
}
