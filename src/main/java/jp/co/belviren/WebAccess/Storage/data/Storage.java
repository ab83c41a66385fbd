package jp.co.belviren.WebAccess.Storage.data;

import android.content.Context;

import java.io.File;

import jp.co.belviren.WebAccess.FileExplorer.ViewController;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.fileview.ContentProvider;
import jp.co.belviren.WebAccess.FileExplorer.protocol.Protocol;

/**
 * Contract for one entry in the storage list: its connection details, display data, and preference
 * persistence through loadPref and savePref.
 */
public interface Storage {

	/**
	 * Kind of storage behind an entry, reported by getStorageType and changeable through
	 * setStorageType.
	 */
	public enum StorageType {
		NAS,
		POGOPLUG,
	}
	
	/**
	 * get base storage information.
	 */
	public abstract StorageCommon getStorageCommon();

	/**
	 * get share storage destination path.
	 */
	public abstract String getSharedStoragePath();

	/**
	 * Set share storage destination path.
	 */
	public abstract void setSharedStoragePath(String Path);

	/**
	 * Is share storage? 
	 */
	public abstract boolean isSharedStorage();

	/**
	 * get password.
	 */
	public abstract String getPassword();

	/**
	 * Set password.
	 */
	public abstract void setPassword(String password);

	/**
	 * get user name.
	 */
	public abstract String getUser();

	/**
	 * Set user name.
	 */
	public abstract void setUser(String user);

	public abstract String getNasUrl();

	/**
	 * Paired with setProtocol. The value is whatever an implementation or caller last set.
	 */
	public abstract Protocol getProtocol();

	public abstract void setProtocol(Protocol protocol);

	/**
	 * get preference.
	 */
	public abstract File getPref();

	/**
	 * Set preference.
	 */
	public abstract void setPref(File pref);

	/**
	 * get SMB share directory name.
	 */
	public abstract String getShareDirName();

	/**
	 * Set SMB share directory name.
	 */
	public abstract void setShareDirName(String rootdir);

	/**
	 * get storage name.
	 */
	public abstract String getStorageName();

	/**
	 * Set storage name.
	 */
	public abstract void setStorageName(String storageName);

	/**
	 * get sign in date.
	 */
	public abstract String getRegisteredDate();

	/**
	 * SSL Check
	 */
	public abstract boolean getSslOption();

	/**
	 * Numeric icon tag, set through setIconTag. getIconName carries the icon by name separately.
	 */
	public abstract int getIconTag();

	public abstract void setIconTag(int mIconTag);

	/**
	 * get index of the list.
	 */
	public abstract int getListIndex();

	/**
	 * Set index of the list.
	 */
	public abstract void setListIndex(int index);

	/**
	 * Get NAS number.
	 */
	public abstract int getNasNo();
	
	/**
	 * Get root path.
	 */
	public abstract String getRootPath();
	
	/**
	 * Set root path.
	 */
	public abstract void setRootPath(String mRootPath);
	
	public abstract String getIconName();
	
	public abstract void setIconName(String mIconName);
	
	/**
	 * get the name before showing in the list(when root).
	 */
	public abstract String getShowName();

	/**
	 * Set name of the list.
	 */
	public abstract void setShowName(String showname);
	
	/**
	 * Get XMLPath.
	 * @return XMLPath of Content Provider
	 */
	public abstract String getXMLPath();
	
	/**
	 * Set XMLPath.
	 */
	public abstract void setXMLPath(String mXMLPath);
	
	/**
	 * get version.
	 */
	public abstract double getVersion();

	/**
	 * Set version.
	 */
	public abstract void setVersion(double version);
	
	/**
	 * Get default displaying state (Grid or list).
	 */
	public abstract ContentProvider.ListState getDefaultListState();
	
	/**
	 * get content info of the root folder to display.
	 */
	public abstract ContentInfo getRootContentInfo();
	
	/**
	 * When deleting at storage list.
	 */
	public abstract void delete();
	
	/**
	 * Action run when selecting at the storage list.
	 */
	public abstract void onSelect(ViewController controller);
	
	/**
	 * Get storage type. 
	 */
	public abstract StorageType getStorageType();
	
	/**
	 * Set storage type.
	 */
	public abstract void setStorageType(StorageType mType);
	
	/**
	 * Get service type.
	 */
	public abstract Service.ServiceType getServiceType();
	
	public abstract int getRedirectURL();
	
	/**
	 * load preference file to loading directory.
	 */
	public abstract void loadPref(Context context, String dir);
	
	/**
	 * save preference file to external directory.
	 */
	public abstract void savePref(Context context, String dir);
}
