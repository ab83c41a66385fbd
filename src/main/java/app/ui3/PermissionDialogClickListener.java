/*
 * Dialog click listener that, depending on its type, starts one of the fragment's permission
 * launchers or asks for storage permissions directly.
 */
package app.ui3;

import android.Manifest;
import android.content.DialogInterface;

import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final FileListFragment fragment;
    public PermissionDialogClickListener(FileListFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        switch (type) {
            // Types 0, 1, 2 and any value other than 3 each pass the notification permission name
            // to a different launcher, so that launcher's callback decides what follows.
            case 0 -> {
                fragment.storagePermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
            case 1 -> {
                fragment.mediaPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
            case 2 -> {
                fragment.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
            // DEFAULT_CODE tags the answer that reaches the fragment's permission result callback.
            case 3 -> {
                // request the storage permissions through the fragment
                fragment.requestPermissions(PermissionUtils.storagePermissions, FileListFragment.DEFAULT_CODE);
            }
            default -> {
                fragment.musicPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
}
