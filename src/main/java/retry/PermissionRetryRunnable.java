package retry;

import androidx.fragment.app.FragmentActivity;

import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.R;

/**
 * Posted after a permission request was denied for good: shows the dialog that sends the user to
 * the app settings, naming the permission of the request code (0/1 camera, 2 storage, 3 phone,
 * 4 location). kind tells the poster: 2 LocalFileSelect, 3 PortalActivity; both do the same.
 */
public final class PermissionRetryRunnable implements Runnable {
    public final int requestCode;
    public final int kind;
    public final FragmentActivity activity;

    public PermissionRetryRunnable(int requestCode, int kind, FragmentActivity activity) {
        this.requestCode = requestCode;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int typeResId;
        switch (requestCode) {
            case 2:
                typeResId = R.string.runtime_permission_dialog_type_storage;
                break;
            case 3:
                typeResId = R.string.runtime_permission_dialog_type_phonestatus;
                break;
            case 4:
                typeResId = R.string.runtime_permission_dialog_type_location;
                break;
            default:
                typeResId = R.string.runtime_permission_dialog_type_camera;
                break;
        }
        PermissionUtils.showApplicationSettingsDialog(activity.getSupportFragmentManager(), activity.getString(typeResId));
    }
}
