/*
 * Immutable record of one smartphone-side content entry: path, size and directory flag, all fixed
 * at construction; SmaphoSideTaskData stores these keyed by path.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.common.task;

public class SmaphoSideInfo {
	private String mContentsPath;
	private long mContentsSize;
	private boolean mIsDir;
	
	public SmaphoSideInfo(String contentsPath, long contentsSize, boolean isDir){
		mContentsPath = contentsPath;
		mContentsSize = contentsSize;
		mIsDir = isDir;
	}
	
	public long getContentsSize(){
		return this.mContentsSize;
	}
	
	public boolean isDir(){
		return this.mIsDir;
	}
}
