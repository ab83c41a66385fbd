/*
 * Stores login credentials and the chosen device and service for one cloud storage account,
 * extending the shared storage settings. A device list supplies services, which getAllService
 * flattens into one list. setCurrentService records one service as current and derives from it the
 * service type and the default list filter. setCurrentDevice records the device separately, and
 * getRootContentInfo combines the current service name and id with the device id into a root
 * content entry. loadPref restores the path, the type and the remaining values from a stored
 * preference file.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.pogoplug.settings;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.fileview.ContentProvider;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.ProtocolConsts;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.settings.StorageSettingsInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.CloudStorPreferenceSBAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.Service;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.pogoplug.Device;

public class CloudStorSettingsInfo extends StorageSettingsInfo {

	private static final String TAG = "CloudStor";
	
	private static final long serialVersionUID = 8333828649777673859L;
	
	/**
	 * The same int is passed to setIcon, so the no-argument constructor stores the drawable
	 * resource id here.
	 */
	private int mType;

	
	/**
	 * These start empty and stay empty until setCurrentService or setCurrentDevice is called.
	 */
	private String mCurrentServiceId = "";
	private String mCurrentDeviceId = "";
	private String mCurrentServiceName = "";
	private String mCurrentDeviceName = "";
	
	private ContentProvider.ListState mDefaultListState = ContentProvider.ListState.ALL_FILE;
	private Service.ServiceType mServiceType = Service.ServiceType.FILE;
	
	/**
	 * getDevices returns this list itself, and setDeviceList swaps in the caller's list without
	 * copying it.
	 */
	private ArrayList<Device> mDeviceList = new ArrayList<Device>();
	
	public CloudStorSettingsInfo(int type,String userName,String password) {
		super();
		setUser(userName);
		setPassword(password);
		mType = type;
		setIcon(type);
	}
	
	public CloudStorSettingsInfo() {
		this(R.drawable.cloud_cloudstor,"","");
	}
	
	//アクセサ
	public int getType() {
		return mType;
	}

	
	public ArrayList<Device> getDevices() {
		return mDeviceList;
	}

	
	/**
	 * Services are appended device by device, so an empty device list yields an empty result.
	 */
	public ArrayList<Service> getAllService() {
		ArrayList<Service> list = new ArrayList<Service>();
		for(Device device :mDeviceList){
			list.addAll(device.getAllSerivces());
		}
		LogUtil.d(TAG,"getAllService : " + list.size());
		return list;
	}
	
	/**
	 * The service argument must not be null, since it is dereferenced at once; any type not listed
	 * below falls back to ALL_FILE.
	 */
	public void setCurrentService(Service service) {
		 mCurrentServiceId = service.getServiceId();
		 mCurrentServiceName = service.getServiceName();
		 mServiceType = service.getServiceType();
		 switch(mServiceType){
			 case IMAGE_TIME:
				 mDefaultListState = ContentProvider.ListState.IMAGE;
				 break;
			 case MOVIE_TIME:
				 mDefaultListState = ContentProvider.ListState.MOVIE;
				 break;
			 case MUSIC_ALBUM:
			 case MUSIC_ARTISTS:
			 case MUSIC_GENRE:
			 case MUSIC_SONGS:
				 mDefaultListState = ContentProvider.ListState.MUSIC;
				 break;
			 default:
				 mDefaultListState = ContentProvider.ListState.ALL_FILE;
				 break;
		 }
	}
	
	/**
	 * This is independent of setCurrentService, so the device and the service can be set in either
	 * order.
	 */
	public void setCurrentDevice(String deviceId,String deviceName) {
			mCurrentDeviceId = deviceId;
			mCurrentDeviceName = deviceName;
	}
	
	@Override
	public Storage.StorageType getStorageType() {
		return ProtocolConsts.STORAGE_KIND_POGOPLUG;
	}

	@Override
	public String getName() {
		return getUser();
	}


	@Override
	public void loadPref(Context context, String xmlPath) {
		File path = new File(xmlPath);
		CloudStorPreferenceSBAccessor.CloudStorPreference pref = CloudStorPreferenceSBAccessor.loadPrefFile(context, xmlPath);
		setPath(path);
		setXMLPath(path.getPath());
		mType = pref.mType;
		convertPref(pref);
	}

	
	@Override
	public String getNasUrl() {
		return null;
	}

	
	@Override
	public int getRedirectURL() {
		return 200;
	}

	
	/**
	 * The ids come from the current fields, so a root built before setCurrentService and
	 * setCurrentDevice carries empty strings.
	 */
	public ContentInfo getRootContentInfo() {
		return new PogoplugContentInfo(mCurrentServiceName,
				"0",
				"0",
				null,
				"0",
				"0",
				"0",
				"",
				0L,
				0L,
				0L,
				1,
				0,
				mCurrentServiceId,
				mCurrentDeviceId);
	}

	public ContentProvider.ListState getDefaultListState() {
		return mDefaultListState;
	}

	public Service.ServiceType getServiceType() {
		return mServiceType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	/**
	 * Unlike setCurrentService, this leaves mDefaultListState unchanged.
	 */
	public void setServiceType(Service.ServiceType mServiceType) {
		this.mServiceType = mServiceType;
	}

	public void setDeviceList(ArrayList<Device> mDeviceList) {
		this.mDeviceList = mDeviceList;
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
	 * This sets only the id; the name, the service type and the list state keep their previous
	 * values.
	 */
	public void setmCurrentServiceId(String mCurrentServiceId) {
		this.mCurrentServiceId = mCurrentServiceId;
	}

	
	public void setmCurrentDeviceId(String mCurrentDeviceId) {
		this.mCurrentDeviceId = mCurrentDeviceId;
	}

}
