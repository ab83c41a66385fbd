/*
 * Handles the SD card dialog's button in one of two ways. With a file callback, it only passes the
 * stored Uri, display name and path to that callback. Without one, it records the current backup
 * location and starts moving data from the old SD card directory to the backup path on a new
 * thread.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * ダイアログのクリックリスナーの実装クラス
 */
public final class SdCardAccessClickListener implements DialogInterface.OnClickListener {
    public final FileUtil.FileSelectCallback callback;
    public final Activity activity;
    public final String path;
    public final String displayName;
    public final Uri uri;

    public SdCardAccessClickListener(FileUtil.FileSelectCallback callback, Activity activity, Uri uri, String displayName, String path) {
        this.callback = callback;
        this.activity = activity;
        this.uri = uri;
        this.path = path;
        this.displayName = displayName;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (callback == null) {
            // SDカード内バックアップからのフォルダ移行処理
            WebAccessApplication.loadAppSettings(activity);
            // Settings are reloaded first so that the stored root directory read here is current.
            String oldBackupFolderPath = WebAccessApplication.settings.sdCardRootDirectory;
            String sdcardPath = WebAccessApplication.getSdCardBackupPath(WebAccessApplication.instance);
            // The old root directory string is saved as a Uri together with the freshly computed
            // backup path, before the migration thread starts.
            WebAccessApplication.saveSdCardDirectory(Uri.parse(oldBackupFolderPath), sdcardPath);
            String oldSdcardPath = WebAccessApplication.getSecondaryExternalDir(activity);
            Thread thread = WebAccessApplication.instance.startSdCardMigration(oldSdcardPath, sdcardPath);
            // The returned thread is started here, and a null return means no migration runs.
            if (thread != null) thread.start();
        } else {
            callback.onFilePicked(uri, displayName, path);
        }
    }
}
