/*
 * Runnable that calls g() on the b_2.a_2 client given at construction.
 */
package u1;

public final class m_2 implements Runnable
{
	public final b_2.a_2 b;
	
	 @Override
     public final void run() {
         this.b.g();
     }
	 
	 public m_2(final b_2.a_2 client) 
	 {
	        this.b = client;
	    }

}
