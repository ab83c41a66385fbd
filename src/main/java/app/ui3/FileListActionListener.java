package app.ui3;

import android.content.DialogInterface;

import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;

/**
 * Dispatches a list dialog choice by type: 0 opens the camera, 1 the upload menu, 2 the take menu,
 * 3 starts the content launcher with null input, and any other value dismisses the folder name
 * dialog.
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
        int type = this.type;
        FileListFragment fragment = this.fragment;
        switch (type) {
            case 0: {
                int defaultCode = FileListFragment.DEFAULT_CODE;
                // checkNotification is set for each of the four launching choices, but not for the
                // dismiss case.
                FileViewActivity.checkNotification = true;
                fragment.startCamera();
                return;
            }
            case 1: {
                int defaultCode = FileListFragment.DEFAULT_CODE;
                FileViewActivity.checkNotification = true;
                fragment.showUploadMenu();
                return;
            }
            case 2: {
                int defaultCode = FileListFragment.DEFAULT_CODE;
                FileViewActivity.checkNotification = true;
                fragment.showTakeMenu();
                return;
            }
            case 3: {
                int defaultCode = FileListFragment.DEFAULT_CODE;
                FileViewActivity.checkNotification = true;
                fragment.contentLauncher.launch(null);
                return;
            }
            default: {
                int defaultCode = FileListFragment.DEFAULT_CODE;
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
