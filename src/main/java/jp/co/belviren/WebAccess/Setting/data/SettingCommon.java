/*
 * Keeps the app-wide settings in memory and moves them to and from an XML preferences file through
 * SettingCommonPreferenceAccessor. The constructor fills in defaults. loadPref overwrites them
 * from the file, and it writes the file back when it repairs an invalid app number or an empty
 * registration date. savePref copies every field into a fresh SettingCommonPreference and writes
 * it out. The file recorded by loadPref or setPref is the one delete removes. Between load and
 * save, callers change values through the setters, and nothing reaches disk until savePref runs.
 */
package jp.co.belviren.WebAccess.Setting.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.Calendar;

import jp.co.belviren.WebAccess.Setting.accessor.SettingCommonPreferenceAccessor;
import jp.co.belviren.WebAccess.Setting.accessor.SettingCommonPreferenceAccessor.SettingCommonPreference;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Instances are not bound to one file: loadPref and savePref each take their own path. Saving to a
 * path other than the one loaded is allowed and leaves getXMLPath unchanged.
 */
public class SettingCommon
{
	/**
	 * 設定ファイル
	 */
	private File mPref;
	
	/**
	 * 設定ファイルのパス
	 */
	private String mXMLPath;

	/**
	 * アプリ番号
	 */
	private int mAppNo;

	/**
	 * アプリ登録日
	 */
	private String mRegisteredDate;

	/**
	 * Buffalo WebAccess　バージョン
	 */
	private int mWebAxsVersion;

	/**
	 * MACアドレス
	 */
	private String mMACAddress;

	/**
	 * バックグラウンド
	 */
	private int mBackground;
	
	/**
	 * 画像品質
	 */
	private Pair<Integer, Integer> mImageQuality;

	/**
	 * スライドショーの秒数
	 */
	private int mSlideInterval;

	/**
	 * フォルダ名
	 */
	private String mAutoUploadFolderName;

	/**
	 * ストレージ名
	 */
	private String mAutoUploadStorageName;
	
	/**
	 * WI-FI自動アップロード
	 */
	private boolean mWifiAutoUpload;
	
	/**
	 * ダイアログを表示するかのフラグ
	 */
	private boolean mOpenDialogShow;
	
	/**
	 *　自動アップロード初回設定フラグ
	 */
	private boolean mAutoUploadInitialSettingFlag;
	
	/**
	 * 充電時アップロード
	 */
	private boolean mPowerConnection;

	/**
	 * バックグラウンド条件
	 */
	private int mBackgroundCondition;

	/**
	 * 初回起動フラグ
	 */
	private boolean mFirstStarting;

	/**
	 * 初回起動時にウェルカム画面を表示するかのフラグ
	 */
	private boolean mFirstStartingWithWelcomeView;

	/**
	 * リストビューのスタイル
	 */
	private int mListViewStyle;

	/**
	 * SDカードのルートディレクトリツリー
	 */
	private String mSDCardRootDirectoryTree;


	/**
	 * SDカードの保存パス
	 */
	private String mSDCardSavePath;
	
	/**
	 * NAS側からのインポートに関する権限拒否を示す
	 */
	private boolean mRuntimePermissionImportNASAlertDenial;
	
	/**
	 * 同意済みの個人情報保護方針のバージョン番号
	 */
	private double mAcceptPrivacyPolicyVersion;
	
	/**
	 * 同意済みの個人情報保護方針の最終改定日
	 */
	private String mAcceptPrivacyPolicyLastModified;
	
	/**
	 * 個人情報保護方針の通知期間
	 */
	private String mAcceptPrivacyPolicyNoticePeriod;
	
	/**
	 * 設定の自動更新が有効かのフラグ
	 */
	private boolean mAutoPreferenceUpdateisEnable;
	
	/**
	 * SDカードへの移行を今後確認しないことを示す
	 */
	private boolean mSDCardMigrationNotAskAgain;
	
	/**
	 * Sets the values used before any file is loaded; they stay in place when loadPref gets
	 * nothing back. The SD card paths and the NAS import denial flag are not set here, so they
	 * start as null and false. The MAC address starts as twelve zero digits and the image quality
	 * as the pair 0 by 0.
	 */
	public SettingCommon()
	{
		mAppNo = 0;
		mXMLPath = "";
		mRegisteredDate = "";
		mWebAxsVersion = -1;
		mMACAddress = "000000000000";
		mBackground = 1;
		mImageQuality = new Pair<Integer,Integer>(0,0);
		mSlideInterval = 10;
		mAutoUploadFolderName = "";
		mAutoUploadStorageName = "";
		mWifiAutoUpload = false;
		mOpenDialogShow = true;
		mAutoUploadInitialSettingFlag = false;
		mPowerConnection = false;
		mBackgroundCondition = 0;
		mFirstStarting = true;
		mFirstStartingWithWelcomeView = true;
		mListViewStyle = 0;
		mAcceptPrivacyPolicyVersion = 0d;
		mAcceptPrivacyPolicyLastModified = null;
		mAcceptPrivacyPolicyNoticePeriod = null;
		mAutoPreferenceUpdateisEnable = true;
		mSDCardMigrationNotAskAgain = false;
	}
	
	/**
	 * Reads the file at xmlPath and copies each stored value over the current fields. The path and
	 * File are recorded before the null check. So a load that returns nothing still leaves delete
	 * and getXMLPath pointing at xmlPath, with every other field unchanged.
	 */
	public void loadPref(Context c, String xmlPath)
	{
		SettingCommonPreference pref = SettingCommonPreferenceAccessor.loadPrefFile(c, xmlPath);

		mPref = new File(xmlPath);
		mXMLPath = xmlPath;

		if(pref == null)
		{
			return;
		}
		
		mAppNo = pref.mAppNo;
		mRegisteredDate = pref.mRegisteredDate;
		mWebAxsVersion = pref.mWebAxsVersion;
		mMACAddress = pref.mMACAddress;		//MacAddress
		mBackground = pref.mBackground;
		mSlideInterval = pref.mSlideInterval;
		mAutoUploadFolderName = pref.mAutoUploadFolderName;
		mAutoUploadStorageName = pref.mAutoUploadStorageName;
		mWifiAutoUpload = pref.mWifiAutoUpload;
		mOpenDialogShow = pref.mOpenDialogShow;
		mAutoUploadInitialSettingFlag = pref.mAutoUploadInitialSettingFlag;
		// Quality is stored as two integers joined by x, so 1280x720 splits into 1280 and 720.
		// Non-numeric text such as abcx720 falls back to 0 by 0. Text with no x, such as 1280, has
		// no second array slot and also falls back to 0 by 0.
		String[] strArray = pref.mImageQuality.split("x");
		try
		{
			mImageQuality = new Pair<Integer, Integer>(Integer.parseInt(strArray[0]), Integer.parseInt(strArray[1]));
		}
		catch( NumberFormatException e )
		{
			//数値に変換できない場合は既定値
			Log.d("Load StorageParameter", "NumberFormatException : " + pref.mImageQuality);
			mImageQuality = new Pair<Integer, Integer>(0, 0);
		}
		catch( ArrayIndexOutOfBoundsException e )
		{
			//区切りがない場合は既定値
			Log.d("Load StorageParameter", "ArrayIndexOutOfBoundsException : " + pref.mImageQuality);
			mImageQuality = new Pair<Integer, Integer>(0, 0);
		}
		mPowerConnection = pref.mPowerConnection;
		mBackgroundCondition = pref.mBackgroundCondition;
		mFirstStarting = pref.mFirstStarting;
		mFirstStartingWithWelcomeView = pref.mFirstStartingWithWelcomeView;
		mListViewStyle = pref.mListViewStyle;
		mSDCardRootDirectoryTree = pref.mSDCardRootDirectoryTree;
		mSDCardSavePath = pref.mSDCardSavePath;
		mRuntimePermissionImportNASAlertDenial = pref.mRuntimePermissionImportNASAlertDenial;
		mAcceptPrivacyPolicyVersion = pref.mAcceptPrivacyPolicyVersion;
		mAcceptPrivacyPolicyLastModified = pref.mAcceptPrivacyPolicyLastModified;
		mAcceptPrivacyPolicyNoticePeriod = pref.mAcceptPrivacyPolicyNoticePeriod;
		mAutoPreferenceUpdateisEnable = pref.mAutoPreferenceUpdateisEnable;
		mSDCardMigrationNotAskAgain = pref.mSDCardMigrationNotAskAgain;
		
		// An app number rejected by WebAccessApplication.checkAppNo is replaced with a newly
		// obtained one. The same pref object is written back at once, so the corrected number
		// survives the next load.
		if(!WebAccessApplication.checkAppNo(mAppNo))
		{
			//アプリ番号が不正なら振り直して保存
			mAppNo = WebAccessApplication.getAppNo();
			pref.mAppNo = mAppNo;
			SettingCommonPreferenceAccessor.outputPrefFile(xmlPath, pref);
		}

		// The registration date is filled in only once: when it is empty, the current local time
		// is formatted as year/month/day hour:minute:second and saved. Calendar months count from
		// zero, hence the +1 that turns January into 1. No field is zero-padded, so minute 7
		// appears as 7 rather than 07.
		if (mRegisteredDate.equals(""))
		{			
			Calendar rightNow = Calendar.getInstance();
			
			//登録日が未設定なら現在日時を登録日として保存
			String rdateStr = String.valueOf(rightNow.get(Calendar.YEAR)) + "/" +
					String.valueOf((rightNow.get(Calendar.MONTH)+1)) + "/" + String.valueOf(rightNow.get(Calendar.DATE))+" "+
					String.valueOf(rightNow.get(Calendar.HOUR_OF_DAY)) + ":"+ String.valueOf(rightNow.get(Calendar.MINUTE)) + ":" +
					String.valueOf(rightNow.get(Calendar.SECOND));
	        mRegisteredDate = rdateStr;
	        pref.mRegisteredDate = rdateStr;
			// This second write reuses the pref object that already holds any corrected app
			// number. So both repairs reach the file even when both happen during one load.
			SettingCommonPreferenceAccessor.outputPrefFile(xmlPath, pref);
		}
		// Logged after both repairs, so the number shown is the one now stored.
		Log.v("Load StorageParameter", mAppNo + " load");
	}
	
	/**
	 * Builds a fresh preference object from the in-memory fields and writes it to xmlPath,
	 * replacing the file's previous contents. The mWebAxsVersion field is not copied. The stored
	 * version is the installed package's versionCode, or -1 when the package lookup throws.
	 */
	public void savePref(Context c, String xmlPath)
	{
		SettingCommonPreference pref = new SettingCommonPreference(c);
		pref.mAppNo = mAppNo;
		pref.mRegisteredDate = mRegisteredDate;
		pref.mWebAxsVersion = -1;
		pref.mMACAddress = mMACAddress;
		
		try
		{
			String packageName = c.getPackageName();
			// GET_META_DATA is requested, but only versionCode is read from the result.
			PackageInfo info = c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			pref.mWebAxsVersion = info.versionCode;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}

		pref.mBackground = mBackground;
		pref.mSlideInterval = mSlideInterval;
		pref.mAutoUploadFolderName = mAutoUploadFolderName;
		pref.mAutoUploadStorageName = mAutoUploadStorageName;
		pref.mWifiAutoUpload = mWifiAutoUpload;
		pref.mOpenDialogShow = mOpenDialogShow;
		pref.mAutoUploadInitialSettingFlag = mAutoUploadInitialSettingFlag;
		// Serialises the pair in the same first x second form that loadPref splits, so 1280 and
		// 720 become 1280x720.
		pref.mImageQuality = mImageQuality.first.toString()+ "x" + mImageQuality.second.toString();
		pref.mMACAddress = mMACAddress;
		pref.mPowerConnection = mPowerConnection;
		pref.mBackgroundCondition = mBackgroundCondition;
		pref.mFirstStarting = mFirstStarting;
		pref.mFirstStartingWithWelcomeView = mFirstStartingWithWelcomeView;
		pref.mListViewStyle = mListViewStyle;
		pref.mSDCardRootDirectoryTree = mSDCardRootDirectoryTree;
		pref.mSDCardSavePath = mSDCardSavePath;
		pref.mRuntimePermissionImportNASAlertDenial = mRuntimePermissionImportNASAlertDenial;
		pref.mAcceptPrivacyPolicyVersion = mAcceptPrivacyPolicyVersion;
		pref.mAcceptPrivacyPolicyLastModified = mAcceptPrivacyPolicyLastModified;
		pref.mAcceptPrivacyPolicyNoticePeriod = mAcceptPrivacyPolicyNoticePeriod;
		pref.mAutoPreferenceUpdateisEnable = mAutoPreferenceUpdateisEnable;
		pref.mSDCardMigrationNotAskAgain = mSDCardMigrationNotAskAgain;

		SettingCommonPreferenceAccessor.outputPrefFile(xmlPath, pref);
	}
	
	/**
	 * Removes the file recorded by loadPref or setPref; if neither has run, the reference is null
	 * and nothing happens. The boolean result of File.delete is not checked.
	 */
	public void delete()
	{
		LogUtil.d(getClass().getSimpleName(), "[delete] mPref="+mPref);
		if (null != mPref && mPref.exists())
		{
			mPref.delete();
		}
	}
	
	public File getPref() {
		return mPref;
	}

	/**
	 * Returns the path from the last loadPref or setXMLPath call; savePref does not change it.
	 */
	public String getXMLPath() {
		return mXMLPath;
	}

	public int getAppNo() {
		return mAppNo;
	}
	
	public String getRegisteredDate() {
		return mRegisteredDate;
	}

	/**
	 * Returns the version as last loaded or set. savePref writes the installed package's
	 * versionCode to the file without updating this value.
	 */
	public int getWebAxsVersion() {
		return mWebAxsVersion;
	}

	public String getMACAddress() {
		return mMACAddress;
	}
	
	public int getBackground() {
		return mBackground;
	}
	
	/**
	 * Returns the stored pair itself. The fields of android.util.Pair are final, so changing the
	 * quality means passing a new pair to setImageQuality.
	 */
	public Pair<Integer, Integer> getImageQuality() {
		return mImageQuality;
	}
	
	public int getSlideInterval() {
		return mSlideInterval;
	}

	public String getAutoUploadFolderName() {
		return mAutoUploadFolderName;
	}

	public String getAutoUploadStorageName() {
		return mAutoUploadStorageName;
	}

	public boolean getWifiAutoUpload() {
		return mWifiAutoUpload;
	}

	public boolean getOpenDialogShow() {
		return mOpenDialogShow;
	}
	
	public boolean getPowerConnection() {
		return mPowerConnection;
	}

	public boolean getAutoUploadInitialSettingFlag() {
		return mAutoUploadInitialSettingFlag;
	}
	
	public int getBackgroundCondition() {
		return mBackgroundCondition;
	}
	
	public boolean getFirstStarting() {
		return mFirstStarting;
	}

	public boolean getFirstStartingWithWelcomeView() {
		return mFirstStartingWithWelcomeView;
	}

	public int getListViewStyle() {
		return mListViewStyle;
	}

	public String getSDCardRootDirectoryTree() {
		return mSDCardRootDirectoryTree;
	}

	public String getSDCardSavePath() {
		return mSDCardSavePath;
	}

	public boolean getRuntimePermissionImportNASAlertDenial() {
		return mRuntimePermissionImportNASAlertDenial;
	}

	public double getAcceptPrivacyPolicyVersion() {
		return this.mAcceptPrivacyPolicyVersion;
	}

	public String getAcceptPrivacyPolicyLastModified() {
		return this.mAcceptPrivacyPolicyLastModified;
	}

	public String getAcceptPrivacyPolicyNoticePeriod() {
		return this.mAcceptPrivacyPolicyNoticePeriod;
	}

	public boolean getAutoPreferenceUpdateisEnable() {
		return mAutoPreferenceUpdateisEnable;
	}

	public boolean getSDCardMigrationNotAskAgain() {
		return this.mSDCardMigrationNotAskAgain;
	}

	/**
	 * Changes only which file delete removes; it neither reloads settings nor changes getXMLPath.
	 */
	public void setPref(File pref) {
		mPref = pref;
	}

	public void setXMLPath(String xmlPath) {
		mXMLPath = xmlPath;
	}

	public void setAppNo(int mAppNo) {
		this.mAppNo = mAppNo;
	}

	public void setRegisteredDate(String mRegisteredDate) {
		this.mRegisteredDate = mRegisteredDate;
	}

	public void setWebAxsVersion(int webAxsVersion) {
		this.mWebAxsVersion = webAxsVersion;
	}
	
	public void setMACAddress(String macAddress) {
		// Each call logs the new address at debug level before storing it.
		Log.d("setMACAddress", "macaddress:"+macAddress);
		this.mMACAddress = macAddress;
	}
	
	public void setBackground(int background) {
		this.mBackground = background;
	}

	public void setImageQuality(Pair<Integer, Integer> imageQuality) {
		this.mImageQuality = imageQuality;
	}
	
	public void setSlideInterval(int slideInterval) {
		mSlideInterval = slideInterval;
	}
	
	public void setAutoUploadStorageName(String autoUploadStorageName) {
		mAutoUploadStorageName = autoUploadStorageName;
	}
	
	public void setAutoUploadFolderName(String autoUploadFolderName) {
		mAutoUploadFolderName = autoUploadFolderName;
	}

	/**
	 * The Boolean argument is unboxed on assignment, so it must not be null.
	 */
	public void setWifiAutoUpload(Boolean wifiAutoUpload) {
		mWifiAutoUpload= wifiAutoUpload;
	}
	
	public void setOpenDialogShow(boolean openDialogShow){
		mOpenDialogShow = openDialogShow;
	}
	
	public void setPowerConnection(boolean powerConnection){
		this.mPowerConnection = powerConnection;
	}
	
	public void setAutoUploadInitialSettingFlag(boolean settingFlag){
		mAutoUploadInitialSettingFlag = settingFlag;
	}
	
	public void setBackgroundCondition(int condition){
		mBackgroundCondition = condition;
	}
	
	public void setFirstStarting(boolean first){
		mFirstStarting = first;
	}

	public void setmFirstStartingWithWelcomeView(boolean first) {
		mFirstStartingWithWelcomeView = first;
	}

	public void setListViewStyle(int listViewStyle) {
		mListViewStyle = listViewStyle;
	}

	public void setSDCardRootDirectoryTree(String root) {
		mSDCardRootDirectoryTree = root;
	}

	public void setSDCardSavePath(String path) {
		mSDCardSavePath = path;
	}

	public void setRuntimePermissionImportNASAlertDenial(boolean denial) {
		mRuntimePermissionImportNASAlertDenial = denial;
	}

	public void setAcceptPrivacyPolicyVersion(double version) {
		mAcceptPrivacyPolicyVersion = version;
	}

	public void setAcceptPrivacyPolicyLastModified(String time) {
		mAcceptPrivacyPolicyLastModified = time;
	}

	public void setAcceptPrivacyPolicyNoticePeriod(String period) {
		mAcceptPrivacyPolicyNoticePeriod = period;
	}

	public void setAutoPreferenceUpdateisEnable(boolean enable) {
		mAutoPreferenceUpdateisEnable = enable;
	}

	public void setSDCardMigrationNotAskAgain(boolean enable) {
		mSDCardMigrationNotAskAgain = enable;
	}
}
