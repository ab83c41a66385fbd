/*
 * Runnable that acts on a connection result for a b_2.c_2 holder. When the result's c is 0, it
 * marks the holder and calls f on its client: with the holder's c and d when l() is true,
 * otherwise with null and an empty set. Any other result goes to the a_2 stored in the outer map g
 * under the holder's b.
 */
package u1;

import android.util.Log;

import java.util.Collections;

public final class p implements Runnable
{
	public final b_2.c_2 c;
    public final s1.a_2 b;
    
    @Override
    public final void run() 
    {
        final s1.a_2 result = this.b;
        final b_2.c_2 holder = this.c;
        if (result.c == 0) {
            holder.e = true;
            final t1.a_2.e_2 client = holder.a;
            if (client.l()) {
                if (holder.e) {
                    final v1.j_2 accessor = holder.c;
                    if (accessor != null) {
                        client.f(accessor, holder.d);
                    }
                }
                return;
            }
            try {
                client.f(null, Collections.emptySet());
                return;
            }
            catch (SecurityException ex) {
                // A SecurityException is logged and replaced by a new s1.a_2 with code 10, sent to
                // that same a_2.
                Log.e("GoogleApiManager", "Failed to get service from broker. ", ex);
                ((b_2.a_2) holder.this$0.g.get(holder.b)).f(new s1.a_2(10));
                return;
            }
        }
        ((b_2.a_2) holder.this$0.g.get(holder.b)).f(result);
    }
    
    public p(final b_2.c_2 holder, final s1.a_2 result) {
        this.c = holder;
        this.b = result;
    }
}
