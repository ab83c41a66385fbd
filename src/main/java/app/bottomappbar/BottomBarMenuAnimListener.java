/*
 * Animator listener that, once an animation ends without a cancel, hands the menu view, resource
 * id and hide flag it was built with to the bar's E.
 */
package app.bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomBarMenuAnimListener extends AnimatorListenerAdapter {

    public final BottomAppBar bar;
    public boolean cancelled;
    public final boolean hideMenu;
    public final int menuResId;
    public final ActionMenuView menuView;

    public BottomBarMenuAnimListener(BottomAppBar bar, ActionMenuView actionMenuView, int i, boolean z) {
        this.bar = bar;
        this.menuView = actionMenuView;
        this.menuResId = i;
        this.hideMenu = z;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // Android calls onAnimationEnd after onAnimationCancel as well, so this flag keeps a
        // cancelled animation from touching the menu.
        if (this.cancelled) {
            return;
        }
        BottomAppBar bar = this.bar;
        // A non-zero h0 is used up here: it is zeroed before the menu is cleared and rebuilt
        // through m, and z tells E whether that rebuild happened.
        int i = bar.h0;
        boolean z = i != 0;
        if (i != 0) {
            bar.h0 = 0;
            bar.getMenu().clear();
            bar.m(i);
        }
        bar.E(this.menuView, this.menuResId, this.hideMenu, z);
    }
}
