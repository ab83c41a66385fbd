/*
 * Loads one NAS directory into the file list behind a loading dialog, then may continue into an
 * upload or download. doInBackground makes the given NAS the view model's storage, sets the image
 * loader to its version, and fetches the listing of sourceEntry, returning -6 when cancelled and
 * otherwise the response code. onPostExecute releases FileViewActivity.fileLock, ends the dialog,
 * shows the listing or a network error, and then starts any pending upload and download.
 * cancelTask skips the listing and either leaves the screen or goes straight to the download.
 */
package app.ui3;

import android.util.Log;

import java.net.HttpURLConnection;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import app.filebrowser.FileListViewModel;
import app.model.file.FileItem;
import app.model.file.FileListing;
import app.model.file.NasFileInfo;
import api.ApiResponse;
import storage.BackupTarget;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nas.protocol.ProgressTask;

public final class FileViewLoadTask extends ProgressTask {

    public final FileListFragment listFragment;
    public final BackupTarget nas;
    public final FileItem sourceEntry;
    public ApiResponse result = null;

    public FileViewLoadTask(FileListFragment fragment, FragmentActivity activity, boolean cancelable, Nas nas, NasFileInfo target) {
        super(activity, null, cancelable, R.string.now_loading);
        this.listFragment = fragment;
        this.nas = nas;
        this.sourceEntry = target;
    }

    @Override
    public final void cancelTask() {
        super.cancelTask();
        Log.v("FileListFragment", "canceled");
        FileListFragment fileListFragment = this.listFragment;
        // With no download destination, cancelling pops back out of the file list. With one, the
        // download still starts: from the shared content when present, otherwise from sourceEntry.
        if (fileListFragment.downloadDestPath == null) {
            try {
                NavHostFragment.findNavController(fileListFragment).popBackStack();
                return;
            } catch (IllegalStateException e) {
                Log.e("FileListFragment", "cannot found navController", e);
                return;
            }
        } else if (fileListFragment.viewModel.sharedContent == null) {
            fileListFragment.startDownload(this.sourceEntry, true);
        } else {
            fileListFragment.startDownloadCurrent(true);
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        FileListViewModel fileListViewModel = this.listFragment.viewModel;
        BackupTarget nasEntity = fileListViewModel.storage = this.nas;
        fileListViewModel.imageLoader.setVersion(nasEntity.getVersion());
        this.result = fileListViewModel.fetchDirectoryList(this.sourceEntry);
        return isCancelled() ? -6 : this.result.code;
    }

    @Override
    public final void onPostExecute(Object resultObj) {
        Integer code = (Integer) resultObj;
        // The lock is released before anything else, so it is freed whatever the result code.
        FileViewActivity.fileLock.release();
        finishTask(0);
        FileListFragment fileListFragment = this.listFragment;
        boolean listed = false;
        if (code.intValue() == HttpURLConnection.HTTP_OK) {
            if (this.result != null && this.result.isSuccess()) {
                FileListing fileList = (FileListing) this.result.data;
                FileItem parent = fileList.parent;
                // A listing without a parent is shown under sourceEntry itself; otherwise it is
                // shown under its parent.
                if (parent == null) {
                    fileListFragment.viewModel.showShareContent(this.sourceEntry, fileList);
                } else {
                    fileListFragment.viewModel.showShareContent(parent, fileList);
                }
            }
            // The refresh also runs when a 200 response did not report success. Only an exception
            // thrown here leaves listed false.
            try {
                fileListFragment.notifyAdapterChanged();
                fileListFragment.refreshOptionsMenu();
                fileListFragment.showDefaultView();
                FileListViewModel workModel = fileListFragment.viewModel;
                workModel.setVisibleRange(0, workModel.pageSize);
                listed = true;
            } catch (Exception e) {
                // a failed refresh is reported as a network error below
            }
        }
        if (!listed) {
            fileListFragment.showNetworkError(code.intValue());
        }
        // Any upload mode other than 1 starts an upload after the listing, whether or not the
        // listing succeeded.
        if (fileListFragment.uploadMode != 1) {
            fileListFragment.startUpload();
        }
        if (fileListFragment.downloadDestPath == null) {
            return;
        }
        // A download runs only while downloadDestPath is set, and it passes false where the cancel path
        // passes true.
        if (fileListFragment.viewModel.sharedContent == null) {
            fileListFragment.startDownload(this.sourceEntry, false);
        } else {
            fileListFragment.startDownloadCurrent(false);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}
