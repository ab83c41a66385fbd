/*
 * Handles the grant button of the all-files-access dialog. It dismisses the dialog and opens the
 * system screen for granting access to all files, going through the given result launcher when
 * there is one.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import androidx.appcompat.app.AppCompatDialog;

/**
 * "すべてのファイルのアクセス" を許可ボタンタップ時に処理を行うクラス
 */
public final class ManageAllFilesClickListener implements View.OnClickListener {
    public final AppCompatDialog dialog;
    public final ActivityResultLauncher launcher;
    public final Activity activity;

    public ManageAllFilesClickListener(AppCompatDialog dialog, ActivityResultLauncher launcher, Activity activity) {
        this.dialog = dialog;
        this.launcher = launcher;
        this.activity = activity;
    }

    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        if (launcher == null) {
            // ランチャーが無い場合はActivityから直接起動
            activity.startActivity(intent);
        } else {
            // Going through the launcher delivers the outcome to that launcher's registered
            // callback when the settings screen returns.
            launcher.launch(intent);
        }

    }
}
