package app.ui3;

import android.content.DialogInterface;

import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;

/**
 * The "not now" button of the notification-permission dialogs, which goes on without it: 0 to
 * the take menu, 1 to uploading the shared files, 2 to the upload menu, 3 to choosing the download
 * folder; any other value dismisses the folder name dialog.
 */
public final class FileListActionListener implements DialogInterface.OnClickListener {
    public final int type;
    public final FileListFragment fragment;

    public FileListActionListener(FileListFragment fileListFragment, int type) {
        this.type = type;
        this.fragment = fileListFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (type) {
            case 0: {
                // checkNotification is set for each of the four launching choices, but not for the
                // dismiss case.
                FileViewActivity.checkNotification = true;
                fragment.onMenuTakeButtonClick();
                return;
            }
            case 1: {
                FileViewActivity.checkNotification = true;
                fragment.uploadPendingFiles();
                return;
            }
            case 2: {
                FileViewActivity.checkNotification = true;
                fragment.onMenuUploadButtonClick();
                return;
            }
            case 3: {
                FileViewActivity.checkNotification = true;
                fragment.permissionsLauncher.launch(null);
                return;
            }
            default: {
                try {
                    // A failing dismiss is only printed.
                    fragment.folderNameDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
