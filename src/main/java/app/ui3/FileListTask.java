/*
 * Loads shared content for FileListFragment in the background and applies it afterwards.
 * doInBackground asks the view model for the shared content and returns the HTTP status of the
 * response, or -1 when nothing is shared or there is no response. onPostExecute hands the root
 * item and listing back to the view model on 200, and otherwise reports the code as a network
 * error.
 */
package app.ui3;

import android.util.Pair;
import androidx.fragment.app.FragmentActivity;


import api.ApiResponse;
import app.filebrowser.FileListViewModel;
import app.model.file.FileItem;
import app.model.file.FileListing;
import java.net.HttpURLConnection;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import nas.protocol.ProgressTask;

public final class FileListTask extends ProgressTask {
    public final FileListFragment fragment;
    /**
     * Written in doInBackground and read in onPostExecute to carry the item and response between
     * the two.
     */
    public Pair<FileItem, ApiResponse> pendingResult = null;

    public FileListTask(FileListFragment fragment, FragmentActivity activity) {
        super(activity, false);
        this.fragment = fragment;
    }

    @Override public Object doInBackground(Object[] params) {
        int responseCode = -1;
        FileListViewModel vm = fragment.viewModel;
        if (vm.sharedContent != null) {
            pendingResult = vm.getShareContent();
            Pair pair = pendingResult;
            if (pair != null) {
                ApiResponse response = (ApiResponse) pair.second;
                responseCode = response != null ? response.code : -1;
            }
        }
        return responseCode;
    }

    @Override public void onPostExecute(Object result) {
        Integer responseCode = (Integer) result;
        // Both the code and the pair are checked; a 200 implies a non-null response, because a
        // missing one yields -1. finishTask(0) runs on both paths.
        if (responseCode == HttpURLConnection.HTTP_OK && pendingResult != null) {
            Pair p = pendingResult;
            FileItem rootItem = (FileItem) p.first;
            ApiResponse response = (ApiResponse) p.second;
            FileListing content = (FileListing) response.data;
            fragment.viewModel.initShareContent(rootItem, content);
            fragment.notifyAdapterChanged();
        } else {
            fragment.showNetworkError(responseCode);
        }
        finishTask(0);
    }

}
