/*
 * Holds the per-storage settings for backup, sync and restore jobs and converts them to and from a
 * keyed Preference tree. The abstract StorageCommonPreference starts from defaults, some drawn
 * from app resources. toPreference copies the persisted fields into a fresh Preference under fixed
 * tag keys. fromPreference reads them back with each field's current value as the fallback, so a
 * freshly built object fills in any key the stored tree lacks. The two target-folder lists sit one
 * level deeper, as indexed entries inside a list node. loadPrefFile picks the loader for a storage
 * type and hands back a populated instance, or null.
 */
package jp.co.belviren.WebAccess.Storage.accessor;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.DefinePreferenceAccessor;
import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor.Preference;
import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderInfo;
import jp.co.belviren.WebAccess.Storage.accessor.nas.NasPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.Storage;

/**
 * Static container with no instance state: it adds the shared settings type for storage back ends
 * and a dispatcher that loads that type by storage kind.
 */
public class StorageCommonPreferenceAccessor extends DefinePreferenceAccessor {

    /**
     * Concrete storage kinds subclass this, since the constructor is protected. Callers read and
     * write the public fields directly, and toPreference and fromPreference are the only path
     * between them and the stored form. A new field therefore needs a tag, a default, a put and a
     * get to survive a save and reload.
     */
    public static abstract class StorageCommonPreference implements TransDefinePreference {
        /**
         * Neither written by toPreference nor read by fromPreference; it starts null and any value
         * comes from code outside this class.
         */
        public File mFile;
        public int mNasNo;
        public String mRegisteredDate;
        /**
         * Set only by fromPreference from the stored xml_version key, so after a reload it holds
         * the version the data was saved with, or -1 if that key was absent.
         */
        public double mVersion;
        public int mIndex;
        public int mBackupStatus;
        public int mBackupInterval;
        public boolean mBackupWifi;
        public int mBackupWifiTime;
        public String mBackupFolder;
        public String mBackupFolderFileId;
        public String mBackupFolderServiceId;
        public String mBackupFolderServiceName;
        public String mBackupFolderDeviceId;
        public String mBackupFolderDeviceName;
        /**
         * fromPreference replaces this with a new list rather than merging into it, so references
         * taken before a reload keep the old contents.
         */
        public ArrayList<FolderInfo> mBackupTargetFolderList;
        public String mRestoreFolder;
        public int mBackupNetwork;
        public String mBackupEssid;
        public int mBackupFileSize;
        public boolean mBackupRoming;
        public boolean mBackupPowerConnectOnly;
        public boolean mBackupMobileRun;
        public boolean mBackupPhoto;
        public boolean mBackupPhotoAuto;
        public boolean mBackupMovie;
        public boolean mBackupMusic;
        public boolean mBackupOther;
        public boolean mBackupAuto;
        public int mSyncStatus;
        public int mSyncInterval;
        public boolean mSyncWifi;
        public int mSyncWifiTime;
        public String mSyncFolder;
        public int mSyncDirection;
        /**
         * Kept apart from mBackupTargetFolderList in storage by its own family of sync keys.
         */
        public ArrayList<FolderInfo> mSyncTargetFolderList;
        public int mSyncNetwork;
        public String mSyncEssid;
        public int mSyncFileSize;
        public boolean mSyncRoming;
        public boolean mSyncPowerConnectOnly;
        public boolean mSyncMobileRun;
        public boolean mSyncAuto;
        /**
         * Defaults to true and is persisted under the "result" key like the other flags.
         */
        public boolean mResult;
        public String mBeforeBackup;
        public String mAfterBackup;
        public String mBeforeSync;
        public String mAfterSync;
        public boolean mBackupInitFlag;
        
        /**
         * These strings are the keys of the stored data. Changing any of them makes previously
         * saved values unreadable, and fromPreference then silently keeps the defaults. Key styles
         * are mixed, for example "BackupStatus" beside "backup_interval", so copy them exactly.
         */
        private static final String NAS_PREF_TAG_NAS_NO = "NasNo";
        private static final String NAS_PREF_TAG_NAS_REGISTERED_DATE = "RegisteredDate";
        private static final String NAS_PREF_TAG_INDEX = "Index";
        private static final String NAS_PREF_TAG_XML_VERSION = "xml_version";
        private static final String NAS_PREF_TAG_BACKUP_STATUS = "BackupStatus";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER = "Backup";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_FILEID = "BackupFileId";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_SERVICEID = "BackupServiceId";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_SERVICENAME = "BackupServiceName";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_DEVICEID = "BackupDeviceId";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_DEVICENAME = "BackupDeviceName";
        private static final String NAS_PREF_TAG_BACKUP_INTERVAL = "backup_interval";
        private static final String NAS_PREF_TAG_BACKUP_NETWORK = "BackupNetwork";
        private static final String NAS_PREF_TAG_BACKUP_ESSID = "BackupEssid";
        private static final String NAS_PREF_TAG_BACKUP_FILE_SIZE = "BackupFileSize";
        private static final String NAS_PREF_TAG_BACKUP_MOBILE_RUN = "BackupMobileRun";
        private static final String NAS_PREF_TAG_BACKUP_ROMING = "BackupRoming";
        /**
         * Stores mBackupPowerConnectOnly; key and field names differ here, as they do with
         * SyncBattery for mSyncPowerConnectOnly.
         */
        private static final String NAS_PREF_TAG_BACKUP_BATTERY = "BackupBattery";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_LIST = "TargetBackupFolderList";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_INFO = "TargetBackupFolderInfo";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_NAME = "TargetBackupFolderName";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_PATH = "TargetBackupFolderPath";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_TYPE = "TargetBackupFolderType";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_FILEID = "TargetBackupFolderFileID";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_SERVICEID = "TargetBackupFolderServiceID";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_SERVICENAME = "TargetBackupFolderServiceName";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_DEVICEID = "TargetBackupFolderDeviceID";
        private static final String NAS_PREF_TAG_BACKUP_TARGET_FOLDER_DEVICENAME = "TargetBackupFolderDeviceName";
        
        private static final String NAS_PREF_TAG_BACKUP_PHOTO = "backup_photo";
        private static final String NAS_PREF_TAG_BACKUP_PHOTO_AUTO = "backup_photo_auto";
        private static final String NAS_PREF_TAG_BACKUP_MOVIE = "backup_movie";
        private static final String NAS_PREF_TAG_BACKUP_MUSIC = "backup_music";
        private static final String NAS_PREF_TAG_BACKUP_OTHER = "backup_other";
        private static final String NAS_PREF_TAG_BACKUP_AUTO = "backup_auto";
        private static final String NAS_PREF_TAG_BACKUP_WIFI = "backup_wifi";
        private static final String NAS_PREF_TAG_BACKUP_WIFI_TIME = "backup_wifi_time";

        private static final String NAS_PREF_TAG_RESTORE_FOLDER = "Restore";

        private static final String NAS_PREF_TAG_SYNC_STATUS = "SyncStatus";
        private static final String NAS_PREF_TAG_SYNC_FOLDER = "Sync";
        private static final String NAS_PREF_TAG_SYNC_DIRECTION = "sync_direction";
        private static final String NAS_PREF_TAG_SYNC_INTERVAL = "sync_interval";
        private static final String NAS_PREF_TAG_SYNC_WIFI = "sync_wifi";
        private static final String NAS_PREF_TAG_SYNC_WIFI_TIME = "sync_wifi_time";
        private static final String NAS_PREF_TAG_SYNC_NETWORK = "SyncNetwork";
        private static final String NAS_PREF_TAG_SYNC_ESSID = "SyncEssid";
        private static final String NAS_PREF_TAG_SYNC_FILE_SIZE = "SyncFileSize";
        private static final String NAS_PREF_TAG_SYNC_ROMING = "SyncRoming";
        private static final String NAS_PREF_TAG_SYNC_BATTERY = "SyncBattery";
        private static final String NAS_PREF_TAG_SYNC_MOBILE_RUN = "SyncMobileRun";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_LIST = "TargetSyncFolderList";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_INFO = "TargetSyncFolderInfo";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_NAME = "TargetSyncFolderName";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_PATH = "TargetSyncFolderPath";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_TYPE = "TargetSyncFolderType";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_FILEID = "TargetSyncFolderFileID";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_SERVICEID = "TargetSyncFolderServiceID";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_SERVICENAME = "TargetSyncFolderServiceName";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_DEVICEID = "TargetSyncFolderDeviceID";
        private static final String NAS_PREF_TAG_SYNC_TARGET_FOLDER_DEVICENAME = "TargetSyncFolderDeviceName";
        private static final String NAS_PREF_TAG_SYNC_AUTO = "sync_auto";

        private static final String NAS_PREF_TAG_RESULT = "result";
        private static final String NAS_PREF_TAG_BEFORE_BACKUP = "before_backup";
        private static final String NAS_PREF_TAG_AFTER_BACKUP = "after_backup";
        private static final String NAS_PREF_TAG_BEFORE_SYNC = "before_sync";
        private static final String NAS_PREF_TAG_AFTER_SYNC = "after_sync";
        /**
         * Unlike the other keys, this key's text is the same as the constant's own name.
         */
        private static final String NAS_PREF_TAG_BACKUP_INIT = "NAS_PREF_TAG_BACKUP_INIT";

        /**
         * Version stamp that toPreference writes into every saved tree.
         */
        private static final double XML_VERSION_NUMBER = 2.0;

        /**
         * Sets every field's default before any load, which matters because fromPreference uses
         * each current value as the fallback for a missing key. The context is used only to read
         * resource arrays and is not kept.
         */
        protected StorageCommonPreference(Context context) {
            mFile = null;
            mNasNo = -1;
            mRegisteredDate = "";
            mVersion = -1;
            mIndex = -1;
            mBackupStatus = 0;
            mBackupFolder = "";
            mBackupFolderFileId = "";
            mBackupFolderServiceId = "";
            mBackupFolderServiceName = "";
            mBackupFolderDeviceId = "";
            mBackupFolderDeviceName= "";
            mBackupPhoto = false;
            mBackupPhotoAuto = false;
            mBackupMovie = false;
            mBackupMusic = false;
            mBackupOther = true;
            mBackupAuto = false;
            // Takes the entry at index 8 of the backup-time value array and parses it as an
            // integer. That array needs at least nine entries and that entry must be a decimal
            // integer string, otherwise construction throws ArrayIndexOutOfBoundsException or
            // NumberFormatException.
            mBackupInterval = Integer.valueOf(context.getResources().getStringArray(R.array.pref_backup_time_value)[8]);
            mBackupWifi = false;
            // Index 3 of the Wi-Fi time array; mSyncWifiTime below reads the same entry, so both
            // start equal.
            mBackupWifiTime = Integer.valueOf(context.getResources().getStringArray(R.array.pref_wifi_time_value)[3]);
            mBackupTargetFolderList = new ArrayList<FolderInfo>();
            mRestoreFolder = "";
            // Backup and sync both default their network setting to 2; the code that reads these
            // fields decides what the value means.
            mBackupNetwork = 2;
            mBackupEssid = "";
            mBackupFileSize = 0;
            mBackupRoming = false;
            mBackupPowerConnectOnly = false;
            mBackupMobileRun = false;
            mSyncStatus = 0;
            mSyncFolder = "";
            mSyncDirection = 0;
            mSyncAuto = false;
            // Reads the sync-time array at index 8, mirroring mBackupInterval but from a separate
            // resource.
            mSyncInterval = Integer.valueOf(context.getResources().getStringArray(R.array.pref_sync_time_value)[8]);
            mSyncWifi = false;
            mSyncWifiTime = Integer.valueOf(context.getResources().getStringArray(R.array.pref_wifi_time_value)[3]);
            mSyncTargetFolderList = new ArrayList<FolderInfo>();
            mSyncNetwork = 2;
            mSyncEssid = "";
            mSyncFileSize = 0;
            mSyncRoming = false;
            mSyncPowerConnectOnly = false;
            mSyncMobileRun = false;
            mResult = true;
            mBeforeBackup = "";
            mAfterBackup = "";
            mBeforeSync = "";
            mAfterSync = "";
            // A new object starts with this flag set until a stored NAS_PREF_TAG_BACKUP_INIT value
            // overrides it.
            mBackupInitFlag = true;
        }

        /**
         * Builds a new Preference on every call, so the result is a snapshot that later field
         * changes do not reach. Scalar fields go in as flat key/value pairs. Each target-folder
         * list becomes a child Preference holding one indexed entry per folder, stored at index 0
         * under its list key. mFile and mVersion are not written.
         */
        @Override
        public Preference toPreference() {
            Preference pref = new Preference();
            pref.put(NAS_PREF_TAG_NAS_NO, mNasNo);
            pref.put(NAS_PREF_TAG_NAS_REGISTERED_DATE, mRegisteredDate);
            pref.put(NAS_PREF_TAG_INDEX, mIndex);
            // Always the constant 2.0, not mVersion, so saving data that was read with another
            // version stamps it 2.0.
            pref.put(NAS_PREF_TAG_XML_VERSION, XML_VERSION_NUMBER);
            pref.put(NAS_PREF_TAG_BACKUP_STATUS, mBackupStatus);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER, mBackupFolder);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_FILEID, mBackupFolderFileId);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_SERVICEID, mBackupFolderServiceId);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_SERVICENAME, mBackupFolderServiceName);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_DEVICEID, mBackupFolderDeviceId);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_DEVICENAME, mBackupFolderDeviceName);
            pref.put(NAS_PREF_TAG_BACKUP_PHOTO, mBackupPhoto);
            pref.put(NAS_PREF_TAG_BACKUP_PHOTO_AUTO, mBackupPhotoAuto);
            pref.put(NAS_PREF_TAG_BACKUP_MOVIE, mBackupMovie);
            pref.put(NAS_PREF_TAG_BACKUP_MUSIC, mBackupMusic);
            pref.put(NAS_PREF_TAG_BACKUP_OTHER, mBackupOther);
            pref.put(NAS_PREF_TAG_BACKUP_AUTO, mBackupAuto);
            pref.put(NAS_PREF_TAG_BACKUP_INTERVAL, mBackupInterval);
            pref.put(NAS_PREF_TAG_BACKUP_WIFI, mBackupWifi);
            pref.put(NAS_PREF_TAG_BACKUP_WIFI_TIME, mBackupWifiTime);
            // TargetFolder
            Preference targetList = new Preference();
            // A null list is treated as empty: the loop is skipped, but the empty child node is
            // still written below, so the saved tree always has the list key.
            if(mBackupTargetFolderList != null) {
                // Each entry records path, name, folder type, file id, service id and device id,
                // in list order from index 0.
                for(int i = 0; mBackupTargetFolderList.size() > i; i++) {
                    Preference targetInfo = new Preference();
                    targetInfo.put(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_PATH, mBackupTargetFolderList.get(i).getPath());
                    targetInfo.put(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_NAME, mBackupTargetFolderList.get(i).getName());
                    targetInfo.put(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_TYPE, mBackupTargetFolderList.get(i).getFolderType());
                    targetInfo.put(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_FILEID, mBackupTargetFolderList.get(i).getFileId());
                    targetInfo.put(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_SERVICEID, mBackupTargetFolderList.get(i).getServiceId());
                    targetInfo.put(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_DEVICEID, mBackupTargetFolderList.get(i).getDeviceId());
                    // All entries share the TargetBackupFolderInfo key and are told apart by index
                    // i, so a three-folder list yields entries 0, 1 and 2.
                    targetList.put(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_INFO, targetInfo, i);
                }
            }
            // The whole child node goes in at index 0 of the list key, the same index
            // fromPreference reads it from.
            pref.put(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_LIST, targetList, 0);
            pref.put(NAS_PREF_TAG_RESTORE_FOLDER, mRestoreFolder);
            pref.put(NAS_PREF_TAG_BACKUP_NETWORK, mBackupNetwork);
            pref.put(NAS_PREF_TAG_BACKUP_ESSID, mBackupEssid);
            pref.put(NAS_PREF_TAG_BACKUP_FILE_SIZE, mBackupFileSize);
            pref.put(NAS_PREF_TAG_BACKUP_ROMING, mBackupRoming);
            pref.put(NAS_PREF_TAG_BACKUP_BATTERY, mBackupPowerConnectOnly);
            pref.put(NAS_PREF_TAG_BACKUP_MOBILE_RUN, mBackupMobileRun);

            pref.put(NAS_PREF_TAG_SYNC_STATUS, mSyncStatus);
            pref.put(NAS_PREF_TAG_SYNC_FOLDER, mSyncFolder);
            pref.put(NAS_PREF_TAG_SYNC_DIRECTION, mSyncDirection);
            pref.put(NAS_PREF_TAG_SYNC_AUTO, mSyncAuto);
            pref.put(NAS_PREF_TAG_SYNC_INTERVAL, mSyncInterval);
            pref.put(NAS_PREF_TAG_SYNC_WIFI, mSyncWifi);
            pref.put(NAS_PREF_TAG_SYNC_WIFI_TIME, mSyncWifiTime);
            // TargetFolder
            Preference syncTargetList = new Preference();
            // Same layout as the backup list, but with the sync key family so both lists can share
            // one tree.
            if(mSyncTargetFolderList != null) {
                for(int i = 0; mSyncTargetFolderList.size() > i; i++) {
                    Preference targetInfo = new Preference();
                    targetInfo.put(NAS_PREF_TAG_SYNC_TARGET_FOLDER_PATH, mSyncTargetFolderList.get(i).getPath());
                    targetInfo.put(NAS_PREF_TAG_SYNC_TARGET_FOLDER_NAME, mSyncTargetFolderList.get(i).getName());
                    targetInfo.put(NAS_PREF_TAG_SYNC_TARGET_FOLDER_TYPE, mSyncTargetFolderList.get(i).getFolderType());
                    targetInfo.put(NAS_PREF_TAG_SYNC_TARGET_FOLDER_FILEID, mSyncTargetFolderList.get(i).getFileId());
                    targetInfo.put(NAS_PREF_TAG_SYNC_TARGET_FOLDER_SERVICEID, mSyncTargetFolderList.get(i).getServiceId());
                    targetInfo.put(NAS_PREF_TAG_SYNC_TARGET_FOLDER_DEVICEID, mSyncTargetFolderList.get(i).getDeviceId());
                    syncTargetList.put(NAS_PREF_TAG_SYNC_TARGET_FOLDER_INFO, targetInfo, i);
                }
            }
            pref.put(NAS_PREF_TAG_SYNC_TARGET_FOLDER_LIST, syncTargetList, 0);
            pref.put(NAS_PREF_TAG_SYNC_NETWORK, mSyncNetwork);
            pref.put(NAS_PREF_TAG_SYNC_ESSID, mSyncEssid);
            pref.put(NAS_PREF_TAG_SYNC_FILE_SIZE, mSyncFileSize);
            pref.put(NAS_PREF_TAG_SYNC_ROMING, mSyncRoming);
            pref.put(NAS_PREF_TAG_SYNC_BATTERY, mSyncPowerConnectOnly);
            pref.put(NAS_PREF_TAG_SYNC_MOBILE_RUN, mSyncMobileRun);
            
            // The before/after strings for backup and sync are stored as given; an empty string is
            // their default.
            pref.put(NAS_PREF_TAG_RESULT, mResult);
            pref.put(NAS_PREF_TAG_BEFORE_BACKUP, mBeforeBackup);
            pref.put(NAS_PREF_TAG_AFTER_BACKUP, mAfterBackup);
            pref.put(NAS_PREF_TAG_BEFORE_SYNC, mBeforeSync);
            pref.put(NAS_PREF_TAG_AFTER_SYNC, mAfterSync);
            pref.put(NAS_PREF_TAG_BACKUP_INIT, mBackupInitFlag);

            return pref;
        }

        /**
         * Overwrites this object's fields from entryRoot, passing each field's current value as
         * the default. A missing key therefore keeps the constructor default, or whatever the
         * caller set before, instead of resetting it. For example, a tree saved without
         * sync_wifi_time leaves mSyncWifiTime at its resource-derived start value. Both
         * target-folder lists are rebuilt from scratch.
         */
        @Override
        public void fromPreference(Preference entryRoot) {
            mNasNo = entryRoot.get(NAS_PREF_TAG_NAS_NO, mNasNo);
            mRegisteredDate = entryRoot.get(NAS_PREF_TAG_NAS_REGISTERED_DATE, mRegisteredDate);
            mIndex = entryRoot.get(NAS_PREF_TAG_INDEX, mIndex);
            // The only place mVersion is assigned; nothing in this class compares it with
            // XML_VERSION_NUMBER.
            mVersion = entryRoot.get(NAS_PREF_TAG_XML_VERSION, mVersion);
            mBackupStatus = entryRoot.get(NAS_PREF_TAG_BACKUP_STATUS, mBackupStatus);
            mBackupFolder = entryRoot.get(NAS_PREF_TAG_BACKUP_FOLDER, mBackupFolder);
            mBackupFolderFileId = entryRoot.get(NAS_PREF_TAG_BACKUP_FOLDER_FILEID, mBackupFolderFileId);
            mBackupFolderServiceId = entryRoot.get(NAS_PREF_TAG_BACKUP_FOLDER_SERVICEID, mBackupFolderServiceId);
            mBackupFolderServiceName = entryRoot.get(NAS_PREF_TAG_BACKUP_FOLDER_SERVICENAME, mBackupFolderServiceName);
            mBackupFolderDeviceId = entryRoot.get(NAS_PREF_TAG_BACKUP_FOLDER_DEVICEID, mBackupFolderDeviceId);
            mBackupFolderDeviceName = entryRoot.get(NAS_PREF_TAG_BACKUP_FOLDER_DEVICENAME, mBackupFolderDeviceName);
            mBackupPhoto = entryRoot.get(NAS_PREF_TAG_BACKUP_PHOTO, mBackupPhoto);
            mBackupPhotoAuto = entryRoot.get(NAS_PREF_TAG_BACKUP_PHOTO_AUTO, mBackupPhotoAuto);
            mBackupMovie = entryRoot.get(NAS_PREF_TAG_BACKUP_MOVIE, mBackupMovie);
            mBackupMusic = entryRoot.get(NAS_PREF_TAG_BACKUP_MUSIC, mBackupMusic);
            mBackupOther = entryRoot.get(NAS_PREF_TAG_BACKUP_OTHER, mBackupOther);
            mBackupAuto = entryRoot.get(NAS_PREF_TAG_BACKUP_AUTO, mBackupAuto);
            mBackupInterval = entryRoot.get(NAS_PREF_TAG_BACKUP_INTERVAL, mBackupInterval);
            mBackupWifi = entryRoot.get(NAS_PREF_TAG_BACKUP_WIFI, mBackupWifi);
            mBackupWifiTime = entryRoot.get(NAS_PREF_TAG_BACKUP_WIFI_TIME, mBackupWifiTime);
            // TargetFolder
            ArrayList<FolderInfo> targetList = new ArrayList<FolderInfo>();
            // Fetches the child node stored at index 0, with a fresh empty Preference as the
            // fallback for a tree that lacks this key.
            Preference targetRoot = entryRoot.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_LIST, 0, new Preference());
            // The loop bound is the size of the child's items collection, and index i is looked up
            // as the i-th TargetBackupFolderInfo entry, matching how toPreference numbered them
            // from 0.
            for(int i = 0; targetRoot.items.size() > i; i++) {
                // An empty Preference is the fallback for a missing index, in which case each
                // value below takes its literal default: empty strings and type -1.
                Preference targetInfo = targetRoot.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_INFO, i, new Preference());
                String path = targetInfo.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_PATH, "");
                String name = targetInfo.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_NAME, "");
                int type = targetInfo.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_TYPE, -1);
                String fileId = targetInfo.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_FILEID, "");
                String serviceId = targetInfo.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_SERVICEID, "");
                // Service and device names default to "" when an entry does not carry them.
                String serviceName = targetInfo.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_SERVICENAME, "");
                String deviceId = targetInfo.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_DEVICEID, "");
                String deviceName = targetInfo.get(NAS_PREF_TAG_BACKUP_TARGET_FOLDER_DEVICENAME, "");
                // FolderInfo takes the eight values in this order: path, name, type, file id,
                // service id, service name, device id, device name.
                FolderInfo folderInfo = new FolderInfo(path, name, type, fileId, serviceId, serviceName, deviceId, deviceName);
                targetList.add(folderInfo);
            }
            // Assigned only after the loop finishes, so this method never leaves the field
            // half-filled, and the previous list is dropped rather than extended.
            mBackupTargetFolderList = targetList;
            mRestoreFolder = entryRoot.get(NAS_PREF_TAG_RESTORE_FOLDER, mRestoreFolder);
            mBackupNetwork = entryRoot.get(NAS_PREF_TAG_BACKUP_NETWORK, mBackupNetwork);
            mBackupEssid = entryRoot.get(NAS_PREF_TAG_BACKUP_ESSID, mBackupEssid);
            mBackupFileSize = entryRoot.get(NAS_PREF_TAG_BACKUP_FILE_SIZE, mBackupFileSize);
            mBackupRoming = entryRoot.get(NAS_PREF_TAG_BACKUP_ROMING, mBackupRoming);
            // Read from the BackupBattery key, which toPreference writes from this same field.
            mBackupPowerConnectOnly = entryRoot.get(NAS_PREF_TAG_BACKUP_BATTERY, mBackupPowerConnectOnly);
            mBackupMobileRun = entryRoot.get(NAS_PREF_TAG_BACKUP_MOBILE_RUN, mBackupMobileRun);

            mSyncStatus = entryRoot.get(NAS_PREF_TAG_SYNC_STATUS, mSyncStatus);
            mSyncFolder = entryRoot.get(NAS_PREF_TAG_SYNC_FOLDER, mSyncFolder);
            mSyncDirection = entryRoot.get(NAS_PREF_TAG_SYNC_DIRECTION, mSyncDirection);
            mSyncAuto = entryRoot.get(NAS_PREF_TAG_SYNC_AUTO, mSyncAuto);
            mSyncInterval = entryRoot.get(NAS_PREF_TAG_SYNC_INTERVAL, mSyncInterval);
            mSyncWifi = entryRoot.get(NAS_PREF_TAG_SYNC_WIFI, mSyncWifi);
            mSyncWifiTime = entryRoot.get(NAS_PREF_TAG_SYNC_WIFI_TIME, mSyncWifiTime);
            // TargetFolder
            ArrayList<FolderInfo> syncTargetList = new ArrayList<FolderInfo>();
            // Decoded the same way as the backup list, with the sync keys and the same empty
            // fallback node.
            Preference syncTargetRoot = entryRoot.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_LIST, 0, new Preference());
            for(int i = 0; syncTargetRoot.items.size() > i; i++) {
                Preference targetInfo = syncTargetRoot.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_INFO, i, new Preference());
                String path = targetInfo.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_PATH, "");
                String name = targetInfo.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_NAME, "");
                int type = targetInfo.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_TYPE, -1);
                String fileId = targetInfo.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_FILEID, "");
                String serviceId = targetInfo.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_SERVICEID, "");
                String serviceName = targetInfo.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_SERVICENAME, "");
                String deviceId = targetInfo.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_DEVICEID, "");
                String deviceName = targetInfo.get(NAS_PREF_TAG_SYNC_TARGET_FOLDER_DEVICENAME, "");
                FolderInfo folderInfo = new FolderInfo(path, name, type, fileId, serviceId, serviceName, deviceId, deviceName);
                syncTargetList.add(folderInfo);
            }
            // Replaces the previous sync list entirely, as with the backup list above.
            mSyncTargetFolderList = syncTargetList;
            mSyncNetwork = entryRoot.get(NAS_PREF_TAG_SYNC_NETWORK, mSyncNetwork);
            mSyncEssid = entryRoot.get(NAS_PREF_TAG_SYNC_ESSID, mSyncEssid);
            mSyncFileSize = entryRoot.get(NAS_PREF_TAG_SYNC_FILE_SIZE, mSyncFileSize);
            mSyncRoming = entryRoot.get(NAS_PREF_TAG_SYNC_ROMING, mSyncRoming);
            mSyncPowerConnectOnly = entryRoot.get(NAS_PREF_TAG_SYNC_BATTERY, mSyncPowerConnectOnly);
            mSyncMobileRun = entryRoot.get(NAS_PREF_TAG_SYNC_MOBILE_RUN, mSyncMobileRun);
            
            mResult = entryRoot.get(NAS_PREF_TAG_RESULT, mResult);
            mBeforeBackup = entryRoot.get(NAS_PREF_TAG_BEFORE_BACKUP, mBeforeBackup);
            mAfterBackup = entryRoot.get(NAS_PREF_TAG_AFTER_BACKUP, mAfterBackup);
            mBeforeSync = entryRoot.get(NAS_PREF_TAG_BEFORE_SYNC, mBeforeSync);
            mAfterSync = entryRoot.get(NAS_PREF_TAG_AFTER_SYNC, mAfterSync);
            // A stored false overrides the constructor's true; without the key, the flag keeps its
            // value from before this call.
            mBackupInitFlag = entryRoot.get(NAS_PREF_TAG_BACKUP_INIT, mBackupInitFlag);
        }
    }

    /**
     * Dispatches on storageType to a type-specific loader, passing storageUUID through unchanged.
     * Only NAS has a case, so every other type returns null and callers must check the result. A
     * null storageType makes the enum switch throw NullPointerException.
     */
    public static StorageCommonPreference loadPrefFile(Context context, final String storageUUID, Storage.StorageType storageType) {
        StorageCommonPreference mPref = null;
        switch (storageType) {
            case NAS:
                mPref = NasPreferenceAccessor.loadPrefFile(context, storageUUID);
                break;
        }
        // Whatever the NAS loader returned, including null, is passed through as is.
        return mPref;
    }

}
