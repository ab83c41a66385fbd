/*
 * Carries a path, a directory flag and a size in public mutable fields, and can check the stored
 * size against a given limit.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.common.task;

public class DeleteFileInfo {

    public String mPath;
    public boolean mIsDir;
    public long mSize;

    public DeleteFileInfo(){

    }
    
    public DeleteFileInfo(String path,boolean isDir,long size){
        mPath = path;
        mIsDir = isDir;
        mSize = size;
    }

    //mSizeが指定サイズを超えていればtrue
    public boolean isSizeOver(long fileSize){
        // The comparison is strict: with mSize 100, a limit of 99 gives true and a limit of 100
        // gives false.
        if(fileSize < this.mSize){
            return true;
        }else{
            return false;
        }
    }

}
