/*
 * Closes a dialog and then forwards the same view click to an optional listener, so the listener
 * runs after the dialog is gone. A null listener means the click only dismisses.
 */
package app.util;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import app.ui3.OpenTreeClickListener;

public final class DismissThenClickListener implements View.OnClickListener {

    public final AppCompatDialog dialog;
    public final View.OnClickListener listener;

    public DismissThenClickListener(AppCompatDialog dialog, OpenTreeClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
