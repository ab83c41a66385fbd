/*
 * Starts a permission request from a dialog button, passing on the stored request code. Type 0
 * asks a FileListFragment for the notification permission through its launcher. Any other type
 * asks an AutoUploadConfigureActivity for the storage permissions.
 */
package app.ui3;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;
    public final int requestCode;

    public PermissionRequestClickListener(int requestCode, int type, Object target) {
        this.type = type;
        this.target = target;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int requestCode = this.requestCode;
        Object target = this.target;
        switch (this.type) {
            case 0: {
                FileListFragment fragment = (FileListFragment) target;
                // The request code is stored on the fragment before the launch, so it is already
                // in place when the result comes back.
                fragment.pendingRequest = requestCode;
                fragment.audioPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                return;
            }
            default: {
                Activity activity = (AutoUploadConfigureActivity) target;
                // Android returns this request code with the result to the activity's
                // onRequestPermissionsResult.
                activity.requestPermissions(PermissionUtils.storagePermissions, requestCode);
                return;
            }
        }
    }
}
