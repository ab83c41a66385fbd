/*
 * Holds one storage entry's settings: credentials, backup folder, icon, version, result flag,
 * backup options and before/after strings, plus the File it is stored in and an XML path.
 * Subclasses implement loadPref, and convertPref overwrites most fields from a
 * StorageSettingPreference. delete removes the backing file but leaves the in-memory values as
 * they are. Being Serializable, the object can be passed around or persisted whole.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.data.common.settings;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

import jp.co.belviren.WebAccess.SmaphoBackup.preference.StorageSettingPreferenceAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.Storage;

/**
 * Storageリストの各アイテムの抽象クラス
 */
public abstract class StorageSettingsInfo implements Serializable, StorageSettingsInfoInterface {

    /**
     * Fixed so serialized instances can still be read back while the field layout stays
     * compatible; changing it makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 558760719787207688L;

    public abstract Storage.StorageType getStorageType();

    private File mPref;
    /**
     * mPref starts null, so this throws NullPointerException until setPath has been given a File.
     */
    public String getPath(){
        return mPref.getPath();
    }
    public void setPath(File file){
        mPref = file;
    }
    private String mXMLPath = "";
    public void setXMLPath(String XMLPath){
        mXMLPath = XMLPath;
    }
    public String getXMLPath(){
        return mXMLPath;
    }

    private String mUser = "";
    private String mPass = "";
    /**
     * Boxed and null by default, unlike the other fields.
     */
    private Double mVersion;
    private String mBackup = "";
    private int mIcon;
    /**
     * Starts true and changes only through setResult or convertPref.
     */
    private boolean mResult = true;
    private boolean mBackupAuto;
    private int mBackupInterval;
    private boolean mBackupPhoto;
    private boolean mBackupPhotoAuto;
    private boolean mBackupMovie;
    private boolean mBackupMusic;
    private boolean mBackupOther;
    private boolean mBackupWifi;
    private int mBackupWifiTime;

    private String mBeforeBackup = "";
    private String mAfterBackup = "";
    private String mBeforeSync = "";
    private String mAfterSync = "";

    public abstract String getName();

    public abstract void loadPref(Context context, String device);

    /**
     * Copies every preference value except mVersion, mPref and mXMLPath, which keep their current
     * values; a null String in pref replaces the empty-string default with null.
     */
    protected void convertPref(StorageSettingPreferenceAccessor.StorageSettingPreference pref){
        mIcon = pref.mIcon;
        mUser = pref.mUser;
        mPass = pref.mPass;
        mBackup = pref.mBackupFolder;
        mBackupPhoto = pref.mBackupPhoto;
        mBackupPhotoAuto = pref.mBackupPhotoAuto;
        mBackupMovie = pref.mBackupMovie;
        mBackupMusic = pref.mBackupMusic;
        mBackupOther = pref.mBackupOther;
        mBackupAuto = pref.mBackupAuto;
        mBackupInterval = pref.mBackupInterval;
        mBackupWifi = pref.mBackupWifi;
        mBackupWifiTime = pref.mBackupWifiTime;

        mResult = pref.mResult;

        mBeforeBackup = pref.mBeforeBackup;
        mAfterBackup = pref.mAfterBackup;
        mBeforeSync = pref.mBeforeSync;
        mAfterSync = pref.mAfterSync;
    }

    public void delete(){

        LogUtil.d(getClass().getSimpleName(), "[delete] mPref=" + mPref);
        // The null and existence checks make delete a no-op for an entry without a file or one
        // already deleted; the result of File.delete is discarded.
        if (mPref != null && mPref.exists()) {
            mPref.delete();
        }
    }

    public String getUser() {
        return mUser;
    }

    public String getPass() {
        return mPass;
    }

    public String getBackup() {
        return mBackup;
    }

    public int getIcon() {
        return mIcon;
    }


    public void setUser(String mUser) {
        this.mUser = mUser;
    }

    /**
     * Writes the same field that getPass returns.
     */
    public void setPassword(String mPassword) {
        this.mPass = mPassword;
    }

    public void setVersion(Double version){
        this.mVersion = version;
    }

    public void setBackup(String backup) {
        this.mBackup = backup;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    /**
     * Unboxes mVersion, so this throws NullPointerException until setVersion has stored a non-null
     * value.
     */
    public double getVersion(){
        return mVersion;
    }

    public boolean isResult() {
        return mResult;
    }

    public void setResult(boolean result) {
        this.mResult = result;
    }

}
