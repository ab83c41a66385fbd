/*
 * Logs out through the fragment's protocolHolder in the background, then calls finishTask(0) and
 * the fragment's onAutoLogout.
 */
package app.ui3;

import androidx.fragment.app.FragmentActivity;

import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;
import nas.protocol.ProgressTask;

public final class NowProcessingTask extends ProgressTask {
    public final FileListFragment owner;

    public NowProcessingTask(FileListFragment owner, FragmentActivity activity, FileListFragment fragment) {
        super(activity, fragment, true, R.string.now_processing, 0);
        this.owner = owner;
    }

    @Override public Object doInBackground(Object[] params) {
        owner.protocolHolder.logout();
        return 0;
    }

    @Override public void onPostExecute(Object result) {
        Integer resultCode = (Integer) result;
        // finishTask runs before onAutoLogout, so the base task is finished before the fragment
        // reacts to the logout.
        finishTask(0);
        owner.onAutoLogout();
    }

}
