/*
 * Runnable that reads the client held by an n_2 and calls j() on that client's field b.
 */
package u1;

public final class o_2 implements Runnable
{
	public final n_2 b;
	
	@Override
    public final void run() {
        this.b.a.b.j();
    }
	
	public o_2(final n_2 holder) 
	{
        this.b = holder;
    }

}
