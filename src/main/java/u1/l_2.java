/*
 * Runnable that calls e() on the b_2.a_2 client given at construction.
 */
package u1;

public final class l_2 implements Runnable
{
	public final b_2.a_2 b;
	
	@Override
    public final void run() {
        b.e();
    }
	
	public l_2(final b_2.a_2 client) 
	{
        this.b = client;
    }
}
