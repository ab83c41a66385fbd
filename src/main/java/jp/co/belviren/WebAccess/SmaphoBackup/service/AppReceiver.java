/*
 * Broadcast receiver that loads the stored backup and sync settings, then acts on the intent
 * action. On boot, it opens the portal screen once if auto sync or interval backup is on, sets the
 * next sync alarm, records its time and schedules the backup. Power connect and disconnect update
 * the powerConnection flag, and they are the only actions that reach the final save.
 * AUTO_BACKUP_WIFI and AUTO_BACKUP start BackupService when their conditions hold, and every other
 * action, boot included, returns without saving.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.service;

import android.app.AlarmManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;

import autobackup.AutoBackupSettings;
import app.prefs.PrefsSaver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.PortalActivity;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class AppReceiver extends BroadcastReceiver {
    // --------------------------------------------------------------------------------------------------
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // 受信開始
        LogUtil.v("AppReceiver", "受信開始" +
                (intent == null ? "(intent:null)" : "intent:act=[" + intent.getAction() + "])"));

        // Both settings are loaded on every broadcast because the branches below read them.
        WebAccessApplication.loadBackupStorage(context);
        WebAccessApplication.loadSyncStorage(context);

        boolean isSyncService = false;

        // The boot block does not return; afterwards the action falls to the final else of the
        // chain below and returns there.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LogUtil.v("AppReceiver", "電源ON起動");
            if (WebAccessApplication.syncStorage != null && WebAccessApplication.syncStorage.autoSyncEnabled) {
                LogUtil.v("AppReceiver", "電源ON起動アプリ起動");
                final Intent actionViewIntent = new Intent(context, PortalActivity.class);
                actionViewIntent.setAction("android.intent.action.VIEW");
                // A receiver context has no task, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                actionViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(actionViewIntent);

                // Records that the portal screen has already started, so the backup branch below
                // does not start it again.
                isSyncService = true;

                if (WebAccessApplication.syncStorage != null) {
                    // 定期実行開始
                    LogUtil.v("AppReceiver", "スケジュール開始");
                    final Intent serviceIntent = new Intent(context, AppReceiver.class);
                    serviceIntent.setAction("AUTO_SYNC");
                    final int flag;
                    // From Android 12, a PendingIntent must state its mutability, so
                    // FLAG_IMMUTABLE is passed there; earlier versions get 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag = PendingIntent.FLAG_IMMUTABLE;
                    } else {
                        flag = 0;
                    }
                    // The context, request code 0 and intent are the same each time, so this
                    // PendingIntent matches an alarm set earlier with it.
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, flag);
                    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    String nextRun = "";
                    if (WebAccessApplication.syncStorage != null) {
                        if (WebAccessApplication.syncStorage.autoSyncEnabled) {
                            final Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.MINUTE, WebAccessApplication.syncStorage.syncIntervalMinutes);
                            // Cancelling first removes an earlier alarm so only the new time
                            // remains; set fires once at now plus syncIntervalMinutes and wakes
                            // the device.
                            alarmManager.cancel(pendingIntent);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                            final String pattern = "MM/dd HH:mm";
                            final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
                            // For example, at 09:45 with a 30-minute interval, the alarm is set
                            // for 10:15 and nextRun ends in "10:15"; an interval that crosses
                            // midnight also moves the MM/dd part.
                            nextRun = dateFormat.format(cal.getTime());
                            LogUtil.v("WebAccessApplication", "自動同期を開始");
                        } else {
                            alarmManager.cancel(pendingIntent);
                            LogUtil.v("WebAccessApplication", "自動同期を終了");
                        }
                        // Loads the saved settings for the sync storage file, reading storageType
                        // through a cast to Nas, which throws ClassCastException for any other
                        // type.
                        final AutoBackupSettings.AutoBackupSettingsBuilder settingsBuilder = AutoBackupSettings.load(
                                context, WebAccessApplication.syncStorage.fileName,
                                ((Nas)WebAccessApplication.syncStorage).storageType);
                        // The next run time is written to the sync settings file and also kept on
                        // syncStorage, so both hold the same string.
                        settingsBuilder.afterSync = nextRun;
                        PrefsSaver.savePrefs(WebAccessApplication.syncStorage.fileName, settingsBuilder);

                        WebAccessApplication.syncStorage.nextRun = nextRun;
                    }
                }
            }

            if (WebAccessApplication.backupStorage != null &&
                    WebAccessApplication.backupStorage.intervalEnabled ){
                // Skips a second launch of the portal screen when the sync branch has already
                // started it.
                if (!isSyncService) {
                    LogUtil.v("AppReceiver", "電源ON起動アプリ起動");
                    final Intent actionViewIntent = new Intent(context, PortalActivity.class);
                    actionViewIntent.setAction("android.intent.action.VIEW");
                    actionViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(actionViewIntent);
                }

                if (WebAccessApplication.backupStorage != null) {
                    // 定期実行開始
                    LogUtil.v("AppReceiver", "スケジュール開始");
                    WebAccessApplication.scheduleAutoBackup(context);
                }
            }
        }

        // With neither settings object loaded, nothing below runs and settings are not saved.
        if (WebAccessApplication.syncStorage == null && WebAccessApplication.backupStorage == null) {
            LogUtil.v("AppReceiver", "設定ファイルなし");
            return;
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {  // 電源接続
            // 電源接続
            LogUtil.v("AppReceiver", "電源接続");
            WebAccessApplication.loadAppSettings(context);
            // This branch and the next fall through to saveAppSettings at the end; BackupService
            // reads powerConnection in its battery check.
            WebAccessApplication.settings.powerConnection = true;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {   // 電源切り外し
            // 電源取り外し
            LogUtil.v("AppReceiver", "電源取り外し");
            WebAccessApplication.loadAppSettings(context);
            WebAccessApplication.settings.powerConnection = false;
        } else if ("AUTO_SYNC_WIFI".equals(intent.getAction())) {
            // wifi接続(使わない)
            return;
        } else if ("AUTO_BACKUP_WIFI".equals(intent.getAction())) {   // wifi接続
            // wifi接続
            if (WebAccessApplication.backupStorage != null && WebAccessApplication.backupStorage.wifiSsid.equals(MobileUtil.getEssId(context))) {
                // WIFIバックアップ起動
                LogUtil.v("AppReceiver", "WIFIバックアップ起動");
                // The service starts only when wifiSsid equals the value from MobileUtil.getEssId(context);
                // wifiSsid must be non-null here.
                final Intent serviceIntent = new Intent(context, BackupService.class);
                serviceIntent.setAction("AUTO_BACKUP_WIFI");
                // ForegroundServiceStartNotAllowedException exists from Android 12, so it is
                // caught only there; a refused start is logged and no backup runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    try {
                        context.startForegroundService(serviceIntent);
                    } catch (final ForegroundServiceStartNotAllowedException e) {
                        LogUtil.v("AppReceiver", "サービス起動に失敗");
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android 8 this path uses startForegroundService; older versions use
                    // startService.
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
            return;
        } else if ("AUTO_SYNC".equals(intent.getAction())) {
            // 定期実行(使わない)
            return;
        } else if ("AUTO_BACKUP".equals(intent.getAction())) {  // 定期実行

            // 定期実行
            LogUtil.v("AppReceiver", "バックアップ定期起動");

            if (WebAccessApplication.backupStorage != null) {
                // While backupPending is set, no service start is made, but scheduleAutoBackup
                // below is still called.
                if (!WebAccessApplication.backupPending) {
                    // サービス開始
                    final Intent serviceIntent = new Intent(context, BackupService.class);
                    serviceIntent.setAction("AUTO_BACKUP");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        try {
                            context.startForegroundService(serviceIntent);
                        } catch (final ForegroundServiceStartNotAllowedException e) {
                            LogUtil.v("AppReceiver", "サービス起動に失敗");
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                }

                // Runs even when the start was skipped or refused, so scheduling is renewed on
                // every AUTO_BACKUP broadcast that has backup settings.
                WebAccessApplication.scheduleAutoBackup(context);
            }
            return;

        } else {
            return;
        }

        // Reached only after a power connect or disconnect broadcast.
        WebAccessApplication.saveAppSettings();

    }
}
