/*
 * Runs the first load of a NAS file list behind a loading dialog. In the background it binds the
 * fragment's storage as the active NAS, checks its version and loads the listing; on the UI thread
 * it either shows the list or reports an error and logs out. doInBackground returns -6 for
 * cancellation, 403 for a failed version check, or otherwise the HTTP code of the load, and
 * onPostExecute branches on that code. The loaded response passes between the two steps through
 * the result field.
 */
package app.ui3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.filebrowser.FileListViewModel;
import app.model.file.FileListing;
import api.ApiResponse;
import storage.BackupTarget;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nas.protocol.NasCommand;
import nas.protocol.ProgressTask;

public final class FileListLoadTask extends ProgressTask {

    public static final int DEFAULT_VALUE;
    public final FileListFragment fragment;
    /**
     * When true, a successful load ends with a logout_msg notice dialog.
     */
    public final Boolean showDialog;
    public ApiResponse result = null;

    static {
        DEFAULT_VALUE = 0;
    }

    public FileListLoadTask(FileListFragment fragment, FragmentActivity activity, Boolean showDialog) {
        super(activity, null, true, R.string.now_loading);
        this.fragment = fragment;
        this.showDialog = showDialog;
    }

    @Override
    public final void cancelTask() {
        super.cancelTask();
        // Cancelling leaves the file list and returns to the storage list.
        this.fragment.popupToStorageList();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Clears the cookie held statically by NasCommand before the NAS is switched.
        NasCommand.cookie = "";
        FileListFragment fragment = this.fragment;
        // The protocol is set both as the static NasCommand.nas and on the fragment's protocol
        // holder, and it must be a Nas for the cast to succeed.
        Nas nas = NasCommand.nas = (Nas) fragment.protocol;
        fragment.protocolHolder.nas = nas;
        // Cancellation is checked after each step, so an aborted load returns -6 without running
        // the later steps.
        if (isCancelled()) {
            Log.w("FileListFragment", "canceled : after setNas");
            return -6;
        }
        Boolean versionOk = fragment.protocolHolder.fetchVersion();
        if (isCancelled()) {
            Log.w("FileListFragment", "canceled : after version");
            return -6;
        } else if (!versionOk.booleanValue()) {
            return 403;
        } else {
            // Any edit in progress is finished before the view model switches storage.
            fragment.editMenu.finishEdit();
            this.result = fragment.viewModel.setStorage(fragment.protocol);
            if (!isCancelled()) {
                return Integer.valueOf(this.result.code);
            }
            Log.w("FileListFragment", "canceled : after setNas");
            return -6;
        }
    }

    @Override
    public final void onPostExecute(Object resultObj) {
        Integer code = (Integer) resultObj;
        Log.d("FileListFragment", "onPostExecute : result = " + code);
        FileListFragment fragment = this.fragment;
        // Only 200 counts as success. Every other code, including -6 and 403, goes to the
        // error-and-logout branch.
        if (code.intValue() == HttpURLConnection.HTTP_OK) {
            BackupTarget backupTarget = fragment.protocol;
            ApiResponse response = this.result;
            if (!(response == null || backupTarget == null)) {
                fragment.viewModel.initShareContent(backupTarget.getFileInfo(), (FileListing) response.data);
            }
            fragment.notifyAdapterChanged();
            fragment.refreshOptionsMenu();
            fragment.showDefaultView();
            FileListViewModel fileListViewModel = fragment.viewModel;
            // Shows the first page, items 0 up to pageSize.
            fileListViewModel.setVisibleRange(0, fileListViewModel.pageSize);
            Context context = this.activityRef.get();
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_WebAxs_AlertDialog);
            builder.setPositiveButton(context.getString(R.string.ok), new DialogDismissListener(4));
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setMessage(context.getString(R.string.logout_msg));
            try {
                if (this.showDialog) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("FileListFragment", "onPostExe else");
            fragment.showNetworkError(code.intValue());
            fragment.handleLogout();
        }
        // finishTask runs after both branches.
        finishTask(0);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.fragment.viewModel.viewMode = 1;
    }
}
