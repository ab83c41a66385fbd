/*
 * Holds the settings and run state shared by every storage type: a registration record (settings
 * file, NAS number, date, version, list index), backup and sync options, target folder lists and
 * timing strings. convertPref fills the fields from a
 * StorageCommonPreferenceAccessor.StorageCommonPreference loaded for an XML path, repairing the
 * NAS number and registered date along the way, and reconvertPref copies the same fields back into
 * a preference object. Between those two calls the getters and setters only read and write fields,
 * with no checks and no saving of their own. The backup folder path is a static field, so every
 * instance reads and writes one shared value.
 */
package jp.co.belviren.WebAccess.Storage.data;

import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.accessor.StorageCommonPreferenceAccessor;
import jp.co.belviren.WebAccess.WebAccessApplication;

public abstract class StorageCommon implements Serializable, Storage {
	/**
	 * ステータスの状態定義
	 */
	public static interface STATUS_AUTO {
		// 未設定
		public static final int STATUS_NOSETTING = 0;
		// 待機中
		public static final int STATUS_WAITING = 1;
		// 実行中
		public static final int STATUS_EXECUTE = 2;
	}

	/**
	 * Fixed stream identifier for Java serialization; changing it makes instances serialized with
	 * the old value fail to deserialize. Static fields, including the backup folder path, are not
	 * part of the serialized state.
	 */
	private static final long serialVersionUID = 558760719787207688L;

	/**
	 * Field initializers run before this body, so the values set here replace them. Because
	 * mBackupFolder is static, constructing any instance resets the shared backup folder path to
	 * an empty string for every existing instance until convertPref or setBackup assigns it again.
	 * mResult and mBackupInitFlag start true, and the timing strings start empty rather than null.
	 */
	public StorageCommon() {
		// バックアップフォルダのパスは全インスタンス共通
		mBackupFolder = "";
		mBackupFolderFileId = "";
		mBackupFolderServiceId = "";
		mBackupFolderServiceName = "";
		mBackupFolderDeviceId = "";
		mBackupFolderDeviceName = "";
		mRestoreFolder = "";
		mSyncFolder = "";
		mResult = true;
		mBeforeBackup = "";
		mAfterBackup = "";
		mBeforeSync = "";
		mAfterSync = "";
		mBackupInitFlag = true;
	}

	/**
	 * SPの設定情報クラスから変換する。
	 *
	 * @param pref
	 *            変換元のSPの設定情報クラス
	 * @param xmlPath
	 *            設定情報クラスを保存するパス名
	 */
	protected void convertPref(
			StorageCommonPreferenceAccessor.StorageCommonPreference pref,
			String xmlPath) {
		// mPref points at the settings file for xmlPath; delete() removes that file and getPref()
		// returns it, and nothing here checks that the file exists.
		mPref = new File(xmlPath);

		// 各種データ保存
		mXMLPath = xmlPath;
		mNasNo = pref.mNasNo;						// NAS番号
		mRegisteredDate = pref.mRegisteredDate;		// 登録日付
		// The preference's mIndex becomes mListIndex, and reconvertPref maps it back the same way.
		mListIndex = pref.mIndex;					// リストインデックス
		mVersion = pref.mVersion;
		mBackupStatus = pref.mBackupStatus;			// バックアップステータス
		// Writes the static field, so the most recently converted instance decides the backup
		// folder path that every instance sees.
		mBackupFolder = pref.mBackupFolder;
		mBackupFolderFileId = pref.mBackupFolderFileId;
		mBackupFolderServiceId = pref.mBackupFolderServiceId;
		mBackupFolderServiceName = pref.mBackupFolderServiceName;
		mBackupFolderDeviceId = pref.mBackupFolderDeviceId;
		mBackupFolderDeviceName = pref.mBackupFolderDeviceName;
		mBackupPhoto = pref.mBackupPhoto;				// 写真・ビデオ対象設定(手動)
		mBackupPhotoAuto = pref.mBackupPhotoAuto;		// 写真・ビデオ対象設定(自動)
		mBackupMovie = pref.mBackupMovie;				// 動画
		mBackupMusic = pref.mBackupMusic;
		mBackupOther = pref.mBackupOther;
		mBackupAuto = pref.mBackupAuto;
		mBackupInterval = pref.mBackupInterval;
		mBackupWifi = pref.mBackupWifi;
		mBackupWifiTime = pref.mBackupWifiTime;
		// Assigns the preference's list object itself, not a copy, so later addBackupTargetFolder
		// or removeBackupTargetFolder calls also change the list held by pref; the sync list below
		// is shared with pref in the same way.
		mBackupTargetFolderList = pref.mBackupTargetFolderList;
		mRestoreFolder = pref.mRestoreFolder;
		mBackupNetwork = pref.mBackupNetwork;
		mBackupEssid = pref.mBackupEssid;
		mBackupFileSize = pref.mBackupFileSize;
		mBackupRoming = pref.mBackupRoming;
		mBackupPowerConnectOnly = pref.mBackupPowerConnectOnly;	// 外部電源接続時のみに同期(充電時のみにバックアップ）し、自動実行する
		mBackupMobileRun = pref.mBackupMobileRun;	// モバイル通信時もバックアップを実行する

		mSyncStatus = pref.mSyncStatus;				// 同期ステータス
		mSyncFolder = pref.mSyncFolder;
		mSyncDirection = pref.mSyncDirection;		// 同期方向
		mSyncAuto = pref.mSyncAuto;
		mSyncInterval = pref.mSyncInterval;
		mSyncWifi = pref.mSyncWifi;
		mSyncWifiTime = pref.mSyncWifiTime;
		mSyncTargetFolderList = pref.mSyncTargetFolderList;
		mSyncNetwork = pref.mSyncNetwork;
		mSyncEssid = pref.mSyncEssid;
		mSyncFileSize = pref.mSyncFileSize;
		mSyncRoming = pref.mSyncRoming;
		mSyncPowerConnectOnly = pref.mSyncPowerConnectOnly;	// 外部電源接続時のみに同期し、自動実行する
		mSyncMobileRun = pref.mSyncMobileRun;		// モバイル通信時にも同期する

		mResult = pref.mResult;						// 成功・失敗
		mBeforeBackup = pref.mBeforeBackup;
		mAfterBackup = pref.mAfterBackup;
		mBeforeSync = pref.mBeforeSync;
		mAfterSync = pref.mAfterSync;
		// Last copied field. After it, the NAS number and registered date are repaired in both
		// this object and pref, so a later reconvertPref or save of pref keeps the repaired
		// values.
		mBackupInitFlag = pref.mBackupInitFlag;

		// NAS番号が異常な場合
		if (!WebAccessApplication.checkNasNo(mNasNo)) {
			// NAS番号をセット
			pref.mNasNo = mNasNo = WebAccessApplication.getNasNo();
		}

		// 登録日付が空の場合
		if (mRegisteredDate.equals("")) {
			// Builds the date as year/month/day hour:minute:second from the current local time
			// without zero padding. Calendar.MONTH counts from 0, hence the +1, so month index 2
			// gives "3", and minute 7 gives "7", not "07". The equals test above expects a
			// non-null registered date in pref.
			Calendar cal = Calendar.getInstance();
			pref.mRegisteredDate = mRegisteredDate = String.valueOf(cal.get(Calendar.YEAR)) + "/"
					+ String.valueOf(cal.get(Calendar.MONTH) + 1) + "/"
					+ String.valueOf(cal.get(Calendar.DATE)) + " "
					+ String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":"
					+ String.valueOf(cal.get(Calendar.MINUTE)) + ":"
					+ String.valueOf(cal.get(Calendar.SECOND));
		}

		// Logs at verbose level with the NAS number after any repair.
		Log.v("Load StorageParameter", mNasNo + " load");
	}

	/**
	 * ストレージパラメータをSPに保存する。
	 * @param pref 保存するSP
	 */
	protected void reconvertPref(
			StorageCommonPreferenceAccessor.StorageCommonPreference pref) {
		// Mirror of convertPref: every setting field is copied into pref, with mListIndex going to
		// mIndex. mPref and mXMLPath are not copied, and only pref's fields change here.
		pref.mNasNo = mNasNo;
		pref.mRegisteredDate = mRegisteredDate;
		pref.mIndex = mListIndex;
		pref.mVersion = mVersion;
		pref.mBackupStatus = mBackupStatus;
		pref.mBackupFolder = mBackupFolder;
		pref.mBackupFolderFileId = mBackupFolderFileId;
		pref.mBackupFolderServiceId = mBackupFolderServiceId;
		pref.mBackupFolderServiceName = mBackupFolderServiceName;
		pref.mBackupFolderDeviceId = mBackupFolderDeviceId;
		pref.mBackupFolderDeviceName = mBackupFolderDeviceName;
		pref.mBackupPhoto = mBackupPhoto;
		pref.mBackupPhotoAuto = mBackupPhotoAuto;
		pref.mBackupMovie = mBackupMovie;
		pref.mBackupMusic = mBackupMusic;
		pref.mBackupOther = mBackupOther;
		pref.mBackupAuto = mBackupAuto;
		pref.mBackupInterval = mBackupInterval;
		pref.mBackupWifi = mBackupWifi;
		pref.mBackupWifiTime = mBackupWifiTime;
		pref.mBackupTargetFolderList = mBackupTargetFolderList;
		pref.mRestoreFolder = mRestoreFolder;
		pref.mBackupNetwork = mBackupNetwork;
		pref.mBackupEssid = mBackupEssid;
		pref.mBackupFileSize = mBackupFileSize;
		pref.mBackupRoming = mBackupRoming;
		pref.mBackupPowerConnectOnly = mBackupPowerConnectOnly;
		pref.mBackupMobileRun = mBackupMobileRun;
		pref.mSyncStatus = mSyncStatus;
		pref.mSyncFolder = mSyncFolder;
		pref.mSyncDirection = mSyncDirection;
		pref.mSyncAuto = mSyncAuto;
		pref.mSyncInterval = mSyncInterval;
		pref.mSyncWifi = mSyncWifi;
		pref.mSyncWifiTime = mSyncWifiTime;
		pref.mSyncTargetFolderList = mSyncTargetFolderList;
		pref.mSyncNetwork = mSyncNetwork;
		pref.mSyncEssid = mSyncEssid;
		pref.mSyncFileSize = mSyncFileSize;
		pref.mSyncRoming = mSyncRoming;
		pref.mSyncPowerConnectOnly = mSyncPowerConnectOnly;
		pref.mSyncMobileRun = mSyncMobileRun;

		pref.mResult = mResult;
		pref.mBeforeBackup = mBeforeBackup;
		pref.mAfterBackup = mAfterBackup;
		pref.mBeforeSync = mBeforeSync;
		pref.mAfterSync = mAfterSync;
		pref.mBackupInitFlag = mBackupInitFlag;

		// Logs the NAS number as written into pref.
		Log.d("Save StorageParameter", pref.mNasNo + " save");
	}

	/**
	 * 自端末に保存されているストレージの設定ファイルを削除する
	 */
	@Override
	public void delete() {
		// Logs before the checks, so a null mPref also shows up in the log.
		LogUtil.d(getClass().getSimpleName(), "[delete] mPref=" + mPref);
		// Does nothing when no settings file was set or it is already gone; only the file is
		// removed, and the fields of this object stay as they are.
		if (mPref != null) {
			if (mPref.exists()) {
				mPref.delete();
			}
		}
	}

	@Override
	public File getPref() {
		return mPref;
	}

	/*========== 全ストレージ共通情報 =========================================*/
	protected File mPref;// ファイル
	protected String mXMLPath = "";// XMLパス
	protected int mNasNo = 0;// NAS番号
	protected String mRegisteredDate = "";// 登録日付
	/**
	 * These defaults hold until convertPref or a setter runs; mVersion and mListIndex stay -1
	 * until then.
	 */
	protected double mVersion = -1;
	protected int mListIndex = -1;// リストインデックス

	@Override
	public String getXMLPath() {
		return mXMLPath;
	}

	@Override
	public int getNasNo() {
		return mNasNo;
	}

	@Override
	public String getRegisteredDate() {
		return mRegisteredDate;
	}

	@Override
	public int getListIndex() {
		return mListIndex;
	}

	@Override
	public double getVersion() {
		return mVersion;
	}

	@Override
	public void setVersion(double version) {
		mVersion = version;
	}

	@Override
	public void setPref(File pref) {
		// Changing the file here does not change mXMLPath; only convertPref sets the two together.
		this.mPref = pref;
	}

	@Override
	public void setXMLPath(String xmlPath) {
		this.mXMLPath = xmlPath;
	}

	/**
	 * Stores any string as given; unlike convertPref, it does not fill in the current time when
	 * the value is empty.
	 */
	public void setRegisteredDate(String date) {
		this.mRegisteredDate = date;
	}

	@Override
	public void setListIndex(int index) {
		this.mListIndex = index;
	}

	/*========== バックアップ共通 =============================================*/
	protected int mBackupStatus = 0;// 自動バックアップの実行状態
	/**
	 * Static, so one path is shared by every instance and can be read without an instance through
	 * getBackupFolderPath; the constructor, convertPref and setBackup all overwrite it.
	 */
	protected static String mBackupFolder;// バックアップフォルダのパス
	protected String mBackupFolderFileId;
	protected String mBackupFolderServiceId;
	protected String mBackupFolderServiceName;
	protected String mBackupFolderDeviceId;
	protected String mBackupFolderDeviceName;
	protected String mRestoreFolder;// リストアフォルダのパス
	protected ArrayList<FolderInfo> mBackupTargetFolderList = new ArrayList<FolderInfo>();
	/**
	 * The default 2 applies only until convertPref copies the stored value; mSyncNetwork uses the
	 * same default.
	 */
	protected int mBackupNetwork = 2;// 自動バックアップ動作有効ネットワーク
	protected String mBackupEssid = "";// 選択されたESSID
	protected int mBackupFileSize = 0;// バックアップの1ファイルあたりのサイズ上限
	protected boolean mBackupRoming = false;// バックアップ設定有効設定ローミング
	protected boolean mBackupPowerConnectOnly = false;	// 外部電源接続時のみに同期(充電時のみにバックアップ）し、自動実行する
	protected boolean mBackupMobileRun = false;// モバイル通信時もバックアップを実行する

	public int getBackupStatus() {
		return mBackupStatus;
	}

	/**
	 * Returns the shared static path, the same value as getBackupFolderPath.
	 */
	public String getBackup() {
		return mBackupFolder;
	}

	public String getBackupFolderFileId() {
		return mBackupFolderFileId;
	}

	public String getBackupFolderServiceId() {
		return mBackupFolderServiceId;
	}

	public String getBackupFolderServiceName() {
		return mBackupFolderServiceName;
	}

	public String getBackupFolderDeviceId() {
		return mBackupFolderDeviceId;
	}

	public String getBackupFolderDeviceName() {
		return mBackupFolderDeviceName;
	}

	public String getRestore() {
		return mRestoreFolder;
	}

	public int getBackupNetwork() {
		return mBackupNetwork;
	}

	/**
	 * @return the backupEssid
	 */
	public String getBackupEssid() {
		return mBackupEssid;
	}

	public int getBackupFileSize() {
		return mBackupFileSize;
	}

	public boolean getBackupRoming() {
		return mBackupRoming;
	}

	public boolean getBackupPowerConnectOnly() {
		return mBackupPowerConnectOnly;
	}

	public boolean getBackupMobileRun() {
		return mBackupMobileRun;
	}

	public void setBackupStatus(int status) {
		mBackupStatus = status;
	}

	/**
	 * Writes the shared static path, so the change is seen by every instance, not only this one.
	 */
	public void setBackup(String path) {
		mBackupFolder = path;
	}

	/**
	 * 選択されたバックアップフォルダのパスを取得する
	 *
	 * @return バックアップフォルダのパス
	 */
	public static String getBackupFolderPath() {
		// Static accessor for callers that hold no instance. It returns null if no instance has
		// been constructed yet, and an empty string after a construction until a path is assigned.
		return mBackupFolder;
	}

	public void setBackupFolderFileId(String fileId) {
		mBackupFolderFileId = fileId;
	}

	public void setBackupFolderServiceId(String serviceId) {
		mBackupFolderServiceId = serviceId;
	}

	public void setBackupFolderServiceName(String serviceName) {
		mBackupFolderServiceName = serviceName;
	}

	public void setBackupFolderDeviceId(String deviceId) {
		mBackupFolderDeviceId = deviceId;
	}

	public void setBackupFolderDeviceName(String deviceName) {
		mBackupFolderDeviceName = deviceName;
	}

	public void setRestore(String path) {
		mRestoreFolder = path;
	}

	public void setBackupNetwork(int network) {
		mBackupNetwork = network;
	}

	/**
	 * @param backupEssid
	 *            the backupEssid to set
	 */
	public void setBackupEssid(String backupEssid) {
		this.mBackupEssid = backupEssid;
	}

	public void setBackupFileSize(int fileSize) {
		mBackupFileSize = fileSize;
	}

	public void setBackupRoming(boolean roming) {
		mBackupRoming = roming;
	}

	public void setBackupPowerConnectOnly(boolean on) {
		mBackupPowerConnectOnly = on;
	}

	public void setBackupMobileRun(boolean mobileRun) {
		mBackupMobileRun = mobileRun;
	}


	/*========== バックアップ個別 =============================================*/
	protected boolean mBackupPhoto;// 自動バックアップ動作対象条件 写真・ビデオが有効か否か
	protected boolean mBackupPhotoAuto;// 自動バックアップ動作時の対象条件 写真・ビデオが有効か否か
	protected boolean mBackupMovie;// 自動バックアップ動作対象条件 動画が有効か否か
	protected boolean mBackupMusic;// 自動バックアップ動作対象条件 音楽が有効か否か
	protected boolean mBackupOther;// 自動バックアップ動作対象条件 その他が有効か否か
	protected boolean mBackupAuto;// 自動バックアップ実行可否
	protected int mBackupInterval;// 自動バックアップ実行間隔
	protected boolean mBackupWifi;// WIFI有効時のみの選択
	protected int mBackupWifiTime; // WIFI実行時間
	/**
	 * Timing strings for backup runs, empty after construction; setBeforeBackup and setAfterBackup
	 * store any string given.
	 */
	protected String mBeforeBackup;
	protected String mAfterBackup;

	public boolean isBackupPhoto() {
		return mBackupPhoto;
	}

	public void setBackupPhoto(boolean photo) {
		mBackupPhoto = photo;
	}

	public boolean isBackupPhotoAuto() {
		return mBackupPhotoAuto;
	}

	public void setBackupPhotoAuto(boolean photo) {
		mBackupPhotoAuto = photo;
	}

	public boolean isBackupMovie() {
		return mBackupMovie;
	}

	public void setBackupMovie(boolean movie) {
		mBackupMovie = movie;
	}

	public boolean isBackupMusic() {
		return mBackupMusic;
	}

	public void setBackupMusic(boolean music) {
		mBackupMusic = music;
	}

	public boolean isBackupOther() {
		return mBackupOther;
	}

	public void setBackupOther(boolean other) {
		mBackupOther = other;
	}

	public boolean isBackupAuto() {
		return mBackupAuto;
	}

	public void setBackupAuto(boolean auto) {
		mBackupAuto = auto;
	}

	public int getBackupInterval() {
		return mBackupInterval;
	}

	public void setBackupInterval(int interval) {
		mBackupInterval = interval;
	}

	public boolean isBackupWifi() {
		return mBackupWifi;
	}

	public void setBackupWifi(boolean wifi) {
		mBackupWifi = wifi;
	}

	public int getBackupWifiTime() {
		return mBackupWifiTime;
	}

	public void setBackupWifiTime(int wifiTime) {
		mBackupWifiTime = wifiTime;
	}

	/*========== 同期共通 =====================================================*/
	protected int mSyncStatus = 0;// 同期の実行状態
	protected String mSyncFolder;// 同期フォルダのパス
	protected int mSyncDirection;// 同期方向
	/**
	 * Private, unlike the backup list, so subclasses reach it only through the getters and the add
	 * and remove methods.
	 */
	private ArrayList<FolderInfo> mSyncTargetFolderList = new ArrayList<FolderInfo>();
	protected int mSyncNetwork = 2;// 自動同期動作有効ネットワーク
	protected String mSyncEssid = "";// 選択されたESSID
	protected int mSyncFileSize = 0;// 同期の1ファイルあたりのサイズ上限
	protected boolean mSyncRoming = false;// 同期設定有効設定ローミング
	protected boolean mSyncPowerConnectOnly = false;	// 外部電源接続時のみに同期(充電時のみにバックアップ）し、自動実行する
	/**
	 * Has no initializer and the constructor does not set it, so it is false until convertPref or
	 * setSyncMobileRun assigns it.
	 */
	protected boolean mSyncMobileRun;	// モバイル通信時も同期する

	public int getSyncStatus() {
		return mSyncStatus;
	}

	public String getSync() {
		return mSyncFolder;
	}

	public int getSyncNetwork() {
		return mSyncNetwork;
	}

	/**
	 * @return the mSyncEssid
	 */
	public String getSyncEssid() {
		return mSyncEssid;
	}

	public int getSyncFileSize() {
		return mSyncFileSize;
	}

	public boolean getSyncRoming() {
		return mSyncRoming;
	}

	public boolean getSyncPowerConnectOnly() {
		return mSyncPowerConnectOnly;
	}

	public boolean getSyncMobileRun() {
		return mSyncMobileRun;
	}

	public void setSyncStatus(int status) {
		mSyncStatus = status;
	}

	public void setSync(String path) {
		mSyncFolder = path;
	}

	public void setSyncNetwork(int network) {
		mSyncNetwork = network;
	}

	/**
	 * @param syncEssid
	 *            the syncEssid to set
	 */
	public void setSyncEssid(String syncEssid) {
		this.mSyncEssid = syncEssid;
	}

	public void setSyncFileSize(int fileSize) {
		mSyncFileSize = fileSize;
	}

	public void setSyncRoming(boolean roming) {
		mSyncRoming = roming;
	}

	public void setSyncPowerConnectOnly(boolean on) {
		mSyncPowerConnectOnly = on;
	}

	public void setSyncMobileRun(boolean mobileRun) {
		mSyncMobileRun = mobileRun;
	}

	/*========== 同期個別 =====================================================*/
	protected int mSyncInterval;// 同期実行間隔
	protected boolean mSyncAuto;// 同期実行可否
	protected boolean mSyncWifi;// 同期 WIFI有効時のみか否か
	protected int mSyncWifiTime;// 同期 WIFI実行時間
	/**
	 * Sync timing strings; the constructor sets both to empty.
	 */
	protected String mAfterSync;
	protected String mBeforeSync;

	public int getSyncDirection() {
		return mSyncDirection;
	}

	public void setSyncDirection(int syncDir) {
		mSyncDirection = syncDir;
	}

	public boolean isSyncAuto() {
		return mSyncAuto;
	}

	public void setSyncAuto(boolean syncAuto) {
		mSyncAuto = syncAuto;
	}

	public int getSyncInterval() {
		return mSyncInterval;
	}

	public void setSyncInterval(int syncInterval) {
		mSyncInterval = syncInterval;
	}

	public boolean isSyncWifi() {
		return mSyncWifi;
	}

	public void setSyncWifi(boolean syncWifi) {
		mSyncWifi = syncWifi;
	}

	public int getSyncWifiTime() {
		return mSyncWifiTime;
	}

	public void setSyncWifiTime(int syncWifiTime) {
		mSyncWifiTime = syncWifiTime;
	}

	/*========== 結果 ========================================================*/
	protected boolean mResult;// 成功・失敗

	/**
	 * Defaults to true from the constructor, so a fresh instance reports success until setResult
	 * or convertPref changes it.
	 */
	public boolean isResult() {
		return mResult;
	}

	public String getBeforeBackup() {
		return mBeforeBackup;
	}

	public String getAfterBackup() {
		return mAfterBackup;
	}

	public String getBeforeSync() {
		return mBeforeSync;
	}

	public String getAfterSync() {
		return mAfterSync;
	}

	public void setResult(boolean result) {
		mResult = result;
	}

	public void setBeforeBackup(String time) {
		mBeforeBackup = time;
	}

	public void setAfterBackup(String time) {
		mAfterBackup = time;
	}

	public void setBeforeSync(String time) {
		mBeforeSync = time;
	}

	public void setAfterSync(String time) {
		mAfterSync = time;
	}

	/*========== 設定登録後バックアップ実行が一度もされていないか区別するためのフラグ ========*/
	protected boolean mBackupInitFlag;

	public void setBackupInitFlag(boolean flg) {
		mBackupInitFlag = flg;
	}

	/**
	 * Starts true in the constructor; convertPref and reconvertPref carry the flag to and from the
	 * preference.
	 */
	public boolean isBackupInitFlag() {
		return mBackupInitFlag;
	}

	/*========== バックアップリスト設定用 ============================================*/
	/**
	 * バックアップ対象フォルダ数を取得する。
	 *
	 * @return バックアップ対象フォルダ数
	 */
	public int getBackupTargetFolderCount() {
		return mBackupTargetFolderList.size();
	}

	/**
	 * 同期対象フォルダ数を取得する。
	 *
	 * @return 同期対象フォルダ数
	 */
	public int getSyncTargetFolderCount() {
		return mSyncTargetFolderList.size();
	}

	/**
	 * 指定されたインデックスのバックアップ対象フォルダ情報を取得する。
	 *
	 * @param index
	 *            取得するインデックス
	 * @return バックアップフォルダ情報
	 */
	public FolderInfo getBackupTargetFolderInfo(int index) {
		// ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to
		// getBackupTargetFolderCount() - 1.
		return mBackupTargetFolderList.get(index);
	}

	/**
	 * バックアップ対象フォルダリストを取得する。
	 *
	 * @return バックアップ対象フォルダ情報のList
	 */
	public ArrayList<FolderInfo> getBackupTargetFolderList() {
		// Returns the live list, not a copy, so changes made by the caller alter this object's
		// settings and, after convertPref, pref's list too.
		return mBackupTargetFolderList;
	}

	/**
	 * 指定されたインデックスの同期対象フォルダ情報を取得する。
	 *
	 * @param index
	 *            取得するインデックス
	 * @return フォルダ情報
	 */
	public FolderInfo getSyncTargetFolderInfo(int index) {
		return mSyncTargetFolderList.get(index);
	}

	/**
	 * 同期対象フォルダリストを取得する。
	 *
	 * @return フォルダ情報のList
	 */
	public ArrayList<FolderInfo> getSyncTargetFolderList() {
		return mSyncTargetFolderList;
	}

	/**
	 * 新規対象フォルダ情報をリストに追加する。
	 *
	 * @param newFolderInfo
	 *            追加するフォルダ情報
	 */
	public void addBackupTargetFolder(FolderInfo newFolderInfo) {
		// Replaces an entry with the same path: the first exact string match is removed and the
		// new entry is appended, so the replacement moves to the end. For paths [A, B, C], adding
		// a new B gives [A, C, B]. The break stops after one removal, which also keeps the index
		// loop from running past the shifted elements.
		for (int i = 0; i < mBackupTargetFolderList.size(); ++i) {
			if (mBackupTargetFolderList.get(i).getPath()
					.compareTo(newFolderInfo.getPath()) == 0) {
				mBackupTargetFolderList.remove(i);
				break;
			}
		}
		mBackupTargetFolderList.add(newFolderInfo);
	}

	/**
	 * 新規対象フォルダ情報を同期対象フォルダリストに追加する。
	 *
	 * @param newFolderInfo
	 *            追加するフォルダ情報
	 */
	public void addSyncTargetFolder(FolderInfo newFolderInfo) {
		// Same replace-then-append rule as addBackupTargetFolder, applied to the sync list.
		for (int i = 0; i < mSyncTargetFolderList.size(); ++i) {
			if (mSyncTargetFolderList.get(i).getPath()
					.compareTo(newFolderInfo.getPath()) == 0) {
				mSyncTargetFolderList.remove(i);
				break;
			}
		}
		mSyncTargetFolderList.add(newFolderInfo);
	}

	/**
	 * 指定されたパスのフォルダがリストに含まれるかどうかを取得する。
	 *
	 * @param folderPath
	 *            検索するパス
	 * @param list
	 *            検索するリスト
	 * @return ある場合はtrue、ない場合はfalse
	 */
	public boolean containsInList(String folderPath, ArrayList<FolderInfo> list) {
		// Works on any list passed in. compareTo returning 0 means an exact, case-sensitive string
		// match, and an empty list gives false.
		for (FolderInfo fi : list) {
			if (fi.getPath().compareTo(folderPath) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * バックアップ対象フォルダリストから削除する。
	 *
	 * @param index
	 *            削除するフォルダのインデックス
	 */
	public void removeBackupTargetFolder(int index) {
		// Removes by position and shifts later entries down by one; an out-of-range index throws
		// IndexOutOfBoundsException.
		mBackupTargetFolderList.remove(index);
	}

	/**
	 * 同期対象フォルダリストから削除する。
	 *
	 * @param index
	 *            削除するフォルダのインデックス
	 */
	public void removeSyncTargetFolder(int index) {
		mSyncTargetFolderList.remove(index);
	}

	/**
	 * 本アプリが自動バックアップ対象に指定した端末内フォルダが実際に存在しないかチェックする
	 *
	 * @return 対象のフォルダパスの中で存在しないものがある場合はそのパス、
	 *         存在するフォルダパスのみの場合はnull
	 */
	public String getNonEntityPathInBackupTargetFolderList() {
		// Checks folders in list order and returns the first missing one, so when several are
		// missing only the earliest is reported. An empty list, or one whose folders all exist,
		// gives null.
		for (int i = 0; i < getBackupTargetFolderList().size(); i++) {
			// Creating the File does not touch the disk; exists() does the filesystem check.
			File folderFile = new File(getBackupTargetFolderList().get(i).getPath());
			if (!folderFile.exists()) {
				return folderFile.getPath();
			}
		}
		return null;
	}

	@Override
	public StorageCommon getStorageCommon() {
		// Returns this object itself, so the caller sees and changes the same instance.
		return this;
	}
}
