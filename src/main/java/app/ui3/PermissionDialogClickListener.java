package app.ui3;

import android.Manifest;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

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
    public void onClick(DialogInterface dialogInterface, int i) {

        switch (type) {
            case 0 -> {
                fragment.uploadPermissionRequest.a(Manifest.permission.POST_NOTIFICATIONS);
            }
            case 1 -> {
                fragment.takePictureLauncher.a(Manifest.permission.POST_NOTIFICATIONS);
            }
            case 2 -> {
                fragment.storageListLauncher.a(Manifest.permission.POST_NOTIFICATIONS);
            }
            case 3 -> {
                String[] needPermission = PermissionUtils.storagePermissions;
                if(fragment.u_2 == null) {
                    throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                }
                FragmentManager fragmentManager = fragment.x();
                // request the storage permissions through the fragment manager
                if(fragmentManager.C != null) {
                    fragmentManager.D
                        .addLast(new FragmentManager.l_2(fragment.f_4));
                    fragmentManager.C.a(needPermission);
                } else {
                    fragmentManager.u.getClass();
                }

            }
            default -> {
                fragment.musicPermissionLauncher.a(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
}
