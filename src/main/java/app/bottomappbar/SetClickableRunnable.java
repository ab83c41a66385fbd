/*
 * Holds one view fixed at construction and calls setClickable(true) on it every time it is run.
 */
package app.bottomappbar;

import android.view.View;


/** Makes a view clickable again. */
public final class SetClickableRunnable implements Runnable {
    public final View view;

    public SetClickableRunnable(View view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        view.setClickable(true);
    }
}
