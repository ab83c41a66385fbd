/*
 * Runnable that opens the application settings dialog with a message naming the permission kind
 * chosen by permissionType. Types 2 and 21 to 23 name storage, 3 names phone status, 4 and 11 to
 * 13 name location, and 6 and 31 to 33 name notifications. Any other value does nothing.
 */
package app.autoupload;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import app.util.PermissionUtils;

public final class PermissionRationaleRunnable implements Runnable {

    public final AutoUploadConfigureActivity activity;
    /**
     * Only the listed codes show a dialog; an unlisted value makes run a no-op.
     */
    public final int permissionType;

    public PermissionRationaleRunnable(AutoUploadConfigureActivity activity, int permissionType) {
        this.activity = activity;
        this.permissionType = permissionType;
    }

	@Override
	public final void run() {
		activity.getClass();
		switch (permissionType) {
			case 2:
				PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(),
						activity.getString(R.string.runtime_permission_dialog_type_storage));
				break;
			case 3:
				PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(),
						activity.getString(R.string.runtime_permission_dialog_type_phonestatus));
				break;
			case 4:
				PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(),
						activity.getString(R.string.runtime_permission_dialog_type_location));
				break;
			// Grouped codes share one message: 11 to 13 give the same dialog as 4, and 21 to 23
			// the same as 2.
			case 11:
			case 12:
			case 13:
				PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(),
						activity.getString(R.string.runtime_permission_dialog_type_location));
				break;
			case 21:
			case 22:
			case 23:
				PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(),
						activity.getString(R.string.runtime_permission_dialog_type_storage));
		        break;
			case 31:
			case 32:
			case 33:
			case 6:
				PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(),
						activity.getString(R.string.runtime_permission_dialog_type_notification));
				break;
			default:
				break;
		}
	}
}
