package jp.co.belviren.WebAccess.SmaphoBackup.data;

import jp.co.belviren.WebAccess.R;

/**
 * Class that handles information items common to the list of folders
 */
public class FolderDataItem extends FolderInfo {

	private static final long serialVersionUID = -2926942012198986330L;
	/**
	 * -1 means no icon was given, and getIconResource then falls back to the folder icon.
	 */
	int mIconR = -1;
	boolean mIsFolder = true;
	
	public FolderDataItem(String name) {
		mName = name;
	}
	
	// In the case of a folder item without a path
	public FolderDataItem(String name, int iconResource) {
		mName = name;
		mIconR = iconResource;		
	}
	
	public FolderDataItem(String name, String path) {
		mName = name;
		mPath = path;
	}	
	
	public FolderDataItem(String name, boolean isFolder) {
		mName = name;
		mIsFolder = isFolder;
	}
	
	/**
	 * Copies only path, name, folder type and file id. Service id and device id stay null, and the
	 * icon and folder flag keep their defaults.
	 */
	public FolderDataItem(FolderInfo folderInfo) {
		mPath = folderInfo.getPath();
		mName = folderInfo.getName();
		mFolderType = folderInfo.getFolderType();
		mFileId = folderInfo.getFileId();
	}	

	public int getIconResource() {
		return mIconR == -1 ? R.drawable.ic_folder : mIconR;
	}
	
	public boolean isFolder() {
		return mIsFolder;
	}
}
