/*
 * Serializable holder for a folder's path, name, type, file ID, service ID and device ID. Only the
 * file ID has a setter, while subclasses can set the protected fields directly.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data;

import java.io.Serializable;

public class FolderInfo implements Serializable {

	private static final long serialVersionUID = 7022622732189387387L;
	protected String mPath;
	protected String mName;
	protected int mFolderType;
	protected String mFileId;
	protected String mServiceId;
    protected String mDeviceId;
	
	public FolderInfo (String path, String name, int folderType, String fileId, String serviceId, String vendor, String deviceId, String protocol) {
		
		mPath = path;
		mName = name;
		mFolderType = folderType;
		mFileId = fileId;
		mServiceId = serviceId;
		mDeviceId = deviceId;
	}
	
	public FolderInfo () {
		
		mPath = null;
		mName = null;
		// A value of -1 marks a folder type that was never set, as the other fields are left null.
		mFolderType = -1;
		mFileId = null;
		mServiceId = null;
		mDeviceId = null;
	}
	
	public String getFileId() {
		return mFileId;
	}
	
	public void setFileId(String fileId){
		mFileId = fileId;
	}
	
	public String getPath(){
		return mPath;
	}

	public String getName(){
		return mName;
	}

	public int getFolderType(){
		return mFolderType;
	}

	public String getServiceId(){
		return mServiceId;
	}

	public String getDeviceId(){
		return mDeviceId;
	}
}
