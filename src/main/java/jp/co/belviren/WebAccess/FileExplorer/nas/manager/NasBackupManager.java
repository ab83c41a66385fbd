/*
 * Writes backup settings for one NAS into that NAS's preference XML file. setNas must be called
 * before setNasXML, because setNasXML takes the XML path from the stored Nas. The Activity given
 * to the constructor is kept as the Context used to load the file. setNasXML loads the existing
 * preference object, overwrites its backup fields, marks backup and sync as initialised, and
 * writes the whole object back to the same path, so fields it does not touch keep their loaded
 * values.
 */
package jp.co.belviren.WebAccess.FileExplorer.nas.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderInfo;
import jp.co.belviren.WebAccess.Storage.accessor.nas.NasPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public class NasBackupManager {
	private static final String TAG = "NasBackupManager";

	private Context mContext = null;

	private Nas mNas = null;

	public NasBackupManager(Activity act) {
		mContext = act;
	}

	public void setNas(Nas nas) {
		mNas = nas;

	}

	public void setNasXML(int backupFlg, String backupPath,
			boolean backupPhoto, boolean backupPhotoAuto, boolean backupMovie,
			boolean backupMusic, boolean backupOther, boolean backupAuto,
			int backupInterval, boolean backupWifi, int backupWifiTime,
			int backupNetwork, String backupEssid, boolean backupRoming,
			boolean backupPowerConnectOnly, int backupFileSize,
			boolean backupMobileNetwork, ArrayList<FolderInfo> backupTargetFolderList) {
		String path;

		// A NullPointerException is thrown here if setNas has not been called, since mNas is still
		// null.
		path = mNas.getXMLPath();
		Log.d(TAG, "[setNasXML] xml path = " + path);

		NasPreferenceAccessor.NasPreference pref = NasPreferenceAccessor.loadPrefFile(mContext, path);

		// If loading yields null, nothing is written and the method returns without any sign of
		// failure.
		if (pref != null) {
			pref.mBackupStatus = backupFlg;
			pref.mBackupFolder = backupPath;
			pref.mBackupPhoto = backupPhoto;
			pref.mBackupPhotoAuto = backupPhotoAuto;
			pref.mBackupMovie = backupMovie;
			pref.mBackupMusic = backupMusic;
			pref.mBackupOther = backupOther;
			pref.mBackupAuto = backupAuto;
			pref.mBackupInterval = backupInterval;
			pref.mBackupWifi = backupWifi;
			pref.mBackupWifiTime = backupWifiTime;
			// The caller's list is stored by reference, not copied.
			pref.mBackupTargetFolderList = backupTargetFolderList;
			pref.mBackupNetwork = backupNetwork;
			pref.mBackupEssid = backupEssid;
			pref.mBackupRoming = backupRoming;
			pref.mBackupPowerConnectOnly = backupPowerConnectOnly;
			pref.mBackupFileSize = backupFileSize;
			pref.mBackupMobileRun = backupMobileNetwork;

			// Both init flags are set to true on every save, whatever the arguments are.
			pref.mBackupInitFlag = true;
			pref.mSyncInitFlag = true;

			Log.d(TAG, "mBackupFlg = " + pref.mBackupStatus);
			Log.d(TAG, "mBackupFolder = " + pref.mBackupFolder);
			Log.d(TAG, "mBackupPhoto = " + pref.mBackupPhoto);
			Log.d(TAG, "mBackupPhotoAuto = " + pref.mBackupPhotoAuto);
			Log.d(TAG, "mBackupMovie = " + pref.mBackupMovie);
			Log.d(TAG, "mBackupMusic = " + pref.mBackupMusic);
			Log.d(TAG, "mBackupOther = " + pref.mBackupOther);
			Log.d(TAG, "mBackupAuto = " + pref.mBackupAuto);
			Log.d(TAG, "mBackupInterval = " + pref.mBackupInterval);
			Log.d(TAG, "mBackupWifi = " + pref.mBackupWifi);
			Log.d(TAG, "mBackupWifiTime = " + pref.mBackupWifiTime);
			Log.d(TAG, "mBackupTargetFolder = " + pref.mBackupTargetFolderList);

			// The object is written back to the same path it was loaded from.
			NasPreferenceAccessor.outputPrefFile(path, pref);
		}
	}
}
