/*
 * A consumer whose branch is chosen by a type code. Code 0 calls c on the dispatcher when
 * d0.a_2.a() returns true, and any other code calls s.a() on the target cast to s_2.
 */
package androidx.activity;

import android.content.Intent;

import androidx.fragment.app.s_2;

public final class j_2 implements h0.a_2
{
    public final Object b;
    public final int a;

    public j_2(int type, Object target) {
        this.a = type;
        this.b = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (a) {
            case 0:
                OnBackPressedDispatcher dispatcher0 = (OnBackPressedDispatcher) b;
                Boolean enabled0 = (Boolean) obj;
                // getClass throws NullPointerException when the target is null, before the check
                // below runs.
                dispatcher0.getClass();
                if (d0.a_2.a())
                    dispatcher0.c();
                return;
            default:
                s_2 fragment1 = (s_2) b;
                Intent intent1 = (Intent) obj;
                fragment1.s.a();
        }
    }
}
