/*
 * Keeps a context, a handler, the settings, the scope set read from settings.b, and the static h
 * as c. d(), h() and f(result) forward to fields f and g. The constructor sets neither, so both
 * must be assigned before those calls. f(result) hands the result to g as a b_2.c_2.
 */
package u1;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class u extends g2.d implements t1.d.a_2, t1.d.b_2
{
	public static final f2.c_2 h;
    public f2.e_2 f;
    public x_2 g;
    public final Context a;
    public final Handler b;
    public final v1.c_2 e;
    public final Set<Scope> d;
    public final t1.a_2.a_3<? extends f2.e_2, f2.a_2> c;

    
    static {
        h = f2.b_2.a;
    }
   
    @Override
    public final void d() {
        this.f.b(this);
    }

    @Override
    public final void f(final s1.a_2 result) {
        ((b_2.c_2) this.g).b(result);
    }

    @Override
    public final void h() {
    	this.f.j();
    }

    public u(final Context context, final b2.c_2 handler, final v1.c_2 settings) {
        this.a = context;
        this.b = handler;
        this.e = settings;
        this.d = settings.b;
        this.c = u.h;
    }
}
