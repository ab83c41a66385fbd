/*
 * Models one cloud storage account as a StorageCommon. It keeps the account credentials, a device
 * list fetched through a PogoplugProtocol, the current device and service selection, and display
 * and share settings. setLogin(true) fetches devices through the protocol, so setProtocol must
 * come first. setCurrentService fixes the service type and the default list filter, and
 * getRootContentInfo builds the root entry from the current service and device. loadPref and
 * savePref copy fields between this object and a CloudStorPreference file, with convertPref and
 * reconvertPref handling the inherited transfer data. In shared-URL mode a token taken from the
 * share URL is used to log in and read the share's name.
 */
package jp.co.belviren.WebAccess.Storage.data.pogoplug;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.ViewController;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.fileview.ContentProvider;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;
import jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug.PogoplugProtocol;
import jp.co.belviren.WebAccess.Storage.accessor.pogoplug.CloudStorPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.Service;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;

/**
 * クラウドストレージクラス
 */
public class CloudStor extends StorageCommon {

	/*
	 * フィールド変数
	 */
	private final String TAG = "CloudStor";

	/**
	 * The account email also serves as the display name and the user returned by getUser.
	 */
	private String mAccountEmail;
	private String mAccountPassword;
	/**
	 * loadDevices and setDeviceList replace this list object, while logout clears it in place. A
	 * caller holding the list from getDevices therefore sees a logout clear but not a later
	 * reload.
	 */
	private ArrayList<Device> mDeviceList = new ArrayList<Device>();
	private String mCurrentDeviceId = "";
	private String mCurrentServiceId = "";
	private String mCurrentDeviceName = ""; // 現在のデバイス名
	private String mCurrentServiceName = ""; // 現在のサービス名
	/**
	 * Root content id placed in every root ContentInfo built by getRootContentInfo.
	 */
	private String mRootId = "0";
	/**
	 * These defaults match a FILE service until setCurrentService changes them.
	 */
	private ContentProvider.ListState mDefaultListState = ContentProvider.ListState.ALL_FILE;
	private Service.ServiceType mServiceType = Service.ServiceType.FILE;
	/**
	 * mType and mIconTag both start from the constructor's account type, but preference loading
	 * sets them separately.
	 */
	private int mType;
	private int mIconTag;
	private String mIconName;
	private Storage.StorageType mStorageType;
	private PogoplugProtocol mProtocol;
	private String mRootPath;
	private String mSharedStoragePath;
	private String mShareDirName;
	private String mStorageName;
	boolean mLogin;

	/*
	 * コンストラクタ
	 */
	public CloudStor() {
		// The no-argument form uses account type 0 and empty credentials.
		this(0, "", "");
	}

	/**
	 * The storage type starts as POGOPLUG; setStorageType can change it later.
	 */
	public CloudStor(int accountType, String accountEmail, String accountPassword) {
		mAccountEmail = accountEmail;
		mAccountPassword = accountPassword;
		mType = accountType;
		mIconTag = accountType;
		mIconName = "";
		mStorageType = Storage.StorageType.POGOPLUG;
	}

	public boolean isLogin() {
		return mLogin;
	}

	public void setLogin(boolean login) {
		mLogin = login;
		// Logging in fetches devices at once through mProtocol, so a protocol must already be set;
		// logging out empties the current list.
		if (mLogin) {
			loadDevices();
		} else {
			mDeviceList.clear();
		}
	}

	public int getType() {
		return mType;
	}

	public ArrayList<Device> getDevices() {
		return mDeviceList;
	}

	public void setDeviceList(ArrayList<Device> deviceList) {
		mDeviceList = deviceList;
	}

	/**
	 * デバイス配下のすべてのサービスを取得
	 * 
	 * @return ArrayList<Service> 全サービス取得結果
	 */
	public ArrayList<Service> getAllService() {
		// Flattens the services of every device, in list order, into a new list; an empty device
		// list gives an empty result.
		ArrayList<Service> services = new ArrayList<Service>();
		for (Device device : mDeviceList) {
			services.addAll(device.getAllSerivces());
		}
		Log.d(TAG, "getAllService : " + services.size());
		return services;
	}

	/**
	 * サービス変更
	 * 
	 * @param service
	 *            サービス情報
	 */
	public void setCurrentService(Service service) {
		mCurrentServiceId = service.getServiceId();
		mCurrentServiceName = service.getServiceName();
		mServiceType = service.getServiceType();
		// Maps the service type to the filter the list view starts with. All four music types
		// share MUSIC, and FILE or any type not listed falls back to ALL_FILE.
		switch (mServiceType) {
		case FILE:
			mDefaultListState = ContentProvider.ListState.ALL_FILE;
			break;
		case IMAGE_TIME:
			mDefaultListState = ContentProvider.ListState.IMAGE;
			break;
		case MOVIE_TIME:
			mDefaultListState = ContentProvider.ListState.MOVIE;
			break;
		case MUSIC_ARTISTS:
		case MUSIC_SONGS:
		case MUSIC_ALBUM:
		case MUSIC_GENRE:
			mDefaultListState = ContentProvider.ListState.MUSIC;
			break;
		default:
			mDefaultListState = ContentProvider.ListState.ALL_FILE;
			break;
		}
	}

	/**
	 * デバイス変更
	 * 
	 * @param deviceId
	 *            デバイスID
	 * @param deviceName
	 *            デバイス名
	 */
	public void setCurrentDevice(String deviceId, String deviceName) {
		// Only the device id and name are stored; the current service id and name are left
		// unchanged.
		mCurrentDeviceId = deviceId;
		mCurrentDeviceName = deviceName;
	}

	/*
	 * ルートのContentInfoからルートパスを設定
	 */
	public void setRootPath() {
		// A new root ContentInfo is built from the current service and device, so the selection
		// should be set before this call.
		mRootPath = getRootContentInfo().getPath();
	}

	@Override
	public int getListIndex() {
		return mListIndex;
	}

	@Override
	public String getShowName() {
		// The account email is the display name; setShowName below ignores its argument.
		return mAccountEmail;
	}

	@Override
	public void setShowName(String showName) {
	}

	@Override
	public String getStorageName() {
		return mStorageName;
	}

	@Override
	public void setStorageName(String storageName) {
		mStorageName = storageName;
	}

	/*
	 * ストレージアイコンのタグを返す(例：R.drawable.cloud_pogoplug)
	 */
	@Override
	public int getIconTag() {
		return mIconTag;
	}

	@Override
	public void setIconTag(int iconTag) {
		mIconTag = iconTag;
	}

	/*
	 * ストレージアイコンの名前を返す
	 */
	@Override
	public String getIconName() {
		return mIconName;
	}

	@Override
	public void setIconName(String iconName) {
		mIconName = iconName;
	}

	@Override
	public Storage.StorageType getStorageType() {
		return mStorageType;
	}

	@Override
	public boolean getSslOption(){
		return false;
	}
	@Override
	public void onSelect(ViewController viewController) {
	}

	@Override
	public void setStorageType(Storage.StorageType storageType) {
		mStorageType = storageType;
	}

	/*
	 * 現在のフォルダにおけるルートからのパスを返す
	 */
	@Override
	public String getRootPath() {
		return mRootPath;
	}

	/*
	 * 現在のフォルダにおけるルートからのパスを設定
	 */
	@Override
	public void setRootPath(String rootPath) {
		mRootPath = rootPath;
	}

	/*
	 * 対応したプロトコルを返す
	 */
	@Override
	public Protocol getProtocol() {
		return mProtocol;
	}

	/*
	 * 依存性の注入: プロトコルを設定
	 */
	@Override
	public void setProtocol(Protocol protocol) {
		// The cast means passing any Protocol other than a PogoplugProtocol throws
		// ClassCastException.
		mProtocol = (PogoplugProtocol) protocol;
	}

	/*
	 * コンテンツプロビダのインスタンス化に使用するXMLパス
	 */
	@Override
	public String getXMLPath() {
		return mXMLPath;
	}

	/*
	 * 依存性の注入: コンテンツプロビダのインスタンス化に使用するXMLパスを設定
	 */
	@Override
	public void setXMLPath(String XMLPath) {
		mXMLPath = XMLPath;
	}

	/**
	 * ストレージのルートを表すContentInfoを取得。
	 * 
	 * @return ストレージのルートのContentInfo
	 */
	@Override
	public ContentInfo getRootContentInfo() {
		// A new root entry is built on each call, named after the current service and tagged with
		// the current service and device ids; the other arguments are constants.
		return new PogoplugContentInfo(mCurrentServiceName, mRootId, "0", null, "0", "0", "0", "", 0, 0, 0, 1, 0, mCurrentServiceId, mCurrentDeviceId);
	}

	/*
	 * 共有ストレージURL
	 */
	@Override
	public String getSharedStoragePath() {
		return mSharedStoragePath;
	}

	@Override
	public void setSharedStoragePath(String sharedStoragePath) {
		mSharedStoragePath = sharedStoragePath;
	}

	/**
	 * 共有URLが設定されているか
	 */
	@Override
	public boolean isSharedStorage() {
		// True when the share URL has at least one character.
		return (mSharedStoragePath.length() > 0);
	}

	/*
	 * クラウドストレージ用:共有ストレージのフォルダ名
	 */
	@Override
	public String getShareDirName() {
		return mShareDirName;
	}

	@Override
	public void setShareDirName(String shareDirName) {
		mShareDirName = shareDirName;
	}

	/*
	 * NAS用:NAS時のプロトコル、Domain、ポートを含むURL
	 */
	@Override
	public String getNasUrl() {
		return null;
	}

	@Override
	public int getRedirectURL() {
		return 200;
	}

	@Override
	public String getUser() {
		return mAccountEmail;
	}

	@Override
	public void setUser(String user) {
		mAccountEmail = user;
	}

	@Override
	public String getPassword() {
		return mAccountPassword;
	}

	@Override
	public void setPassword(String password) {
		mAccountPassword = password;
	}

	/**
	 * サーバからデバイスリストをロード
	 * @return true: 成功 false: 失敗(mDeviceListは空配列に設定される.）
	 */
	private boolean loadDevices() {
		Log.d(TAG, "loadDevice call.");
		// On success, the response's extra object is taken as the device list through an unchecked
		// cast. Any non-OK HTTP result installs a new empty list instead of keeping the old one.
		CommandResponse response = mProtocol.getDeviceList();
		boolean ret = false;
		if (response.isHttpOK()) {
			mDeviceList = (ArrayList<Device>) response.mExtra;
			ret = true;
		} else {
			mDeviceList = new ArrayList<Device>();
			ret = false;
		}
		return ret;
	}

	/**
	 * 
	 * 共有URLから共有トークンを返す。
	 * 
	 * @param sharedURL
	 *            プリファレンスから取得したURL
	 * @return 共有トークン
	 */
	public String getShareTokenFromSharedURL(String sharedURL) {
		Log.d(TAG, "getShareTokenFromSharedURL: sharedURL: " + sharedURL);
		// Splitting on "/" must give exactly five parts: scheme, an empty part, host, one path
		// segment and the token. Anything after "?" in the last part is dropped, so a last part
		// "ABC?x=1" yields "ABC". Any other part count returns null.
		String[] sharePath = sharedURL.split("/");
		String token = null;
		if (sharePath.length == 5) {
			token = sharePath[4].split("\\?")[0];
		}
		return token;
	}

	/**
	 * 共有URLからCloudStor名を取得
	 * 
	 * @return 共有CloudStor名
	 */
	public String getSharedStorageName() {
		Log.d(TAG, "getSharedStorageName");

		String name = "";
		// The token is taken before the shared check. In shared mode mProtocol is replaced by a
		// session logged in with that token, so later protocol calls on this object use the share
		// session.
		String token = getShareTokenFromSharedURL(mSharedStoragePath);
		if (isSharedStorage()) {
			mProtocol = PogoplugProtocol.login(token);
			CommandResponse response = mProtocol.getAlbum();
			// The name comes from the first entry of the album listing; an HTTP error or an empty
			// listing keeps the empty string.
			if (response.isHttpOK() && !response.getExtraAsContentListInfo().contentList.isEmpty()) {
				PogoplugContentInfo data = (PogoplugContentInfo) response.getExtraAsContentListInfo().contentList.get(0);
				name = data.getName();
			}
		}
		return name;
	}

	@Override
	public void loadPref(Context c, String filePath) {
		// Fields are copied from the file and convertPref processes the same preference, which is
		// then written back to the same path, so a load can rewrite the file.
		CloudStorPreferenceAccessor.CloudStorPreference pref = CloudStorPreferenceAccessor.loadPrefFile(c, filePath);

		mStorageName = pref.mShareName;
		mIconTag = pref.mIcon;
		mIconName = pref.mIconName;
		mSharedStoragePath = pref.mShareUrl;
		mType = pref.mType;
		mAccountEmail = pref.mEmail;
		mAccountPassword = pref.mPassword;

		convertPref(pref, filePath);

		CloudStorPreferenceAccessor.outputPrefFile(filePath, pref);
		
		Log.d("Load CloudstorParameter",mAccountEmail + " : " + "StorageName = " + mStorageName + " ;");
		Log.d("Load CloudstorParameter",mAccountEmail + " : " + "IconTag = " + mIconTag + " ;");
		Log.d("Load CloudstorParameter",mAccountEmail + " : " + "IconeName = " + mIconName + " ;");
		Log.d("Load CloudstorParameter",mAccountEmail + " : " + "SharedStoragePath = " + mSharedStoragePath + " ;");
		Log.d("Load CloudstorParameter",mAccountEmail + " : " + "Type = " + mType + " ;");
	}

	@Override
	public void savePref(Context c, String filePath) {
		// A new preference starts from the constructor defaults, and reconvertPref fills the
		// inherited transfer data before the cloud fields are set and written to filePath.
		CloudStorPreferenceAccessor.CloudStorPreference pref = new CloudStorPreferenceAccessor.CloudStorPreference(c);
		
		// 転送関連のリストなどの保存
		reconvertPref(pref);

		pref.mShareName = mStorageName;
		pref.mIcon = mIconTag;
		pref.mIconName = mIconName;
		pref.mShareUrl = mSharedStoragePath;
		pref.mType = mType;
		pref.mEmail = mAccountEmail;
		pref.mPassword = mAccountPassword;

		CloudStorPreferenceAccessor.outputPrefFile(filePath, pref);
		
		Log.d("Save CloudstorParameter",pref.mEmail + " : " + "StorageName = " + pref.mShareName + " ;");
		Log.d("Save CloudstorParameter",pref.mEmail + " : " + "IconTag = " + pref.mIcon + " ;");
		Log.d("Save CloudstorParameter",pref.mEmail + " : " + "IconeName = " + pref.mIconName + " ;");
		Log.d("Save CloudstorParameter",pref.mEmail + " : " + "SharedStoragePath = " + pref.mShareUrl + " ;");
		Log.d("Save CloudstorParameter",pref.mEmail + " : " + "Type = " + pref.mType + " ;");
	}

	@Override
	public ContentProvider.ListState getDefaultListState() {
		return mDefaultListState;
	}

	@Override
	public void delete() {
		Log.d(TAG, "[delete] mPref=" + mPref);
		// Deletes the preference file given to setPref; the fields of this object are untouched.
		mPref.delete();
	}

	@Override
	public void setPref(File pref) {
		mPref = pref;
	}

	@Override
	public File getPref() {
		return mPref;
	}

	@Override
	public Service.ServiceType getServiceType() {
		return mServiceType;
	}

	public String getCurrentServiceId() {
		return mCurrentServiceId;
	}

	public String getCurrentDeviceId() {
		return mCurrentDeviceId;
	}

	public String getCurrentServiceName() {
		return mCurrentServiceName;
	}

	public String getCurrentDeviceName() {
		return mCurrentDeviceName;
	}

	/**
	 * Only the id changes; the service name and type set by setCurrentService are kept.
	 */
	public void setmCurrentServiceId(String mCurrentServiceId) {
		this.mCurrentServiceId = mCurrentServiceId;
	}

	public void setmCurrentDeviceId(String mCurrentDeviceId) {
		this.mCurrentDeviceId = mCurrentDeviceId;
	}
}
