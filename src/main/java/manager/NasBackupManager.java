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
		this.context = context;
	}

	/**
	 * NAS情報設定
	 * 
	 * @param nas
	 */
	public void setNas(Nas Nas) {
		nas = Nas;
	}
	/**
	 * バックアップ設定をXMLに格納する.
	 */
	public void setNasXML(int mBackupFlg,String mBackupFolder,			
					boolean mBackupPhoto,  boolean mBackupPhotoAuto,  
					boolean mBackupMovie, boolean mBackupMusic , 
					boolean mBackupOther,boolean mBackupAuto,int mBackupInterval,
					boolean mBackupWifi,int mBackupWifiTime,int mBackupNetwork,String mBackupEssid,
					boolean mBackupRoming,boolean mBackupPowerConnectOnly,int mBackupFileSize,
					boolean mBackupMobileRun,ArrayList<BackupFolder> mBackupTargetFolder) {
		String xmlFile = nas.fileName;
		Log.d(TAG, "[setNasXML] xml path = " + xmlFile);		
		NasSettings.Config preference = NasSettings.loadConfig(context, xmlFile);
		if(preference != null){
			preference.backupStatus = mBackupFlg;
			preference.backup = mBackupFolder;
			preference.backupPhoto = mBackupPhoto;
			preference.backupPhotoAuto = mBackupPhotoAuto;
			preference.backupMovie = mBackupMovie;
			preference.backupMusic = mBackupMusic;
			preference.backupOther = mBackupOther;
			preference.backupAuto = mBackupAuto;
			preference.backupInterval = mBackupInterval;
			preference.backupWifi = mBackupWifi;
			preference.backupWifiTime = mBackupWifiTime;
			preference.targetBackupFolders = mBackupTargetFolder;
			preference.backupNetwork = mBackupNetwork;
			preference.backupEssid = mBackupEssid;
			preference.backupRoming = mBackupRoming;
			preference.backupBattery = mBackupPowerConnectOnly;
			preference.backupFileSize = mBackupFileSize;
			preference.backupMobileRun = mBackupMobileRun;
			preference.nasPrefTagBackupInit = true;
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
			PrefsSaver.savePrefs(xmlFile, preference);
		}
	}

}
