/*
 * Animator listener whose start callback dereferences the bar and then executes throw null, which
 * raises a NullPointerException as soon as the animation it listens to starts.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomBarStartListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;

    public BottomBarStartListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        this.bar.getClass();
        throw null;
    }
}
