/*
 * Runnable whose kind picks the work. Kind 0 treats the target as u and reports a new s1.a_2 with
 * code 4 to its g callback. Any other kind treats the target as h2.j_2 and, holding the lock b,
 * calls a() on its c when c is set.
 */
package u1;

public final class v_2 implements Runnable
{
	
	 public final int b;
     public final Object c;

     public v_2(final int kind, final Object target) {
         this.b = kind;
         this.c = target;
     }
     
     @Override
     public final void run() {
         switch (b) {
             case 0: {
            	u helper = (u) c;
             	x_2 callback = helper.g;
                 s1.a_2 result = new s1.a_2(4);
                 ((b_2.c_2) callback).b(result);
                 return;
             }
             
             default:
                 synchronized (((h2.j_2) c).b) {
                     if (((h2.j_2) c).c != null) {
                         ((h2.j_2) c).c.a();
                     }
                     return;
                 }
         }
     }
     
}
