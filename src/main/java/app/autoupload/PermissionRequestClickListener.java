/*
 * Dialog click handler that asks the system for runtime permissions under the request code given
 * at construction. A which value of 0 requests the location permission set, and any other value
 * requests POST_NOTIFICATIONS. The result comes back to the activity's onRequestPermissionsResult
 * with that code.
 */
package app.autoupload;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import app.util.PermissionUtils;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {

    public final AutoUploadConfigureActivity activity;
    public final int requestCode;
    public final int which;

    public PermissionRequestClickListener(AutoUploadConfigureActivity autoUploadConfigureActivity1, int requestCode, int which) {
		this.which = which;
        this.activity = autoUploadConfigureActivity1;
        this.requestCode = requestCode;
    }

	@Override
	public final void onClick(DialogInterface dialogInterface, int n) {
		switch (which) {
			case 0:
				activity.requestPermissions(PermissionUtils.locationPermissions, requestCode);
				break;
			default:
				activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, requestCode);
				break;
		}
	}
}
