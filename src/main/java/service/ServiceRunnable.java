package service;

import android.content.Intent;
import android.os.Handler;

import app.backup.BackupController;
import app.backup.BackupSyncTask;
import app.history.HistoryManager;
import app.nas.NasProtocol;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.service.BackupService;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Worker of BackupService: checks that the backup NAS accepts the stored login, then starts the
 * backup run on the main thread unless one is already running.
 */
public final class ServiceRunnable implements Runnable {
    public final BackupService service;
    public final Handler handler;
    public final Intent intent;
    public final int flags;
    public final int startId;

    public ServiceRunnable(BackupService service, Handler handler, Intent intent, int flags, int startId) {
        this.service = service;
        this.handler = handler;
        this.intent = intent;
        this.flags = flags;
        this.startId = startId;
    }

    @Override
    public final void run() {
        Nas nas = (Nas) WebAccessApplication.backupStorage;
        nas.getRedirectStatus();
        service.backupController = new BackupController(WebAccessApplication.backupStorage, new NasProtocol(nas));
        // This login only proves the NAS is reachable; the backup run logs in again on its own.
        if (!service.backupController.login()) {
            LogUtil.d("BackupService", "NAS接続不可");
            HistoryManager.instance.addHistory(service.context, service.getString(R.string.service_check_nas_connect),
                    service.historyType, service.action, "");
            service.stopSelf(startId);
            return;
        }
        service.backupController.logout();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A second start while a run is going records a note and stops instead of waiting.
                if (WebAccessApplication.backupPending) {
                    LogUtil.d("BackupService", "すでにバックアップが起動中");
                    HistoryManager.instance.addHistory(service.context, service.getString(R.string.process_started_backup),
                            service.historyType, service.action, "");
                    service.stopSelf(startId);
                } else {
                    new BackupSyncTask(service, intent.getAction()).execute();
                }
            }
        });
    }
}
