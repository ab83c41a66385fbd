/*
 * Dialog button listener whose kind picks one of three actions on the fragment: finish its
 * activity, launch the location permission request, or open this app's system settings page.
 */
package app.autoupload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.PermissionUtils;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final BackupPreferenceFragment fragment;

    public PermissionDialogClickListener(BackupPreferenceFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity;
        Context context;

        switch (kind) {
            // Kind 0 closes the hosting activity; if the fragment is detached, the click does
            // nothing.
            case 0: {

                if ((activity = fragment.getActivity()) == null) return;

                activity.finish();

                return;
            }
            case 1: {

                // Kind 1 requests only the first entry of PermissionUtils.locationPermissions.
                fragment.requestLauncher.launch(PermissionUtils.locationPermissions[0]);

                return;
            }
            default: {
                if ((context = fragment.getActivity()) == null) return;

                // Any other kind opens the system application details screen for this package,
                // with FLAG_ACTIVITY_NEW_TASK added to the intent.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                fragment.startActivity(intent);

                return;
            }
        }
    }
}
