/*
 * Handles a tap on a dialog that may carry a checkbox. If the box is ticked, the app settings
 * record that the SD card migration question should not be asked again, and the settings are
 * saved. The stored file callback then receives the Uri, display name and path given at
 * construction.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.CheckBox;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * チェックボックス付きダイアログのクリックリスナーの実装クラス
 */
public final class CheckBoxConfirmClickListener implements DialogInterface.OnClickListener {
    public final CheckBox checkBox;
    public final FileUtil.FileSelectCallback callback;
    public final String path;
    public final String displayName;
    public final Uri uri;

    public CheckBoxConfirmClickListener(CheckBox checkBox, Activity activity, FileUtil.FileSelectCallback callback, Uri uri, String displayName, String path) {
        this.checkBox = checkBox;
        this.callback = callback;
        this.uri = uri;
        this.path = path;
        this.displayName = displayName;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // A null checkbox is allowed and leaves the settings untouched. The settings are saved
        // before the callback runs, so the callback already sees the stored flag.
        if (checkBox != null && checkBox.isChecked()) {
            WebAccessApplication.settings.sdCardMigrationNotAskAgain = true;
            WebAccessApplication.saveAppSettings();
        }
        if (callback != null) callback.onFileSelected(uri, displayName, path);
    }
}
