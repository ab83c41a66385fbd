package app.ui3;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.filebrowser.FileListViewModel;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;
import app.media.FileUtil;
import app.model.file.FileItem;
import nas.protocol.NasCommand;
import nas.protocol.ProgressTask;
import nas.protocol.PurgeRequest;

/**
 * Runs on a background thread and ends as a result code. The code is -6 if cancelled, the code of
 * listing the folder if that is not 200, and otherwise the code of the purge post.
 */
public final class PurgeFilesTask
extends ProgressTask {
    public final FileListFragment fragment;
    
    public PurgeFilesTask(FileListFragment fragment, FragmentActivity activity) {
        super(activity, null, true, R.string.now_processing);
        this.fragment = fragment;
    }
    
    @Override
    public final Object doInBackground(Object[] params) {
        int result;
        FileListViewModel model = fragment.viewModel;
        FileItem item;
        try {
            // If reading the current item throws, the fragment is logged out and item is left
            // null.
            item = model.getCurrentItem();
        } catch (Exception e_1) {
            e_1.printStackTrace();
            fragment.handleLogout();
            item = null;
        }
        if (!isCancelled()) {
            // Cancellation is checked before listing the folder and again after it, so a cancelled
            // task sends no purge request.
            int code = this.fragment.protocol.getProtocol().fetchInfo(item).code;
            if (!isCancelled()) {
                if (code != 200) {
                    return code;
                }
                this.fragment.protocol.getProtocol().getClass();
                PurgeRequest command;
                synchronized (PurgeRequest.class) {
                    command = new PurgeRequest();
                }
                command.path = FileUtil.encodePath(item.getPath());
                // Request path: "/rpc", the command's API path if set, then the encoded item path
                String apiPath = command.rootPath;
                String path = "/rpc";
                if (apiPath != null) {
                    path = "/rpc" + command.rootPath;
                }
                if (command.path != null) {
                    path = new StringBuilder(path).append(command.path).toString();
                }
                Log.v("NasProtocolPurge", path);
                // The body is the fixed form field "dummy=0"; the retrying post's code becomes the
                // task result.
                result = command.postFormRetry(path, "dummy=0").code;
            } else {
                Log.w("FileListFragment", "cancelled");
                result = -6;
            }
        } else {
            Log.w("FileListFragment", "cancelled");
            result = -6;
        }
        return result;
    }
    
    @Override
    public final void onPostExecute(Object result) {
        // doInBackground always returns an Integer, so this cast holds.
        Integer code = (Integer) result;
        Activity activity = activityRef.get();
        if (activity != null) {
            String title = activity.getString(R.string.upload_remake_thumbnail);
            // The toast and list refresh happen only when showCommandDialog returns true.
            // finishTask runs only while the activity is still reachable.
            if (fragment.showCommandDialog(activity, code, title)) {
                Toast.makeText(activity, activity.getString(R.string.upload_remake_thumbnail_message), Toast.LENGTH_LONG).show();
                fragment.refreshDirectory();
            }
            finishTask(0);
        }
    }
    
    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}
