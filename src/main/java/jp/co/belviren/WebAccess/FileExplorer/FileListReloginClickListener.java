/*
 * Dialog handler that starts a relogin for the file list. Any button press launches a new
 * FileListReloginTask and gives it this listener, through which the task reaches the fragment, and
 * the activity.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public final class FileListReloginClickListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    public final FileListFragment fragment;

    public FileListReloginClickListener(FileListFragment fileListFragment, FragmentActivity fragmentActivity) {
        this.fragment = fileListFragment;
        this.activity = fragmentActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        new FileListReloginTask(this, activity).execute(new Void[]{null});
    }
}
