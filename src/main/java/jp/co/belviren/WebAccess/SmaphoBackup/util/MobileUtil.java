/*
 * Static helpers that read the device's network and storage state through Android system services.
 * The connectivity checks return false, and getEssId returns an empty string, when a service or
 * network record is missing. isWifiSettingOK combines isWifiConnected and getEssId with a numeric
 * setting type to decide whether a connection may go ahead. The storage size helpers call
 * isMountExSD first and report -1 unless storage is mounted read-write. getSpecificName builds a
 * device identifier from the model plus a MAC address or a random 12-character id, and writes it
 * into the shared WebAccessApplication.settings, which it then saves.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.WebAccessApplication;

public class MobileUtil {

	private static String TAG = MobileUtil.class.getSimpleName();

	/**
	 * 
	 * WIFI接続を判断する
	 * 
	 * @param context
	 * @return boolean true:接続済
	 */
	public static boolean isWifiConnected(Context context) {

		final WifiManager wifiManager = (WifiManager) context
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo for the Wi-Fi type can return null, which is why the return expression
		// checks info before calling isConnected.
		final NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Reports whether the Wi-Fi radio is switched on and connected to a network. An enabled
		// radio that is not associated with any network yields false.
		return wifiManager.isWifiEnabled() && info != null && info.isConnected();
	}

	/**
	 * 
	 * ネットワーク接続を判断する
	 * 
	 * @param context
	 * @return boolean true:接続済
	 */
	public static boolean isConnected(Context context) {
		// Starts false, so a null active network is reported as not connected.
		boolean isConnect = false;
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		// ネットワークに接続されている場合
		if (info != null) {
			// Any exception from isConnected is printed and treated as not connected.
			try {
				isConnect = info.isConnected();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return isConnect;
	}

	/**
	 * 
	 * ローミング中であることを判断する
	 * 
	 * @param context
	 * @return boolean true:ローミング中
	 */
	public static boolean isRoaming(Context context) {
		boolean rtnStr = false;
		final TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			// This reads the telephony roaming flag. It stays false when no TelephonyManager is
			// available, for example on devices without telephony.
			rtnStr = telephonyManager.isNetworkRoaming();
		}
		return rtnStr;
	}

	/**
	 * 
	 * ローミングが有効化かを判断する
	 * 
	 * @param context
	 * @return boolean true:ローミング可能
	 */
	public static boolean isEnableRoaming(Context context) {
		boolean rtnStr = false;
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info != null) {
			// Unlike isRoaming, this reads the roaming flag of the active network record. With no
			// active network it returns false.
			rtnStr = info.isRoaming();
		}

		return rtnStr;
	}

	/**
	 * 
	 * 接続中Wifi.SSIDを取得する
	 * 
	 * @param context
	 * @return String SSID
	 */
	public static String getEssId(Context context) {
		final WifiManager wifiManager = (WifiManager) context
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// An empty string, never null, is returned when the manager or connection info is missing,
		// so callers such as isWifiSettingOK can call equals on the result directly.
		String rtnStr = "";
		if (wifiManager == null)
			return rtnStr;

		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return rtnStr;
		}
		LogUtil.d(TAG,"SSID=[" + wifiInfo.getSSID()+ "],wifiEnabled=[" + wifiManager.isWifiEnabled() + "]");
		// The SSID is returned only while the Wi-Fi radio is enabled. It is passed through exactly
		// as WifiInfo reports it, so the value it is compared against must match character for
		// character.
		if (wifiInfo.getSSID() != null && wifiManager.isWifiEnabled()) {
			rtnStr = wifiInfo.getSSID();
		}
		return rtnStr;
	}

	/**
	 * 外部ストレージが利用可能かどうかのフラグ
	 * 
	 * @return true：利用可能
	 */
	public static boolean isMountExSD() {

		// Only MEDIA_MOUNTED returns true. Every other state, including MEDIA_MOUNTED_READ_ONLY,
		// only logs and falls through to false.
		String status = Environment.getExternalStorageState();
		if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			LogUtil.d(TAG,"SD\ufffdJ\ufffd[\ufffdh\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\ufffd");
			return true;
		}

		if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			LogUtil.d(TAG,"SD\ufffdJ\ufffd[\ufffdh\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdA\ufffd\u01c2\u074e\ufffd\ufffd\ufffdp\ufffdE\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0755s\ufffd\u0082\u0142\ufffd");
		} else if (status.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
			LogUtil.d(TAG,"SD\ufffdJ\ufffd[\ufffdh\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\u0702\ufffd\ufffd\ufffd");

		} else if (status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
			LogUtil.d(TAG,"SD\ufffdJ\ufffd[\ufffdh\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdAUSB\ufffdX\ufffdg\ufffd\ufffd\ufffd[\ufffdW\ufffd\u0182\ufffd\ufffd\ufffdPC\ufffd\u0202\u01c2\u0243}\ufffdE\ufffd\ufffd\ufffdg\ufffd\ufffd\ufffd\u0142\ufffd");
		} else if (status.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
			LogUtil.d(TAG,
					"SD\ufffdJ\ufffd[\ufffdh\ufffd\u0303A\ufffd\ufffd\ufffd}\ufffdE\ufffd\ufffd\ufffdg\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdO\ufffd\u0241A\ufffd\ufffd\ufffdO\ufffd\ufffd\ufffd\u0702\ufffd\ufffd\ufffd");

		} else if (status.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
			LogUtil.d(TAG,"SD\ufffdJ\ufffd[\ufffdh\ufffd\u0303`\ufffdF\ufffdb\ufffdN\ufffd\ufffd\ufffd\u0142\ufffd");

		} else if (status.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
			LogUtil.d(TAG,"SD\ufffdJ\ufffd[\ufffdh\ufffd\u0351\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdA\ufffdu\ufffd\ufffd\ufffd\ufffd\ufffdN\ufffd\u0142\ufffd\ufffd\u90a9\ufffdA\ufffd\u0702\ufffd\ufffd\u0343T\ufffd|\ufffd[\ufffdg\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\u0202\ufffd\ufffdt\ufffd@\ufffdC\ufffd\ufffd\ufffdV\ufffdX\ufffde\ufffd\ufffd\ufffd\ud81d\ude17p\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\u0702\ufffd");

		} else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
			LogUtil.d(TAG,"SD\ufffdJ\ufffd[\ufffdh\ufffd\u0351\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdA\ufffd}\ufffdE\ufffd\ufffd\ufffdg\ufffd\ufffd\ufffd\u90b1\ufffd\u0182\ufffd\ufffd\u0142\ufffd\ufffd\u0702\ufffd\ufffd\ufffd");

		} else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
			LogUtil.d(TAG,
					"SD\ufffdJ\ufffd[\ufffdh\ufffd\u0351\ufffd\ufffd\u0742\ufffd\ufffd\u0102\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdA\ufffd}\ufffdE\ufffd\ufffd\ufffdg\ufffd\ufffd\ufffd\u90b1\ufffd\u0182\ufffd\ufffd\u0142\ufffd\ufffd\u0702\ufffd\ufffd\ufffd");
		}

		return false;
	}

	/**
	 * 外部ストレージのパスを取得
	 * 
	 * @return File 外部ストレージのパス（未マウント時はnull）
	 */
	public static File getExternalMemoryMoutedPath() {
		// Stays null unless isMountExSD reports mounted storage.
		File file = null;
		if (isMountExSD() == true) {
			file = Environment.getExternalStorageDirectory();
		}
		return file;
	}

	/**
	 * 外部ストレージの利用可能サイズを取得
	 * 
	 * @return long 外部メモリの利用可能サイズ（取得できない場合は-1）
	 */
	@SuppressWarnings("deprecation")
	public static long getExteranlMemoryAvailableSize() {
		long ret = -1;
		if (isMountExSD() == true) {
			// getExternalMemoryMoutedPath checks the mount state a second time, so the null check
			// covers the storage being unmounted between the two reads.
			File file = getExternalMemoryMoutedPath();
			if (file != null) {
				StatFs stat = new StatFs(file.getPath());
				// The cast to long comes before the multiplication so the product cannot overflow
				// int. For example, 4096-byte blocks × 1,000,000 free blocks = 4,096,000,000,
				// which is larger than 2,147,483,647.
				return (long) stat.getBlockSize() * stat.getAvailableBlocks();
			}
		}
		return ret;
	}

	/**
	 * 外部ストレージの全体サイズを取得
	 * 
	 * @return long 外部メモリの全体サイズ（取得できない場合は-1）
	 */
	@SuppressWarnings("deprecation")
	public static long getExteranlMemorySize() {
		long ret = -1;
		if (isMountExSD() == true) {
			File file = getExternalMemoryMoutedPath();
			if (file != null) {
				StatFs stat = new StatFs(file.getPath());
				// Same overflow-safe product as the available size, but using the total block
				// count instead of the free blocks.
				return (long) stat.getBlockSize() * stat.getBlockCount();
			}
		}
		return ret;
	}

	/**
	 * wifi設定により接続しいいか否かの判断
	 * 
	 * @param context
	 * @return boolean true：接続可
	 */
	public static boolean isWifiSettingOK(Context context, int wifiSetType,
			String wifiEssId) {
		// Result by Wi-Fi state and setting type. Connected: type 0 gives false, types 1 and 2
		// give true only when the current SSID equals wifiEssId, and any other type gives false.
		// Not connected: types 0 and 2 give true, type 1 and others give false. For example, type
		// 2 on a different SSID gives false.
		boolean ret = true;

		if (isWifiConnected(context) == true) {
			LogUtil.d(TAG,"WIFI\ufffd\u0691\ufffd\ufffd\ufffd\ufffd\ufffd");
			switch (wifiSetType) {
			case 0:
				LogUtil.d(TAG,"3G\ufffd\u0752\ufffd\u0302\ufffd\ufffd\u07cfI\ufffd\ufffd");
				ret = false;
				break;

			case 1:
				// getEssId never returns null, so equals is called on a real string. A null
				// wifiEssId compares unequal and yields false.
				if (MobileUtil.getEssId(context).equals(wifiEssId) == false) {
					LogUtil.d(TAG,"Essid\ufffdG\ufffd\ufffd\ufffd[\ufffd\u0302\ufffd\ufffd\u07cfI\ufffd\ufffd");
					ret = false;
				} else{
					LogUtil.d(TAG,"WIFI\ufffd\u0752\ufffd\u0302\ufffd\ufffd\u07ccp\ufffd\ufffd");
				}
				break;

			case 2:
				if (MobileUtil.getEssId(context).equals(wifiEssId) == false) {
					LogUtil.d(TAG,"Essid\ufffdG\ufffd\ufffd\ufffd[\ufffd\u0302\ufffd\ufffd\u07cfI\ufffd\ufffd");
					ret = false;
				} else{
					LogUtil.d(TAG,"3G+WIFI\ufffd\u0752\ufffd\u0302\ufffd\ufffd\u07ccp\ufffd\ufffd");
				}
				break;

			default:
				LogUtil.d(TAG,"\ufffd\ufffd\ufffd\u0311\ufffd\ufffdG\ufffd\ufffd\ufffd[\ufffd\u014fI\ufffd\ufffd");
				ret = false;
			}
		} else {
			LogUtil.d(TAG,"WIFI\ufffd\u0691\ufffd\ufffd\u0202\ufffd");
			switch (wifiSetType) {
			case 0:
				LogUtil.d(TAG,"3G\ufffd\u0752\ufffd\u0302\ufffd\ufffd\u07ccp\ufffd\ufffd");
				break;

			case 1:
				LogUtil.d(TAG,"WIFI\ufffd\u0752\ufffd\u0302\ufffd\ufffd\u07cfI\ufffd\ufffd");
				ret = false;
				break;

			case 2:
				LogUtil.d(TAG,"3G+WIFI\ufffd\u0752\ufffd\u0302\ufffd\ufffd\u07ccp\ufffd\ufffd");
				break;

			default:
				LogUtil.d(TAG,"\ufffd\ufffd\ufffd\u0311\ufffd\ufffdG\ufffd\ufffd\ufffd[\ufffd\u014fI\ufffd\ufffd");
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Returns the model name joined by an underscore to a device id, with spaces and colons
	 * removed. The result is also stored as the auto-upload folder name and saved on every call.
	 */
	public static String getSpecificName(Context context) {
		String devicename;
		String macAddress = "";
		final String model = android.os.Build.MODEL;
		WifiManager wmm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wmm.getConnectionInfo();
		// The MAC read here is used only on the branch for versions below M.
		macAddress = wifiInfo.getMacAddress();
		// On M and later, the id comes from settings.macAddress rather than the value WifiInfo
		// reports.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.d(TAG,"macAddress:"+WebAccessApplication.settings.macAddress);

			// A stored value that contains a run of twelve zeros is replaced by a random id.
			if (WebAccessApplication.settings.macAddress.indexOf("000000000000") != -1) {


                // A UUID without dashes has 32 hex characters. Keeping the first 12 gives the same
                // length as a MAC address written without separators.
                String randomId =  UUID.randomUUID().toString().replaceAll("-","");
                randomId = randomId.substring(0,12);
                devicename = model + "_" + randomId;
				// The random id is written back into settings and persisted by saveAppSettings
				// below, so later calls reuse it instead of generating a new one.
				WebAccessApplication.settings.macAddress = randomId;

			}else {
				devicename = model + "_" + WebAccessApplication.settings.macAddress;
			}

		}else {
			if (macAddress != null) {
				// Upper-casing with Locale.ROOT keeps the id independent of the device locale. The
				// colons are removed later.
				devicename = model + "_" + macAddress.toUpperCase(Locale.ROOT);
			} else {
				devicename = model +"_"+ "00:00:00:00:00:00";
			}
		}
		//remove spaces and colons from the generated device ID string.
		Pattern pat = Pattern.compile("( |:)");
		// Example: model "Pixel 5" with MAC "aa:bb:cc:dd:ee:ff" gives "Pixel 5_AA:BB:CC:DD:EE:FF",
		// which becomes "Pixel5_AABBCCDDEEFF".
		String specificName = pat.matcher(devicename).replaceAll("");
		Log.d(TAG,"specificName:"+specificName);
		// Overwrites the folder name in the shared settings and saves them, so every caller
		// changes the persisted settings as a side effect.
		WebAccessApplication.settings.autoUploadFolderName = specificName;
		WebAccessApplication.saveAppSettings();
		return specificName;
	}
	/**
	 * Takes its Context from the application instance, so it can be called without one. It returns
	 * an empty string when no SSID is available.
	 */
	public static String nowConnectingSSID(){
	String Connecting_SSID = "";
		Context context = WebAccessApplication.getInstance().getApplicationContext();

		String SSID = getEssId(context);

		if (SSID != null) {
			Connecting_SSID = SSID;
		}
		return Connecting_SSID;
	}


}
