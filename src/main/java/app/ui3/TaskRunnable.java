package app.ui3;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import storage.BackupTarget;
import app.filebrowser.FileListViewModel;
import app.filebrowser.FileNameList;
import app.media.FileUtil;
import app.model.file.FileItem;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * One runnable serves three tasks, chosen by id. The fields are untyped, so each branch casts them
 * to the types its constructor supplied; a mismatched id raises ClassCastException.
 */
public final class TaskRunnable implements Runnable {
    public final Object owner;
    public final Object target;
    public final Object payload;
    public final String path;
    public final Object extra;
    public final int id;

    /**
     * Always sets id 1, the upload task.
     */
    public TaskRunnable(String str, FileListViewModel fileListViewModel, FileItem fileItem, WebAccessService webAccessService, BackupTarget backupTarget) {
        this.id = 1;
        this.path = str;
        this.owner = fileListViewModel;
        this.target = fileItem;
        this.payload = webAccessService;
        this.extra = backupTarget;
    }

    /**
     * id 0 expects an AppPreferenceFragment owner. Any id other than 0 or 1 expects a
     * LocalFileSelect owner.
     */
    public TaskRunnable(Object obj, Dialog dialog, Uri uri, String str, String str2, int i) {
        this.id = i;
        this.owner = obj;
        this.target = dialog;
        this.payload = uri;
        this.path = str;
        this.extra = str2;
    }

    public final void run() {
        int i = this.id;
        Object obj = this.extra;
        Object obj2 = this.payload;
        Object obj3 = this.target;
        Object obj4 = this.owner;
        String str = this.path;
        // 0: preference screen SD card result, 1: file upload, otherwise: local file picker SD card result
        switch (i) {
            case 0:
                AppPreferenceFragment appPreferenceFragment = (AppPreferenceFragment) obj4;
                Dialog dialog = (Dialog) obj3;
                Uri uri = (Uri) obj2;
                String str3 = (String) obj;
                String str4 = AppPreferenceFragment.sdCardRoot;
                Activity activity = appPreferenceFragment.getActivity();
                // Returning here leaves the dialog showing; only a live activity dismisses it.
                if (activity == null || activity.isFinishing()) {
                    Log.d("migrationSDCard", "activity is finishing");
                    return;
                }
                dialog.dismiss();
                // While migration is active, the migration alert is shown instead, and only that
                // path receives the path string.
                if (!WebAccessApplication.migrationActive) {
                    appPreferenceFragment.handleSdCardUri(uri, str3);
                    return;
                } else {
                    WebAccessApplication.showMigrationSdCardAlert(activity, false, appPreferenceFragment, uri, str, str3);
                    return;
                }
            default:
                LocalFileSelect localFileSelect = (LocalFileSelect) obj4;
                Dialog dialog2 = (Dialog) obj3;
                Uri uri2 = (Uri) obj2;
                String str5 = (String) obj;
                String str6 = LocalFileSelect.externalRoot;
                if (localFileSelect.isFinishing()) {
                    Log.d("migrationSDCard", "activity is finishing");
                    return;
                }
                dialog2.dismiss();
                if (!WebAccessApplication.migrationActive) {
                    localFileSelect.grantSdCardAccess(uri2, str5);
                    return;
                } else {
                    WebAccessApplication.showMigrationSdCardAlert(localFileSelect, false, localFileSelect, uri2, str, str5);
                    return;
                }
            case 1:
                FileListViewModel fileListViewModel = (FileListViewModel) obj4;
                FileItem fileItem = (FileItem) obj3;
                WebAccessService webAccessService = (WebAccessService) obj2;
                BackupTarget backupTarget = (BackupTarget) obj;
                Log.d("FileListFragment", "[upload] mUploadFilePath: " + str);
                File file = new File(str);
                Log.d("FileListFragment", "[upload] uploadFile: " + file);
                long length = file.length();
                fileListViewModel.getClass();
                // The upload name is made unique against the names held by the view model before
                // the service is called.
                String makeUniqueFileName = FileUtil.makeUniqueFileName(file.getName(), new FileNameList(fileListViewModel));
                Log.d("FileListFragment", "[upload] currentDir: " + fileItem.getPath());
                // With no service, the upload is skipped without any message.
                if (webAccessService != null) {
                    webAccessService.uploadFile(backupTarget, fileItem, str, makeUniqueFileName, length);
                    return;
                }
                return;
        }
    }
}
