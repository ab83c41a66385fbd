/*
 * Holds one b_2.a_2 client; o_2 reaches the client through field a.
 */
package u1;

public final class n_2 
{
	public final b_2.a_2 a;
	
	public n_2(final b_2.a_2 client) 
	{
        this.a = client;
    }

}
