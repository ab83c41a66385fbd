/*
 * Key listener for a dialog shown by an AppPreferenceFragment; it reads and clears that fragment's
 * sdCardErrorDialog field rather than the dialog it is attached to.
 */
package app.ui3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    public final AppPreferenceFragment fragment;

    public DialogBackKeyListener(AppPreferenceFragment appPreferenceFragment) {
        this.fragment = appPreferenceFragment;
    }

    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        AppPreferenceFragment appPreferenceFragment = this.fragment;
        // Back key closes the SD card error dialog; every key is consumed
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            appPreferenceFragment.getClass();
        } else {
            Dialog dialog = appPreferenceFragment.sdCardErrorDialog;
            if (dialog != null && dialog.isShowing()) {
                try {
                    appPreferenceFragment.sdCardErrorDialog.dismiss();
                    // Clearing the field makes the isShowing check above skip a later Back press
                    // instead of dismissing the same dialog again.
                    appPreferenceFragment.sdCardErrorDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returning true also stops Dialog from running its own Back handling, so the dialog is
        // dismissed here, not cancelled.
        return true;
    }
}
