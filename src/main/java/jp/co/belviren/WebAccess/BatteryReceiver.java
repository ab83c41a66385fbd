/*
 * Listens for battery-change broadcasts and works out whether external power is attached. It
 * reloads the shared application settings, sets the power-connection flag, and saves the settings
 * straight back to the preferences file.
 */
package jp.co.belviren.WebAccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

/**
 * 充電状態を受信して設定に保存する
 *
 */
public final class BatteryReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, final Intent bIntent) {
		if (bIntent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			final int status = bIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			final int plugged = bIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

			// Only the plug extra decides the result. A missing extra defaults to -1, which
			// matches none of the three plug types, so it counts as not charging.
			final boolean isCharging = (plugged == BatteryManager.BATTERY_PLUGGED_AC
					|| plugged == BatteryManager.BATTERY_PLUGGED_USB
					|| plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);

			Log.d("WebAccessApplication", "charging:" + isCharging);
			WebAccessApplication.loadAppSettings(context);
			WebAccessApplication.getAppSettings().powerConnection = isCharging;
			WebAccessApplication.saveAppSettings();
		} else {
			Log.d("WebAccessApplication","unplug");
		}
	}
}
