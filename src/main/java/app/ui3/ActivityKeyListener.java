/*
 * Handles hardware keys pressed while a dialog is shown, with the mode picking among three
 * back-key behaviours: cancelling auto-upload setup, finishing the file-selection screen, or
 * dismissing an AlertDialog. Other keys are passed on by returning false.
 */
package app.ui3;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import app.autoupload.AutoUploadCancelListener;

import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;

public final class ActivityKeyListener implements DialogInterface.OnKeyListener {
	public final Object target;

	public final int mode;

	public ActivityKeyListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (mode) {
			default:
                {
                    AutoUploadConfigureActivity activity = (AutoUploadConfigureActivity) target;
                    // Back runs the same cancel logic as the dialog's cancel button, through
                    // AutoUploadCancelListener in mode 0; returning true stops the system from
                    // also handling back.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        new AutoUploadCancelListener(activity, 0).onClick(dialog, 0);
                    }
                }
				return keyCode == KeyEvent.KEYCODE_BACK;

			case 1:
                {
                    Activity activity = (LocalFileSelect) target;
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    activity.finish();
                    return true;
                }

			case 0:
                {
                    AlertDialog alertDialog = (AlertDialog)target;

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (alertDialog.isShowing()) {
                            // Any exception from dismiss is only printed, so the key event still
                            // returns normally.
                            try {
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
				}
				return keyCode == KeyEvent.KEYCODE_BACK;
		}
	}
}
