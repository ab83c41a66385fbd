/*
 * Service that runs one backup per start after a series of checks. Each start records its action
 * and history type and loads the history. It then checks, in order, for a mounted external SD
 * card, an active network connection, the Wi-Fi setting, roaming and the power setting; the first
 * failed check adds a history entry and stops the service. When all checks pass, the work runs on
 * a new thread through ServiceRunnable, and onStartCommand returns at once with the base class
 * value.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.backup.BackupController;
import app.history.HistoryManager;
import service.ServiceRunnable;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class BackupService extends BaseService {
    // Work変数
    public final BackupService service = this;
    public Boolean running = false;
    public static final int STATE_IDLE = 0;
    public BackupController backupController;

    // --------------------------------------------------------------------------------------------------
    // サービスの初期化
    @Override
    public final void onCreate() {
        super.onCreate();
    }

    // サービスの開始
    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The base class result is returned on every path, including the early stops.
        int ret = super.onStartCommand(intent, flags, startId);
        boolean stop;

        LogUtil.v("BackupService", "onStartCommand");

        // A null intent has no action, so the service stops without running any check.
        if (intent == null) {
            LogUtil.v("BackupService", "Intent = null で終了");
            // サービスを終了する
            this.stopSelf();
            return ret;
        }

        final String action = intent.getAction();
        context = this;
        // Set before any check because every history entry below is tagged with this type and the
        // action.
        this.historyType = 1;
        this.action = action;

        // Loaded before the addHistory calls below.
        HistoryManager.loadFromFile(this);

        // 起動条件のチェック
        stop = false;
        if (!MobileUtil.isMountExSD()) {
            LogUtil.v("BaseService", "SDカードなし");
            HistoryManager.instance.addHistory(context, this.getString(R.string.service_check_sd_card),
                    this.historyType, this.action, "");
            stop = true;
        } else {
            final NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean connected = false;
            // A missing active network, or an exception from isConnected, counts as not connected.
            if (activeNetworkInfo != null) {
                try {
                    connected = activeNetworkInfo.isConnected();
                } catch (final Exception e) {
                    e.printStackTrace();
                    connected = false;
                }
            }
            // Once connected, the later checks read WebAccessApplication.backupStorage, which must
            // be non-null by then; this service does not load it itself.
            if (!connected) {
                LogUtil.v("BaseService", "ネットワーク接続なし");
                HistoryManager.instance.addHistory(context, this.getString(R.string.service_check_network),
                        this.historyType, this.action, "");
                stop = true;
            } else if (!MobileUtil.isWifiSettingOK(context, WebAccessApplication.backupStorage.networkType,
                    WebAccessApplication.backupStorage.wifiSsid)) {
                LogUtil.v("BaseService", "WIFI設定により終了");
                HistoryManager.instance.addHistory(context, this.getString(R.string.service_check_network_setting),
                        this.historyType, this.action, "");
                stop = true;
            } else {
                boolean roaming = false;
                // The roaming state is read only when roaming is not allowed, and a missing
                // TelephonyManager counts as not roaming.
                if (!WebAccessApplication.backupStorage.allowRoaming) {
                    final TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    roaming = telephonyManager != null && telephonyManager.isNetworkRoaming();
                }
                if (roaming) {
                    LogUtil.v("BaseService", "ローミング設定により終了");
                    HistoryManager.instance.addHistory(context, this.getString(R.string.service_check_roaming),
                            this.historyType, this.action, "");
                    stop = true;
                } else if (WebAccessApplication.backupStorage.battery
                        && !WebAccessApplication.settings.powerConnection
                        && !WebAccessApplication.settings.autoUploadInitialSetting) {
                    // Stops when the battery option is on, the last power broadcast was a
                    // disconnect and autoUploadInitialSetting is false; when that flag is true,
                    // the power state is ignored.
                    LogUtil.v("BaseService", "外部電源設定により終了");
                    HistoryManager.instance.addHistory(context, this.getString(R.string.service_check_power_connect),
                            this.historyType, this.action, "");
                    stop = true;
                }
            }
        }
        // Only one failed check is recorded per start, because each later check sits in the else
        // branch of the one before.
        if (stop) {
            // サービス停止
            this.stopSelf();
            return ret;
        }

        // Workerスレッドの生成と開始
        final Handler handler = new Handler(Looper.getMainLooper());
        // The backup runs off the main thread; the main-looper handler lets ServiceRunnable post
        // back to the UI thread, and it also receives the intent, flags and startId.
        final Thread worker = new Thread(new ServiceRunnable(this, handler, intent, flags, startId));
        worker.start();

        return ret;
    }

    // サービスの終了
    @Override
    public final void onDestroy() {
        super.onDestroy();
        LogUtil.v("BackupService", "onDestroy");
    }
}
