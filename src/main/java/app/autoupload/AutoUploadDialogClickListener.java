/*
 * Click handler for the auto-upload dialogs whose action is chosen by the which value given at
 * construction. Value 0 enables and loads the backup storage and storage list, then starts the
 * folder picker through the activity's result launcher. Every other value opens the store page via
 * the activity.
 */
package app.autoupload;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.FolderSelectActivity;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class AutoUploadDialogClickListener implements DialogInterface.OnClickListener {

    public final AutoUploadConfigureActivity activity;
    public final int which;

    public AutoUploadDialogClickListener(AutoUploadConfigureActivity activity, int which) {
		this.which = which;
        this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialogInterface, int n) {
		switch(which) {
			case 0:
				WebAccessApplication.enableBackupStorage(activity.activity);
                WebAccessApplication.loadStorageList(activity.activity);
                WebAccessApplication.loadBackupStorage(activity.activity);
                final Intent intent = new Intent(activity.activity, FolderSelectActivity.class);
                // The extras mark the request as a top-level NAS folder selection for backup, not
                // for settings.
                intent.putExtra("nas", activity.nasSetting);
                intent.putExtra("isNas", true);
                intent.putExtra("isTop", true);
                intent.putExtra("isSetting", false);
                intent.putExtra("isBackup", true);
                // Because it is started through the result launcher, the outcome arrives as an
                // ActivityResult callback on the activity.
                activity.permissionLauncher.launch(intent);
				break;
			// Case 1 and the default branch do the same thing, so any value other than 0 opens the
			// store page.
			case 1:
				activity.openGooglePlay();
				break;
			default:
				activity.openGooglePlay();
				break;
		}
	}
}
