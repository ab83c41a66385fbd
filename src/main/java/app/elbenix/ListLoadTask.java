/*
 * Runs a folder listing in the background behind a cancelable spinner dialog. When it finishes, it
 * updates the hosting folder picker's navigation history and list view, or shows an error alert.
 * Subclasses supply doInBackground, which fills contentList and errorCode; onPostExecute reads
 * both on the UI thread. The host passed to the constructor must be a FolderSelectBaseActivity,
 * because it is cast to that type both in the constructor and when results arrive.
 */
package app.elbenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import androidx.appcompat.app.AlertDialog;

import app.activity.FolderEntryClickListener;
import app.activity.FolderSelectBaseActivity;
import app.folder.browse.FolderBrowseHost;
import app.folder.FolderItem;
import app.folder.select.FolderAdapter;
import app.model.file.FileItem;
import storage.BackupConfig;
import storage.BackupTarget;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public abstract class ListLoadTask extends AsyncTask<Void, Void, Boolean> {
    public final BackupConfig nasTarget;
    public final FolderBrowseHost owner;

    public final String directoryPath;

    /**
     * Child entries of directoryPath, set by the subclass only when the listing succeeds.
     */
    public ArrayList<FileItem> contentList;

    /**
     * Failure code set by the subclass. -6 marks cancellation and suppresses any alert; -1, -2, -3
     * and -5 show the network error message; any other value shows the folder error message.
     */
    public int errorCode;

    public Dialog progressDialog;

    public final FolderSelectBaseActivity activity;

    @Override
    public final void onPostExecute(Boolean result) {
        LogUtil.d("StorageContentsFindListTask", "PostExecute");
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean success = result;
        int errorCode = this.errorCode;
        FolderSelectBaseActivity host = (FolderSelectBaseActivity) owner;
        LogUtil.i("AbstractFolderSelectActivity",
                "resultListener(boolean, int, String, ArrayList<ContentInfo>) is called.");
        // History update: a skipHistory request is consumed once, going back pops the previous
        // path, and a forward move pushes the current one; e.g. moving from /a to /a/b pushes /a,
        // then currentPath becomes /a/b.
        if (success) {
            if (host.skipHistory) {
                host.skipHistory = false;
            } else if (host.goingBack) {
                host.pathStack.pop();
            } else {
                host.pathStack.push(host.currentPath);
            }
            host.currentPath = host.selectedPath;
            host.folders = new ArrayList<>();
            // Folders are collected only for NAS storage, and names starting with a dot are left
            // out.
            if (((Nas) host.nasAccount).storageType == BackupTarget.ConnectionMode.NAS) {
                for (FileItem item : this.contentList) {
                    if (item.isDirectory() && !item.getName().startsWith(".")) {
                        host.folders.add(new FolderItem(item.getName()));
                    }
                }
            }
            host.resetSelectButton();
            ListView listView = (ListView) host.findViewById(host.listViewId);
            listView.setAdapter(new FolderAdapter(host, host.folders, host));
            listView.setOnItemClickListener(new FolderEntryClickListener(host));
        } else if (errorCode != -6) {
            String message = host.getString(errorCode != -5 && errorCode != -3 && errorCode != -2 && errorCode != -1 ? R.string.folder_get_error
                    : R.string.network_error);
            AlertDialog.Builder builder = new AlertDialog.Builder(host, R.style.Theme_WebAxs_AlertDialog);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.error);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    @Override
    public final void onPreExecute() {
        Activity activity = this.activity;
        View layout = activity.getLayoutInflater().inflate(R.layout.spinner_dialog, null);
        TextView waitMessage = layout.findViewById(R.id.wait_message_text);
        LogUtil.d("StorageContentsFindListTask", "PreExecute dir=" + directoryPath);
        waitMessage.setText(R.string.now_loading);
        progressDialog = new Dialog(activity,R.style.Theme_SpinnerDialog);
        progressDialog.setContentView(layout);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog requests cancellation of the task with interruption; the subclass
        // checks isCancelled() between its steps.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                ListLoadTask.this.cancel(true);
            }
        });
        progressDialog.show();
    }
    public ListLoadTask(FolderBrowseHost host, BackupConfig nasInfo, String directoryPath) {

        this.nasTarget = nasInfo;
        this.owner = host;
        this.activity = ((FolderSelectBaseActivity)host);
        this.directoryPath = directoryPath;
    }
}
