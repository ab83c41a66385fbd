/*
 * Click listener that starts the fragment's inner AudioPlayTask on the activity, beginning at the
 * list index captured when the listener was built.
 */
package app.ui3;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;

public final class FileListTaskClickListener implements DialogInterface.OnClickListener {

    public final FileListFragment fragment;
    public final Activity activity;
    public final int index;
    public FileListTaskClickListener(FileListFragment fragment, FragmentActivity activity, int index) {
        this.fragment = fragment;
        this.activity = activity;
        this.index = index;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        FileListFragment.AudioPlayTask task = fragment.new AudioPlayTask(activity);
        // Each click builds a new task, and startIndex is assigned before the task is executed.
        task.startIndex = index;
        task.execute();
    }

}
