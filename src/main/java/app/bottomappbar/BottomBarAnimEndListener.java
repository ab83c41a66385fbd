/*
 * Animator listener that, when its animation ends, sets the given bar's W field to null; the start
 * callback does nothing beyond dereferencing the bar.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomBarAnimEndListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BottomBarAnimEndListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        this.bar.getClass();
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        BottomAppBar bar = this.bar;
        // The getClass() call only forces a NullPointerException when bar is null, before W is
        // written.
        bar.getClass();
        bar.W = null;
    }
}
