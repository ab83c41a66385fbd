/*
 * Reads and writes the stored settings of one NAS entry as a tree of preference groups. loadConfig
 * checks that the file exists, builds a Config and fills it through fromNode from the group that
 * PrefsAccessor.loadPrefFile returns. Config adds the connection fields to the backup and sync
 * fields it inherits from AutoBackupSettingsBuilder. getPrefs flattens all of them into one
 * PrefGroup, with nested groups for the backup and sync folder lists, and fromNode reads the same
 * keys back. The two methods must be kept in step key for key, because a key written under one
 * spelling and read under another is silently lost.
 */
package app.nas2;

import android.content.Context;

import app.prefs.PrefsAccessor;
import app.prefs.PrefsAccessor.PrefEntry;
import app.prefs.PrefsAccessor.PrefGroup;

import folders.BackupFolder;

import autobackup.AutoBackupSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * Stored settings for one NAS entry. The key strings in getPrefs and fromNode are the file format,
 * so renaming a key leaves values already saved under the old name unread.
 */
public final class NasSettings extends AutoBackupSettings {
    /**
     * Returns null instead of throwing when nothing exists at filePath, so callers must check for
     * null. Any key the file lacks keeps the value a new Config starts with, because fromNode
     * passes each field's current value as its fallback.
     */
    public static Config loadConfig(Context context, String filePath) {
        if (!new File(filePath).exists()) {
            return null;
        }
        Config config = new Config(context);
        config.fromNode(PrefsAccessor.loadPrefFile(filePath));
        return config;
    }

    /**
     * A fresh instance starts with empty strings, false flags and icon 0, except that
     * vendorMessageCheck starts true. These starting values are what a loaded file leaves in place
     * for any key it does not contain.
     */
    public static final class Config extends AutoBackupSettingsBuilder {
        public String name = "";
        public String nasName = "";
        public int icon = 0;
        public String iconName = "";
        public String login = "";
        public String password = "";
        public boolean loginFlag = false;
        public boolean passwordFlag = false;
        public boolean autoLoginFlag = false;
        public String shareName = "";
        public boolean dnsCheck = false;
        /**
         * This is the only field here that starts true, so a file without its key leaves it
         * enabled. It is saved under a key that does not match the field name (see getPrefs), and
         * that key string has to stay exactly as written.
         */
        public boolean vendorMessageCheck = true;
        public String dnsName = "";
        public String dnsHost = "";
        public String dnsPort = "";

        public Config(Context context) {
            super(context);
        }

        /**
         * Builds a new tree on each call from the current field values, so later edits to the
         * returned group do not reach this Config. Inherited fields come first, then the
         * connection fields declared in Config.
         */
        @Override
        public final PrefGroup getPrefs() {
            PrefGroup prefNode = new PrefGroup();

            prefNode.putInt("NasNo", this.nasNo);
            prefNode.putString("RegisteredDate", this.registeredDate);
            prefNode.putInt("Index", this.index);
            // Unlike the typed puts around it, this adds a raw PrefEntry with index -1 and the
            // constant 2.0. The xmlVersion field that fromNode fills is never used here, so every
            // save records 2.0 whatever version was loaded.
            prefNode.items.add(new PrefEntry(-1, Double.valueOf(2.0), "xml_version", "string"));
            prefNode.putInt("BackupStatus", this.backupStatus);
            prefNode.putString("Backup", this.backup);
            prefNode.putString("BackupFileId", this.backupFileId);
            prefNode.putString("BackupServiceId", this.backupServiceId);
            prefNode.putString("BackupServiceName", this.backupServiceName);
            prefNode.putString("BackupDeviceId", this.backupDeviceId);
            prefNode.putString("BackupDeviceName", this.backupDeviceName);
            prefNode.putBoolean("backup_photo", this.backupPhoto);
            prefNode.putBoolean("backup_photo_auto", this.backupPhotoAuto);
            prefNode.putBoolean("backup_movie", this.backupMovie);
            prefNode.putBoolean("backup_music", this.backupMusic);
            prefNode.putBoolean("backup_other", this.backupOther);
            prefNode.putBoolean("backup_auto", this.backupAuto);
            prefNode.putInt("backup_interval", this.backupInterval);
            prefNode.putBoolean("backup_wifi", this.backupWifi);
            prefNode.putInt("backup_wifi_time", this.backupWifiTime);

            // The list group is created and saved even when targetBackupFolders is null. The file
            // therefore always holds the list key, and reading it back gives an empty list rather
            // than null.
            PrefGroup folderListNode = new PrefGroup();
            if (this.targetBackupFolders != null) {
                // Each folder becomes its own group under the same key, told apart by the index i;
                // two folders are saved as entries 0 and 1. Only path, name, type and the three
                // IDs are written. The service and device name keys that fromNode asks for are
                // never saved here.
                for (int i = 0; this.targetBackupFolders.size() > i; i++) {
                    PrefGroup folderInfoNode = new PrefGroup();
                    folderInfoNode.putString("TargetBackupFolderPath", this.targetBackupFolders.get(i).path);
                    folderInfoNode.putString("TargetBackupFolderName", this.targetBackupFolders.get(i).name);
                    folderInfoNode.putInt("TargetBackupFolderType", this.targetBackupFolders.get(i).type);
                    folderInfoNode.putString("TargetBackupFolderFileID", this.targetBackupFolders.get(i).fileId);
                    folderInfoNode.putString("TargetBackupFolderServiceID", this.targetBackupFolders.get(i).serviceId);
                    folderInfoNode.putString("TargetBackupFolderDeviceID", this.targetBackupFolders.get(i).deviceId);
                    folderListNode.putGroup(i, "TargetBackupFolderInfo", folderInfoNode);
                }
            }
            // The list goes in at index 0, which is the index fromNode uses to look it up again.
            prefNode.putGroup(0, "TargetBackupFolderList", folderListNode);

            prefNode.putString("Restore", this.restore);
            prefNode.putInt("BackupNetwork", this.backupNetwork);
            prefNode.putString("BackupEssid", this.backupEssid);
            prefNode.putInt("BackupFileSize", this.backupFileSize);
            prefNode.putBoolean("BackupRoming", this.backupRoming);
            prefNode.putBoolean("BackupBattery", this.backupBattery);
            prefNode.putBoolean("BackupMobileRun", this.backupMobileRun);

            prefNode.putInt("SyncStatus", this.syncStatus);
            prefNode.putString("Sync", this.sync);
            prefNode.putInt("sync_direction", this.syncDirection);
            prefNode.putBoolean("sync_auto", this.syncAuto);
            prefNode.putInt("sync_interval", this.syncInterval);
            prefNode.putBoolean("sync_wifi", this.syncWifi);
            prefNode.putInt("sync_wifi_time", this.syncWifiTime);

            // Sync folders use the same layout as backup folders, with "Sync" in place of "Backup"
            // in every key and the same per-entry index scheme.
            PrefGroup syncFolderListNode = new PrefGroup();
            if (this.targetSyncFolders != null) {
                for (int i = 0; this.targetSyncFolders.size() > i; i++) {
                    PrefGroup folderInfoNode = new PrefGroup();
                    folderInfoNode.putString("TargetSyncFolderPath", this.targetSyncFolders.get(i).path);
                    folderInfoNode.putString("TargetSyncFolderName", this.targetSyncFolders.get(i).name);
                    folderInfoNode.putInt("TargetSyncFolderType", this.targetSyncFolders.get(i).type);
                    folderInfoNode.putString("TargetSyncFolderFileID", this.targetSyncFolders.get(i).fileId);
                    folderInfoNode.putString("TargetSyncFolderServiceID", this.targetSyncFolders.get(i).serviceId);
                    folderInfoNode.putString("TargetSyncFolderDeviceID", this.targetSyncFolders.get(i).deviceId);
                    syncFolderListNode.putGroup(i, "TargetSyncFolderInfo", folderInfoNode);
                }
            }
            prefNode.putGroup(0, "TargetSyncFolderList", syncFolderListNode);

            prefNode.putInt("SyncNetwork", this.syncNetwork);
            prefNode.putString("SyncEssid", this.syncEssid);
            prefNode.putInt("SyncFileSize", this.syncFileSize);
            prefNode.putBoolean("SyncRoming", this.syncRoming);
            prefNode.putBoolean("SyncBattery", this.syncBattery);
            prefNode.putBoolean("SyncMobileRun", this.syncMobileRun);

            prefNode.putBoolean("result", this.result);
            prefNode.putString("before_backup", this.beforeBackup);
            prefNode.putString("after_backup", this.afterBackup);
            prefNode.putString("before_sync", this.beforeSync);
            prefNode.putString("after_sync", this.afterSync);
            prefNode.putBoolean("NAS_PREF_TAG_BACKUP_INIT", this.nasPrefTagBackupInit);

            // Connection fields declared in Config are written after all inherited ones.
            prefNode.putString("Name", this.name);
            prefNode.putString("NasName", this.nasName);
            prefNode.putInt("Icon", this.icon);
            prefNode.putString("IconName", this.iconName);
            prefNode.putString("login", this.login);
            prefNode.putString("password", this.password);
            prefNode.putBoolean("login_flg", this.loginFlag);
            prefNode.putBoolean("password_flg", this.passwordFlag);
            prefNode.putBoolean("autologin_flg", this.autoLoginFlag);
            prefNode.putString("Nas_Share_Name", this.shareName);
            prefNode.putBoolean("DnsCheck", this.dnsCheck);
            prefNode.putBoolean("BuffaloMessageCheck", this.vendorMessageCheck);
            prefNode.putString("DnsName", this.dnsName);
            prefNode.putString("DnsHost", this.dnsHost);
            prefNode.putString("DnsPort", this.dnsPort);

            return prefNode;
        }

        /**
         * Every scalar read passes the field's current value as its fallback, so a missing key
         * leaves that field untouched. Calling this on a Config that is already filled therefore
         * merges the stored values in rather than resetting the object. The two folder lists are
         * the exception: they are always replaced.
         */
        public final void fromNode(PrefGroup prefNode) {
            this.nasNo = prefNode.getInt("NasNo", this.nasNo);
            this.registeredDate = prefNode.getString("RegisteredDate", this.registeredDate);
            this.index = prefNode.getInt("Index", this.index);
            // Fills xmlVersion from the file, although getPrefs writes the constant 2.0 and does
            // not read this field.
            this.xmlVersion = prefNode.getDouble("xml_version", this.xmlVersion);
            this.backupStatus = prefNode.getInt("BackupStatus", this.backupStatus);
            this.backup = prefNode.getString("Backup", this.backup);
            this.backupFileId = prefNode.getString("BackupFileId", this.backupFileId);
            this.backupServiceId = prefNode.getString("BackupServiceId", this.backupServiceId);
            this.backupServiceName = prefNode.getString("BackupServiceName", this.backupServiceName);
            this.backupDeviceId = prefNode.getString("BackupDeviceId", this.backupDeviceId);
            this.backupDeviceName = prefNode.getString("BackupDeviceName", this.backupDeviceName);
            this.backupPhoto = prefNode.getBoolean("backup_photo", this.backupPhoto);
            this.backupPhotoAuto = prefNode.getBoolean("backup_photo_auto", this.backupPhotoAuto);
            this.backupMovie = prefNode.getBoolean("backup_movie", this.backupMovie);
            this.backupMusic = prefNode.getBoolean("backup_music", this.backupMusic);
            this.backupOther = prefNode.getBoolean("backup_other", this.backupOther);
            this.backupAuto = prefNode.getBoolean("backup_auto", this.backupAuto);
            this.backupInterval = prefNode.getInt("backup_interval", this.backupInterval);
            this.backupWifi = prefNode.getBoolean("backup_wifi", this.backupWifi);
            this.backupWifiTime = prefNode.getInt("backup_wifi_time", this.backupWifiTime);

            // A new list is built and assigned at the end, so any earlier targetBackupFolders is
            // dropped completely. A file without the list key yields an empty list, because the
            // empty default group has no items to loop over.
            ArrayList<BackupFolder> folders = new ArrayList<>();
            PrefGroup defaultListNode = new PrefGroup();
            PrefGroup folderListNode = prefNode.getGroup(0, "TargetBackupFolderList", defaultListNode);
            // There is one pass per item in the list group, and the i passed to getGroup matches
            // the index getPrefs gave each folder entry.
            for (int i = 0; folderListNode.items.size() > i; i++) {
                // With the fallbacks given here, an entry that lacks a key produces a folder with
                // empty strings and type -1 instead of being skipped, so the list length always
                // equals the number of items.
                PrefGroup folderInfoNode = folderListNode.getGroup(i, "TargetBackupFolderInfo", new PrefGroup());
                String folderPath = folderInfoNode.getString("TargetBackupFolderPath", "");
                String folderName = folderInfoNode.getString("TargetBackupFolderName", "");
                int folderType = folderInfoNode.getInt("TargetBackupFolderType", -1);
                String fileId = folderInfoNode.getString("TargetBackupFolderFileID", "");
                String serviceId = folderInfoNode.getString("TargetBackupFolderServiceID", "");
                // Service and device names are read but not kept.
                folderInfoNode.getString("TargetBackupFolderServiceName", "");
                String deviceId = folderInfoNode.getString("TargetBackupFolderDeviceID", "");
                folderInfoNode.getString("TargetBackupFolderDeviceName", "");
                folders.add(new BackupFolder(folderPath, folderName, folderType, fileId, serviceId, deviceId));
            }
            this.targetBackupFolders = folders;

            this.restore = prefNode.getString("Restore", this.restore);
            this.backupNetwork = prefNode.getInt("BackupNetwork", this.backupNetwork);
            this.backupEssid = prefNode.getString("BackupEssid", this.backupEssid);
            this.backupFileSize = prefNode.getInt("BackupFileSize", this.backupFileSize);
            this.backupRoming = prefNode.getBoolean("BackupRoming", this.backupRoming);
            this.backupBattery = prefNode.getBoolean("BackupBattery", this.backupBattery);
            this.backupMobileRun = prefNode.getBoolean("BackupMobileRun", this.backupMobileRun);

            this.syncStatus = prefNode.getInt("SyncStatus", this.syncStatus);
            this.sync = prefNode.getString("Sync", this.sync);
            this.syncDirection = prefNode.getInt("sync_direction", this.syncDirection);
            this.syncAuto = prefNode.getBoolean("sync_auto", this.syncAuto);
            this.syncInterval = prefNode.getInt("sync_interval", this.syncInterval);
            this.syncWifi = prefNode.getBoolean("sync_wifi", this.syncWifi);
            this.syncWifiTime = prefNode.getInt("sync_wifi_time", this.syncWifiTime);

            // The sync folder list is rebuilt the same way and likewise replaces the previous
            // targetSyncFolders completely.
            ArrayList<BackupFolder> syncFolders = new ArrayList<>();
            PrefGroup defaultSyncListNode = new PrefGroup();
            PrefGroup syncFolderListNode = prefNode.getGroup(0, "TargetSyncFolderList", defaultSyncListNode);
            for (int i = 0; syncFolderListNode.items.size() > i; i++) {
                PrefGroup folderInfoNode = syncFolderListNode.getGroup(i, "TargetSyncFolderInfo", new PrefGroup());
                String folderPath = folderInfoNode.getString("TargetSyncFolderPath", "");
                String folderName = folderInfoNode.getString("TargetSyncFolderName", "");
                int folderType = folderInfoNode.getInt("TargetSyncFolderType", -1);
                String fileId = folderInfoNode.getString("TargetSyncFolderFileID", "");
                String serviceId = folderInfoNode.getString("TargetSyncFolderServiceID", "");
                folderInfoNode.getString("TargetSyncFolderServiceName", "");
                String deviceId = folderInfoNode.getString("TargetSyncFolderDeviceID", "");
                folderInfoNode.getString("TargetSyncFolderDeviceName", "");
                syncFolders.add(new BackupFolder(folderPath, folderName, folderType, fileId, serviceId, deviceId));
            }
            this.targetSyncFolders = syncFolders;

            this.syncNetwork = prefNode.getInt("SyncNetwork", this.syncNetwork);
            this.syncEssid = prefNode.getString("SyncEssid", this.syncEssid);
            this.syncFileSize = prefNode.getInt("SyncFileSize", this.syncFileSize);
            this.syncRoming = prefNode.getBoolean("SyncRoming", this.syncRoming);
            this.syncBattery = prefNode.getBoolean("SyncBattery", this.syncBattery);
            this.syncMobileRun = prefNode.getBoolean("SyncMobileRun", this.syncMobileRun);

            this.result = prefNode.getBoolean("result", this.result);
            this.beforeBackup = prefNode.getString("before_backup", this.beforeBackup);
            this.afterBackup = prefNode.getString("after_backup", this.afterBackup);
            this.beforeSync = prefNode.getString("before_sync", this.beforeSync);
            this.afterSync = prefNode.getString("after_sync", this.afterSync);
            this.nasPrefTagBackupInit = prefNode.getBoolean("NAS_PREF_TAG_BACKUP_INIT", this.nasPrefTagBackupInit);

            // These connection fields are read under the same keys that getPrefs writes them with,
            // and they fall back to the starting values set in Config.
            this.name = prefNode.getString("Name", this.name);
            this.nasName = prefNode.getString("NasName", this.nasName);
            this.icon = prefNode.getInt("Icon", this.icon);
            this.iconName = prefNode.getString("IconName", this.iconName);
            this.login = prefNode.getString("login", this.login);
            this.password = prefNode.getString("password", this.password);
            this.loginFlag = prefNode.getBoolean("login_flg", this.loginFlag);
            this.passwordFlag = prefNode.getBoolean("password_flg", this.passwordFlag);
            this.autoLoginFlag = prefNode.getBoolean("autologin_flg", this.autoLoginFlag);
            this.shareName = prefNode.getString("Nas_Share_Name", this.shareName);
            this.dnsCheck = prefNode.getBoolean("DnsCheck", this.dnsCheck);
            this.vendorMessageCheck = prefNode.getBoolean("BuffaloMessageCheck", this.vendorMessageCheck);
            this.dnsName = prefNode.getString("DnsName", this.dnsName);
            this.dnsHost = prefNode.getString("DnsHost", this.dnsHost);
            this.dnsPort = prefNode.getString("DnsPort", this.dnsPort);
        }
    }
}
