package u1;

import android.os.Handler;

/**
 * Forwards each boolean state change to the owner's handler i as message 1, carrying the boxed
 * state.
 */
public final class k_2 implements a_2.a_3
 {
	 @Override
     public final void a(boolean state) {
         final Handler handler = a.i;
         handler.sendMessage(handler.obtainMessage(1, (Object)state));
     }
	 
	    public final b_2 a;
	    
	    public k_2(final b_2 owner)
	    {
	        this.a = owner;
	    }
}
