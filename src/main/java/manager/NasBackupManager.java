/*
 * Writes one NAS's backup settings into that NAS's settings file, named by the file name held in
 * the Nas object. Callers pass the Activity to the constructor and set the Nas through setNas,
 * then call setNasXML. setNasXML loads the stored Config, replaces its backup fields with the
 * arguments, marks the backup settings as written, and saves the whole Config back under the same
 * file name.
 */
package manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import app.nas2.NasSettings;
import app.prefs.PrefsSaver;
import folders.BackupFolder;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

/**
 * NASのバックアップ設定を格納する.
 * 
 */
public class NasBackupManager {
	/** タグ */
	private static final String TAG = "NasBackupManager";
	/** Nas情報 */
	public Nas nas;
	/** コンテキスト */
	public Context context;

	/**
	 * コンストラクト
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public NasBackupManager(Activity context) {
		// The Activity is kept only as a Context, which setNasXML needs when it loads the settings
		// file.
		this.context = context;
	}

	/**
	 * NAS情報設定
	 * 
	 * @param nas
	 */
	public void setNas(Nas nas) {
		// Must be called before setNasXML. That method reads the file name from this object and
		// throws a NullPointerException if nas is still null.
		this.nas = nas;
	}
	/**
	 * バックアップ設定をXMLに格納する.
	 */
	public void setNasXML(int backupFlg,String backupFolder,			
					boolean backupPhoto,  boolean backupPhotoAuto,  
					boolean backupMovie, boolean backupMusic , 
					boolean backupOther,boolean backupAuto,int backupInterval,
					boolean backupWifi,int backupWifiTime,int backupNetwork,String backupEssid,
					boolean backupRoming,boolean backupPowerConnectOnly,int backupFileSize,
					boolean backupMobileRun,ArrayList<BackupFolder> backupTargetFolder) {
		String xmlFile = nas.fileName;
		Log.d(TAG, "[setNasXML] xml path = " + xmlFile);		
		// If no Config comes back, the method ends without saving anything and gives the caller no
		// sign of it.
		NasSettings.Config preference = NasSettings.loadConfig(context, xmlFile);
		if(preference != null){
			preference.backupStatus = backupFlg;
			preference.backup = backupFolder;
			preference.backupPhoto = backupPhoto;
			preference.backupPhotoAuto = backupPhotoAuto;
			preference.backupMovie = backupMovie;
			preference.backupMusic = backupMusic;
			preference.backupOther = backupOther;
			preference.backupAuto = backupAuto;
			preference.backupInterval = backupInterval;
			preference.backupWifi = backupWifi;
			preference.backupWifiTime = backupWifiTime;
			preference.targetBackupFolders = backupTargetFolder;
			preference.backupNetwork = backupNetwork;
			preference.backupEssid = backupEssid;
			preference.backupRoming = backupRoming;
			preference.backupBattery = backupPowerConnectOnly;
			preference.backupFileSize = backupFileSize;
			preference.backupMobileRun = backupMobileRun;
			// Set on every save so that the stored Config records that backup settings have been
			// written at least once.
			preference.nasPrefTagBackupInit = true;
			// Only part of the fields are logged: network, ESSID, roaming, power, file size and
			// mobile options are stored but not printed.
			Log.d(TAG, "mBackupFlg = " + preference.backupStatus );
			Log.d(TAG, "mBackupFolder = " + preference.backup );
			Log.d(TAG, "mBackupPhoto = " + preference.backupPhoto);
			Log.d(TAG, "mBackupPhotoAuto = " + preference.backupPhotoAuto);
			Log.d(TAG, "mBackupMovie = " + preference.backupMovie);
			Log.d(TAG, "mBackupMusic = " + preference.backupMusic);
			Log.d(TAG, "mBackupOther = " + preference.backupOther);
			Log.d(TAG, "mBackupAuto = " + preference.backupAuto);
			Log.d(TAG, "mBackupInterval = " + preference.backupInterval);
			Log.d(TAG, "mBackupWifi = " + preference.backupWifi);
			Log.d(TAG, "mBackupWifiTime = " + preference.backupWifiTime);
			Log.d(TAG, "mBackupTargetFolder = " + preference.targetBackupFolders);
			// The whole loaded Config is saved, so fields not set above keep the values they were
			// loaded with.
			PrefsSaver.savePrefs(xmlFile, preference);
		}
	}

}
