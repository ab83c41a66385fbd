/*
 * Holds one storage-side content entry: path, size, directory flag, content ID, creation time and
 * device and service identifiers. Both constructors fill the fields only when the protocol is NAS,
 * copying either from a ContentInfo or from explicit values. For NAS the content ID is the path
 * and the device and service fields are empty strings. For any other StorageType nothing is
 * assigned, so Strings stay null, numbers 0 and isDir false until the setters are used.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.common.task;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.Storage.data.Storage;

/**
 * storage側の情報のデータ. 大元は{@link ContentInfo}.
 */
public class StorageSideInfo {

    private String mContentsPath;
    private long mContentsSize;
    private boolean mIsDir;
    /**
     * Identifier for the content; for NAS entries it equals mContentsPath.
     */
    private String mContentsId;
    /**
     * Creation time as reported by ContentInfo.getCtime; 0 when built from explicit values.
     */
    private long mContentsCtime;
    private String mDeviceId;
    private String mDeviceName;
    private String mServiceId;
    private String mServiceName;

    /**
     * Path, size, directory flag and ctime are taken from info, and the path also serves as the
     * content ID.
     */
    public StorageSideInfo(String backupRootPath, ContentInfo info, Storage.StorageType protocol) {
        // A null protocol makes this enum switch throw NullPointerException.
        switch (protocol) {
            case NAS:
                setContentsPath(info.getPath());
                setContentsSize(info.getSize());
                setIsDir(info.isDirectory());
                setContentsId(info.getPath());
                setContentsCtime(info.getCtime());
                setDeviceId("");
                setDeviceName("");
                setServiceId("");
                setServiceName("");
                break;
            // Other storage types leave every field at its Java default.
            default:
                break;
        }
    }

    /**
     * Builds an entry from explicit values; for NAS the stored content ID is contentsPath and the
     * device and service fields are set to empty strings.
     */
    public StorageSideInfo(String contentsPath, long contentsSize, boolean isDir, String contentsId,
            String deviceId, String serviceId, Storage.StorageType protocol) {

        switch (protocol) {
            case NAS:
                setContentsPath(contentsPath);
                setContentsSize(contentsSize);
                setIsDir(isDir);
                setContentsId(contentsPath);
                // No time is passed in, so ctime is recorded as 0.
                setContentsCtime(0);
                setDeviceId("");
                setDeviceName("");
                setServiceId("");
                setServiceName("");
                break;
            default:
                break;
        }
    }

    public void setContentsPath(String path) {
        mContentsPath = path;
    }

    public String getContentsPath() {
        return mContentsPath;
    }

    public void setContentsSize(long size) {
        mContentsSize = size;
    }

    public long getContentsSize() {
        return this.mContentsSize;
    }

    public void setIsDir(boolean isDir) {
        mIsDir = isDir;
    }

    public boolean isDir() {
        return this.mIsDir;
    }

    public void setContentsId(String contentsId) {
        mContentsId = contentsId;
    }

    public String getContentsId(){
        return mContentsId;
    }

    public void setContentsCtime(long ctime) {
        mContentsCtime = ctime;
    }

    public long getContentsCtime(){
        return this.mContentsCtime;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceId(){
        return this.mDeviceId;
    }

    public void setDeviceName(String deviceName){
        mDeviceName = deviceName;
    }

    public String getDeviceName(){
        return this.mDeviceName;
    }

    public void setServiceId(String serviceId){
        mServiceId = serviceId;
    }

    public String getServiceId(){
        return this.mServiceId;
    }

    public void setServiceName(String serviceName){
        mServiceName = serviceName;
    }

    public String getServiceName(){
        return this.mServiceName;
    }
}
