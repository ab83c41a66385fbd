/*
 * Receiver for the camera button. It loads the stored backup and sync settings and, when backup
 * settings exist and photo auto-backup is on, starts BackupService with the CAMERA_BUTTON action.
 * Any other action, or missing backup settings, does nothing.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import jp.co.belviren.WebAccess.WebAccessApplication;

// カメラボタン起動
public class CameraReceiver extends BroadcastReceiver {

    // --------------------------------------------------------------------------------------------------
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Sync storage is loaded as well, though only backupStorage is read below.
        WebAccessApplication.loadBackupStorage(context);
        WebAccessApplication.loadSyncStorage(context);
		
		Log.d("CameraReceiver", "cameraReceiver.onReceive");
        // Checked before the action, so missing settings are logged for any broadcast.
        if (WebAccessApplication.backupStorage == null) {
            LogUtil.v("CameraReceiver", "設定ファイルなし");
        } else if (Intent.ACTION_CAMERA_BUTTON.equals(intent.getAction())) {
            // カメラ撮影起動
            LogUtil.v("CameraReceiver", "カメラ撮影起動");

            // The service starts only when photoAutoBackup is on. From Android 12 a refused
            // foreground start is logged and dropped, and before Android 8 startService is used.
            if (WebAccessApplication.backupStorage.photoAutoBackup) {
                // サービス開始
                final Intent serviceIntent = new Intent(context, BackupService.class);
                // BackupService tags its history entries with this action string.
                serviceIntent.setAction("CAMERA_BUTTON");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    try {
                        context.startForegroundService(serviceIntent);
                    } catch (final ForegroundServiceStartNotAllowedException e) {
                        LogUtil.v("CameraReceiver", "サービス起動に失敗");
                        // IGNORE
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
