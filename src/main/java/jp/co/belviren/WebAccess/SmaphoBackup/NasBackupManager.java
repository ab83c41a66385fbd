package jp.co.belviren.WebAccess.SmaphoBackup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderInfo;
import jp.co.belviren.WebAccess.Storage.accessor.nas.NasPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

/**
 * NASのバックアップ設定を格納する.
 * 
 */
public class NasBackupManager {
	/** タグ */
	private static final String TAG = "NasBackupManager";
	/** Nas情報 */
	private Nas mNas;
	/** コンテキスト */
	private Context mContext;

	/**
	 * コンストラクト
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public NasBackupManager(Activity context) {
		mContext = context;
	}

	/**
	 * NAS情報設定
	 * 
	 * @param nas
	 */
	public void setNas(Nas Nas) {
		mNas = Nas;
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
					boolean mBackupMobileRun,ArrayList<FolderInfo> mBackupTargetFolder) {
		String xmlFile = mNas.getXMLPath();
		Log.d(TAG, "[setNasXML] xml path = " + xmlFile);		
		NasPreferenceAccessor.NasPreference preference = NasPreferenceAccessor.loadPrefFile(mContext, xmlFile);
		if(preference != null){
			preference.mBackupStatus = mBackupFlg;
			preference.mBackupFolder = mBackupFolder;
			preference.mBackupPhoto = mBackupPhoto;
			preference.mBackupPhotoAuto = mBackupPhotoAuto;
			preference.mBackupMovie = mBackupMovie;
			preference.mBackupMusic = mBackupMusic;
			preference.mBackupOther = mBackupOther;
			preference.mBackupAuto = mBackupAuto;
			preference.mBackupInterval = mBackupInterval;
			preference.mBackupWifi = mBackupWifi;
			preference.mBackupWifiTime = mBackupWifiTime;
			preference.mBackupTargetFolderList = mBackupTargetFolder;
			preference.mBackupNetwork = mBackupNetwork;
			preference.mBackupEssid = mBackupEssid;
			preference.mBackupRoming = mBackupRoming;
			preference.mBackupPowerConnectOnly = mBackupPowerConnectOnly;
			preference.mBackupFileSize = mBackupFileSize;
			preference.mBackupMobileRun = mBackupMobileRun;
			preference.mBackupInitFlag = true;
			Log.d(TAG, "mBackupFlg = " + preference.mBackupStatus );
			Log.d(TAG, "mBackupFolder = " + preference.mBackupFolder );
			Log.d(TAG, "mBackupPhoto = " + preference.mBackupPhoto);
			Log.d(TAG, "mBackupPhotoAuto = " + preference.mBackupPhotoAuto);
			Log.d(TAG, "mBackupMovie = " + preference.mBackupMovie);
			Log.d(TAG, "mBackupMusic = " + preference.mBackupMusic);
			Log.d(TAG, "mBackupOther = " + preference.mBackupOther);
			Log.d(TAG, "mBackupAuto = " + preference.mBackupAuto);
			Log.d(TAG, "mBackupInterval = " + preference.mBackupInterval);
			Log.d(TAG, "mBackupWifi = " + preference.mBackupWifi);
			Log.d(TAG, "mBackupWifiTime = " + preference.mBackupWifiTime);
			Log.d(TAG, "mBackupTargetFolder = " + preference.mBackupTargetFolderList);
			NasPreferenceAccessor.outputPrefFile(xmlFile, preference);
		}
	}

}
