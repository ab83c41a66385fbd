/*
 * Base Android service that logs each lifecycle callback, makes itself a foreground service with a
 * notification on API 26 and later, and offers checkSettingAll to decide whether a backup or sync
 * run may proceed. Callers set a context, history type and action through init before calling
 * checkSettingAll. checkSettingAll tests storage, connectivity, Wi-Fi, roaming and power, in that
 * order, against the shared settings in WebAccessApplication, and records the first failing reason
 * in the history.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;


import app.history.HistoryManager;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessHistoryActivity;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class BaseService extends Service {
	private static final String TAG = "BaseService";
	/**
	 * These three values are read only by checkSettingAll: context goes to every check, and
	 * historyType and action go into each history entry.
	 */
	public String action;
	public int historyType;
	public Context context;

	/**
	 * This must run before checkSettingAll, which uses context, historyType and action.
	 */
	public void init( Context con, int kind, String type )
	{
		context = con;
		historyType = kind;
		action = type;
	}

	@Override
	public void onStart( Intent intent, int startid ){
		LogUtil.d( TAG, "onStart" );
		super.onStart(intent, startid);
	}

	/**
	 * Returns true only if every check passes. At the first failure it logs, adds one history
	 * entry naming the reason with an empty last argument, and returns false without running the
	 * later checks. The sync flag selects syncStorage settings; otherwise backupStorage settings
	 * are used.
	 */
	public boolean checkSettingAll( boolean sync )
	{
		// History is loaded from file on each call, before any failure entry can be added.
		HistoryManager.loadFromFile( context );
		// SDカード
		if( !MobileUtil.isMountExSD() )
		{
			// SDカードなし
			LogUtil.d( TAG, "SDカードなし" );
			HistoryManager.instance.addHistory(
					context,
					getString( R.string.service_check_sd_card ),
					historyType,
					action,
					"");
			return false;
		}
		// 接続
		if( !MobileUtil.isConnected(context) )
		{
			// ネットワーク接続なし
			LogUtil.d( TAG, "ネットワーク接続なし" );
			HistoryManager.instance.addHistory(
					context,
					getString( R.string.service_check_network ),
					historyType,
					action,
					"");
			return false;
		}

		// WIFI設定
		int networkType = 0;
		String essid = "";
		if( sync )
		{
			networkType = WebAccessApplication.syncStorage.syncNetworkType;
			// ESSID
			essid = WebAccessApplication.syncStorage.syncSsid;
		}
		else
		{
			// バックアップの場合
			networkType = WebAccessApplication.backupStorage.networkType;
			// ESSID
			essid = WebAccessApplication.backupStorage.wifiSsid;
		}
		// MobileUtil decides from networkType and essid whether the current network meets the
		// Wi-Fi rule of the chosen settings.
		if( !MobileUtil.isWifiSettingOK( context, networkType, essid ) )
		{
			// WIFI設定により終了
			LogUtil.d( TAG, "WIFI設定により終了" );
			HistoryManager.instance.addHistory(
					context,
					getString( R.string.service_check_network_setting ),
					historyType,
					action,
					"");
			return false;
		}

		// ローミング設定
		boolean allowRoaming = false;
		if( sync )
		{
			allowRoaming = WebAccessApplication.syncStorage.syncAllowRoaming;
		}
		else
		{
			allowRoaming = WebAccessApplication.backupStorage.allowRoaming;
		}
		// Roaming stops the run only when roaming is not allowed and the device is currently
		// roaming. With roaming allowed, the short-circuit means isRoaming is never queried.
		if( (!allowRoaming) && MobileUtil.isRoaming(context)  )
		{
			// ローミング設定により終了
			LogUtil.d( TAG, "ローミング設定により終了" );
			HistoryManager.instance.addHistory(
					context,
					getString( R.string.service_check_roaming ),
					historyType,
					action,
					"");
			return false;
		}

		// 外部電源設定
		boolean powerOnly = false;
		if( sync )
		{
			powerOnly = WebAccessApplication.syncStorage.syncBattery;
		}
		else
		{
			powerOnly = WebAccessApplication.backupStorage.battery;
		}
		if( powerOnly )
		{
			// With power-only set, the run is refused only when both powerConnection and
			// autoUploadInitialSetting are false. For example, powerConnection false with
			// autoUploadInitialSetting true lets the run continue.
			if( !WebAccessApplication.settings.powerConnection
				&& !WebAccessApplication.settings.autoUploadInitialSetting )
			{
				// 外部電源設定により終了
				LogUtil.d( TAG, "外部電源設定により終了" );
				HistoryManager.instance.addHistory(
						context,
						getString( R.string.service_check_power_connect ),
						historyType,
						action,
						"");
				return false;
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d( TAG, "onDestroy" );
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d( TAG, "onBind" );
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.d( TAG, "onConfigurationChanged" );
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		LogUtil.d( TAG, "onCreate" );
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		LogUtil.d( TAG, "onLowMemory" );
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		LogUtil.d( TAG, "onRebind" );
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d( TAG, "onStartCommand" );

		//起動した場合にフォアグラウンドサービスにする
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			Context baseContext = getBaseContext();

			Resources resources = baseContext.getResources();
			// アプリ内のテキスト
			String tickerText = resources.getString(
					R.string.autoupload_start_notification_title);

			NotificationManager notificationManager = null;
			notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationChannel notificationChannel = null;
			// The channel id upload_download_channel must match the id the notifications below are
			// built with; the start-notification title is the channel's visible name.
			notificationChannel = new NotificationChannel("upload_download_channel", tickerText, NotificationManager.IMPORTANCE_DEFAULT);

			Intent historyIntent = new Intent(this, WebAccessHistoryActivity.class);

			historyIntent.setAction("INTENT_BACKUP_CANCEL");

			historyIntent.putExtra("Mode", 1);

			PendingIntent pendingIntent;

			// Tapping the notification opens the history screen with action INTENT_BACKUP_CANCEL
			// and Mode 1. FLAG_IMMUTABLE is combined with FLAG_UPDATE_CURRENT because recent
			// Android versions require a mutability flag on every PendingIntent.
			pendingIntent = PendingIntent.getActivity(this, 0, historyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// If the notification service is unavailable, no notification is posted and
			// startForeground is not called.
			if (notificationManager != null) {
				Notification notification;
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
					notificationManager.createNotificationChannel(notificationChannel);
					notification = new Notification.Builder(getApplicationContext(),
															 "upload_download_channel")
							.setAutoCancel(true)
							.setContentTitle(tickerText)
							.setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.ic_stat_name_small)
							.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setContentText(getBaseContext().getResources().getString(R.string.autoupload_start_notification_message)).
							build();
				} else {
					NotificationChannel webaccessChannel = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						webaccessChannel = new NotificationChannel(
								"upload_download_channel", "webaccess",
								NotificationManager.IMPORTANCE_DEFAULT);
					}
					notificationManager.createNotificationChannel(notificationChannel);

					notification = new Notification.Builder(getApplicationContext(),
															 "upload_download_channel")
							.setAutoCancel(true)
							.setContentTitle(tickerText)
							.setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.ic_stat_name_small)
							.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setContentText(getBaseContext().getResources().getString(R.string.autoupload_start_notification_message)).
							build();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						notificationManager.createNotificationChannel(webaccessChannel);
					}

				}

				// Notification id 1 is used on every start, so repeated start commands replace the
				// same notification rather than adding new ones.
				startForeground(1, notification);
			}
		}

		// The start mode is whatever the base Service implementation returns, so restart after the
		// process is killed follows the platform default.
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.d( TAG, "onUnbind" );
		return super.onUnbind(intent);
	}
}
