/*
 * Click listener whose type chooses between shutting the portal activity down and asking for
 * storage permissions again.
 */
package app.ui3;

import android.content.DialogInterface;

import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.FileExplorer.PortalActivity;

public final class PortalDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final PortalActivity activity;

    public PortalDialogClickListener(PortalActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0 -> {   //Reject -> App termination
                // Static call that runs before the activity finishes.
                PortalActivity.cancelAllTransfers();
                activity.finish();
            }
            default -> {    //grant -> request storage permissions
                // Request code 2 identifies this request in the activity's permission result
                // callback.
                activity.requestPermissions(PermissionUtils.storagePermissions, 2);
            }
        }
    }
}
