/*
 * Shows the stored dialog when a dialog button is pressed. Every type value takes the same path,
 * and an exception from show is printed instead of thrown.
 */
package app.ui3;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

public final class ShowDialogAltClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Dialog dialog;

    /**
     * type only selects a switch branch in onClick, and both branches do the same thing.
     */
    public ShowDialogAltClickListener(AppCompatDialog compatDialog, int type) {
        this.type = type;
        this.dialog = compatDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0:
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
