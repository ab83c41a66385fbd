/*
 * Runs one backup pass on a worker thread. doInBackground marks the state, builds a NAS protocol
 * only for storage type ordinal 0, and checks login when mode is 1. It then calls init,
 * initCheckSourceFolders, the gallery scan, the optional folder scan, collectNasItems and
 * updateToNas, in that order. init must run first because it creates the fileList, itemList and
 * folderPaths that the later steps fill. Between stages a cancellation check resets the state and
 * stops the pass. addGalleryContents walks MediaStore rows, adds unseen paths and reports progress
 * across the three galleries.
 */
package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import app.history.HistoryManager;
import app.history.StatusManager;
import app.nas.NasProtocol;
import app.sync.BackupToElbeNix;

import folders.BackupFolder;

import app.filelist.BackupFileList;
import items.BackupContents;
import items.BackupItem;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

import storage.BackupConfig;

import java.io.File;
import java.util.ArrayList;

public final class BackupSyncTask extends BackupToElbeNix {
    public BackupSyncTask(Context context, String name) {
        super(context, name);
        // Fills the inherited message fields with backup-specific resource strings for the
        // running, finished and interrupted cases.
        message = context.getString(R.string.prosess_execute_backup);
        completeMessage = context.getString(R.string.process_end_backup);
        errorMessage = context.getString(R.string.process_break_backup);
    }
    @Override
    public final Boolean doInBackground(Void... params) {
        LogUtil.v("SyncTaskBackUp", "doInBackground");
        // Stays true unless the login check below fails, and only mode 1 can clear it.
        boolean redirectSuccess = true;

        try {
            // 状態をBackupRunningに変更
            Log.d("SyncTaskBackUp", "doInBackground: Status = BackupRunning");
            // 現在の状態が6, 10, 14以外の場合のみ変更
            int state = StatusManager.instance.history.code;
            // The running state 3 is set only when the current code is not 6, 10 or 14, so an
            // existing code among those is kept. The same guard protects the completion state at
            // the end.
            if (state != 6 && state != 10 && state != 14) {
                StatusManager.instance.setPriState(context, 3);
            }

            NasProtocol nasProtocol = null;
            // The cast to Nas happens before the type check, so backupStorage must be a Nas;
            // otherwise a ClassCastException reaches the catch below. Only ordinal 0 gets a
            // NasProtocol, and every later step receives null in other cases.
            if (((Nas) WebAccessApplication.backupStorage).storageType.ordinal() == 0) {
                Nas nas = (Nas) WebAccessApplication.backupStorage;
                nas.serverUrl = ((Nas) WebAccessApplication.backupStorage).serverUrl;
                nas.getRedirectStatus();
                nasProtocol = new NasProtocol((Nas) WebAccessApplication.backupStorage);
            }
            // Login is tried only in mode 1. A failure appends the login-failed text to
            // errorBuffer and falls through to the error exit below.
            if (mode == 1) {
                // ログインできるかチェックする
                listener = new BackupController(WebAccessApplication.backupStorage, nasProtocol);
                if (!listener.login()) {
                    redirectSuccess = false;
                    LogUtil.w("AbstractSyncTask", "ログイン失敗");
                    String loginFailedMessage = context.getString(R.string.login_msg_fail);
                    errorBuffer.append(loginFailedMessage);
                }
            }

            if (!redirectSuccess) {
                Log.d("SyncTaskBackUp", "doInBackground: Status = BackupError");
                // Only this exit and the init exit set state 6 themselves. The later false returns
                // from initCheckSourceFolders, the scans, collectNasItems and updateToNas change
                // no state here.
                StatusManager.instance.setPriState(context, 6);
                return Boolean.FALSE;
            }

            Boolean initResult = init();
            if (!initResult) {
                Log.d("SyncTaskBackUp", "doInBackground: Status = BackupError");
                StatusManager.instance.setPriState(context, 6);
                return Boolean.FALSE;
            }

            // リダイレクト
            boolean bRedirect = initCheckSourceFolders(nasProtocol);
            // initCheckSourceFolders receives the protocol, which may be null.
            if (!bRedirect) {
                return Boolean.FALSE;
            }
            // 途中でバックアップ処理がキャンセルされたら終了
            if (isSyncCancelled()) {
                // Cancellation resets the state instead of setting the error code, and the same
                // check repeats after each later stage.
                Log.d("SyncTaskBackUp", "doInBackground: Status = BackupCancel");
                StatusManager.instance.resetState(context);
                return Boolean.FALSE;
            }

            //スマートフォンのファイルリストを取得
            Boolean addFileItemResult = getSmartPhoneGalleryList();
            // A false result can come from a cancellation inside addGalleryContents, which has
            // already reset the state.
            if (!addFileItemResult) {
                return Boolean.FALSE;
            }
            // 途中でバックアップ処理がキャンセルされたら終了
            if (isSyncCancelled()) {
                Log.d("SyncTaskBackUp", "doInBackground: Status = BackupCancel");
                StatusManager.instance.resetState(context);
                return Boolean.FALSE;
            }

            //バックアップ対象のファイル情報を収集する
            if(WebAccessApplication.backupStorage.folderBackup){
                // The folder scan runs only when folderBackup is enabled.
                Boolean getFileListResult = collectSmartphoneFiles();
                if (!getFileListResult) {
                    return Boolean.FALSE;
                }
            }

            // 途中でバックアップ処理がキャンセルされたら終了
            if (isSyncCancelled()) {
                Log.d("SyncTaskBackUp", "doInBackground: Status = BackupCancel");
                StatusManager.instance.resetState(context);
                return Boolean.FALSE;
            }

            if(!collectNasItems(nasProtocol)){
                return Boolean.FALSE;
            }

            // 途中でバックアップ処理がキャンセルされたら終了
            if (isSyncCancelled()) {
                Log.d("SyncTaskBackUp", "doInBackground: Status = BackupCancel");
                StatusManager.instance.resetState(context);
                return Boolean.FALSE;
            }

            //スマートフォンの情報をバックアップ先に送信する
            String directory = Environment.getExternalStorageDirectory().getPath();
            // The external storage root path is passed to the upload step as its base directory.
            Boolean backupNasItemsResult = updateToNas(nasProtocol, directory);
            if (!backupNasItemsResult) {
                return Boolean.FALSE;
            }

            // バックアップ成功
            Log.d("SyncTaskBackUp", "doInBackground: Status = BackupComplete");
            // 現在の状態が6, 10, 14以外の場合のみ変更
            state = StatusManager.instance.history.code;
            if (state != 6 && state != 10 && state != 14) {
                // State 4 is the one logged as BackupComplete, guarded the same way as the running
                // state.
                StatusManager.instance.setPriState(context, 4);
            }

            // バックアップ正常完了
            return Boolean.TRUE;
        } catch (Exception e) {
            // Any exception from the steps above ends here. It is logged, recorded as a history
            // entry with the current mode and trigger, and state 6 is set.
            LogUtil.e("SyncTaskBackUp", "Error!! " + e + "]");
            LogUtil.e("SyncTaskBackUp", "Error!! " + e.getMessage() + "]");

            // 例外発生
            String exMessage = context.getString(R.string.service_failed_exception);
            HistoryManager.instance.addHistory(context,
                    exMessage, mode, triggerType, "");
            // エラー表示
            Log.d("SyncTaskBackUp", "doInBackground: Status = BackupError");
            StatusManager.instance.setPriState(context, 6);
            return Boolean.FALSE;
        }
    }
    /**
     * Adds each row of one MediaStore collection to fileList and skips paths already listed. It
     * returns false only when cancelled mid-scan, and a null or empty cursor counts as success.
     */
    public final boolean addGalleryContents(Uri uri) {
        // The Video column constants are inherited from MediaColumns, so the same DATA and SIZE
        // columns also work for image and audio queries.
        String column = MediaStore.Video.VideoColumns.DATA;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
                LogUtil.v("SyncTaskBackUp", uri.toString() + "：データ無し");
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // 途中でバックアップ処理がキャンセルされたら終了
                    if (isSyncCancelled()) {
                        Log.d("SyncTaskBackUp", "addGalleryContents: Status = BackupCancel");
                        StatusManager.instance.resetState(context);
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        return false;
                    }
                    String path = cursor.getString(cursor.getColumnIndex(column));
                    // A path seen in an earlier row or an earlier collection is skipped, so each
                    // path is added to fileList once.
                    if (!fileList.getPaths().contains(path)) {
                        File file = new File(path);
                        long size = file.length();
                        // File.length() returns 0 for a missing or unreadable file as well as an
                        // empty one, so the MediaStore SIZE column is used as a fallback.
                        if (size == 0) {
                            size = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                        }
                        fileList.add(size, path, false);
                        LogUtil.v("SyncTaskBackUp", uri.toString()
                                + "：[" + i + "] size=" + size + " path=" + path);
                    }
                    cursor.moveToNext();
                    // Each collection gets a band of five progress steps, and 5 * i / count uses
                    // integer division. With count 10 and i 3, images report 1, audio 6 and video
                    // 11. Since i never reaches count, the bands stay 0–4, 5–9 and 10–14.
                    int count = cursor.getCount();
                    if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                        logger.setProgress(5 * i / count);
                    } else if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            .equals(uri)) {
                        logger.setProgress((5 * i / count) + 5);
                    } else if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            .equals(uri)) {
                        logger.setProgress((5 * i / count) + 10);
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return true;
        } finally {
            // The finally block also closes the cursor when an exception is thrown, and the
            // isClosed checks stop the earlier explicit closes from being repeated.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Scans the image, audio and video collections in that order, each only if its flag is set, so
     * the progress bands advance in order. The first false result stops the scan, and fileList
     * must already exist from init.
     */
    public final Boolean getSmartPhoneGalleryList() {
        LogUtil.v("SyncTaskBackUp", "get_SmartPhonegalleryList");
        boolean bResult = false;

        // 静止画ギャラリーの取得
        if (WebAccessApplication.backupStorage.photoBackup) {
            if (!addGalleryContents(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return Boolean.FALSE;
            }
        }

        // ミュージックギャラリーの取得
        if (WebAccessApplication.backupStorage.musicBackup) {
            if (!addGalleryContents(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                return Boolean.FALSE;
            }
        }

        // ムービーギャラリーの取得
        if (WebAccessApplication.backupStorage.movieBackup) {
            if (!addGalleryContents(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                return Boolean.FALSE;
            }
        }

        bResult = true;
        LogUtil.v("SyncTaskBackUp", "バックアップ：Gallery取得[" + fileList.count() + "]");
        return bResult;
    }

    /**
     * Resets per-run state with a fresh file list, contents, item list and folder path list, so no
     * entries carry over from an earlier run.
     */
    public final Boolean init() {
        LogUtil.v("SyncTaskBackUp", "init");

        fileList = new BackupFileList(1);
        contents = new BackupContents();
        itemList = new ArrayList<>();
        folderPaths = new ArrayList<>();
        // Copies each configured source folder's path, in the configured order.
        for (BackupFolder backupFolder : WebAccessApplication.backupStorage.sourceFolders) {
            folderPaths.add(backupFolder.path);
        }
        // ルートディレクトリを生成
        BackupItem root = new BackupItem(BackupConfig.backupPath, 0, true, ((Nas) WebAccessApplication
                .backupStorage).storageType);
        // The root item for BackupConfig.backupPath becomes the first entry of itemList, tagged
        // with the storage's device and service names.
        root.nas = WebAccessApplication.backupStorage.deviceName;
        root.nasUrl = WebAccessApplication.backupStorage.serviceName;
        itemList.add(root);

        return true;
    }
}
