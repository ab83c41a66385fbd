/*
 * Animator listener that sets the given bar's a0 field to null when its animation ends and changes
 * nothing else on the bar.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomBarClearListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BottomBarClearListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        // Dereferencing through getClass() throws NullPointerException for a null bar; nothing
        // else happens at start.
        this.bar.getClass();
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        BottomAppBar bar = this.bar;
        bar.getClass();
        bar.a0 = null;
    }
}
