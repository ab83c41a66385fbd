/*
 * Dispatches on id to one of three jobs, using four untyped slots whose meaning depends on that
 * id. The five-argument constructor always sets id 1 for a file upload; the six-argument one takes
 * the id from the caller, where 0 means an AppPreferenceFragment owner and any value other than 0
 * or 1 a LocalFileSelect owner. A slot holding the wrong type for its id fails with
 * ClassCastException in run.
 */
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

public final class TaskRunnable implements Runnable {
    public final Object owner;
    public final Object target;
    public final Object payload;
    public final String path;
    public final Object extra;
    public final int id;

    public TaskRunnable(String path, FileListViewModel fileListViewModel, FileItem fileItem, WebAccessService webAccessService, BackupTarget backupTarget) {
        this.id = 1;
        this.path = path;
        this.owner = fileListViewModel;
        this.target = fileItem;
        this.payload = webAccessService;
        this.extra = backupTarget;
    }

    public TaskRunnable(Object owner, Dialog dialog, Uri uri, String rootPath, String savePath, int id) {
        this.id = id;
        this.owner = owner;
        this.target = dialog;
        this.payload = uri;
        this.path = rootPath;
        this.extra = savePath;
    }

    public final void run() {
        Object extra = this.extra;
        Object payload = this.payload;
        Object target = this.target;
        Object owner = this.owner;
        String path = this.path;
        // 0: preference screen SD card result, 1: file upload, otherwise: local file picker SD card result
        switch (this.id) {
            case 0:
                AppPreferenceFragment appPreferenceFragment = (AppPreferenceFragment) owner;
                Dialog dialog = (Dialog) target;
                Uri uri = (Uri) payload;
                String savePath = (String) extra;
                Activity activity = appPreferenceFragment.getActivity();
                // When the activity is gone or finishing, the method returns before dismissing the
                // dialog.
                if (activity == null || activity.isFinishing()) {
                    Log.d("migrationSDCard", "activity is finishing");
                    return;
                }
                dialog.dismiss();
                // While the static migrationActive flag is set, the URI goes to the migration
                // alert instead of being applied directly.
                if (!WebAccessApplication.migrationActive) {
                    appPreferenceFragment.handleSdCardUri(uri, savePath);
                    return;
                } else {
                    WebAccessApplication.showMigrationSdCardAlert(activity, false, appPreferenceFragment, uri, path, savePath);
                    return;
                }
            // default is written before case 1, but Java matches labels, not order, so id 1 still
            // reaches the upload case.
            default:
                LocalFileSelect localFileSelect = (LocalFileSelect) owner;
                Dialog pickerDialog = (Dialog) target;
                Uri pickerUri = (Uri) payload;
                String pickerSavePath = (String) extra;
                // Here the owner is itself the activity, so only isFinishing is checked.
                if (localFileSelect.isFinishing()) {
                    Log.d("migrationSDCard", "activity is finishing");
                    return;
                }
                pickerDialog.dismiss();
                if (!WebAccessApplication.migrationActive) {
                    localFileSelect.grantSdCardAccess(pickerUri, pickerSavePath);
                    return;
                } else {
                    // The LocalFileSelect is passed twice, once as the activity and once where
                    // case 0 passes the fragment.
                    WebAccessApplication.showMigrationSdCardAlert(localFileSelect, false, localFileSelect, pickerUri, path, pickerSavePath);
                    return;
                }
            case 1:
                FileListViewModel fileListViewModel = (FileListViewModel) owner;
                FileItem fileItem = (FileItem) target;
                WebAccessService webAccessService = (WebAccessService) payload;
                BackupTarget backupTarget = (BackupTarget) extra;
                Log.d("FileListFragment", "[upload] mUploadFilePath: " + path);
                File file = new File(path);
                Log.d("FileListFragment", "[upload] uploadFile: " + file);
                // File.length returns 0 for a path that does not exist, and that 0 is passed on as
                // the upload length.
                long length = file.length();
                fileListViewModel.getClass();
                // The upload name comes from makeUniqueFileName, checked against a FileNameList
                // built over the view model, so it can differ from the local file name.
                String uniqueName = FileUtil.makeUniqueFileName(file.getName(), new FileNameList(fileListViewModel));
                Log.d("FileListFragment", "[upload] currentDir: " + fileItem.getPath());
                // With no service, nothing is uploaded and nothing is logged.
                if (webAccessService != null) {
                    webAccessService.uploadFile(backupTarget, fileItem, path, uniqueName, length);
                    return;
                }
                return;
        }
    }
}
