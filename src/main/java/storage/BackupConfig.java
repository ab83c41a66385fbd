package storage;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import folders.BackupFolder;

/**
 * The settings every registered storage keeps besides its connection data: where its preference
 * file is, its number and place in the list, and its backup and sync settings. A subclass fills
 * these from the preference file and writes them back (Nas.loadPref / Nas.save).
 */
public abstract class BackupConfig implements BackupTarget {

    /**
     * The backup folder on the storage. Static, so one value is shared by all storages: loading
     * any storage or choosing a folder sets it for all of them.
     */
    public static String backupPath = "";

    /*========== all storages =========================================*/
    public File file;
    /** Path of the preference file. */
    public String fileName = "";
    public int id = 0;
    /** Registration date. */
    public String timestamp = "";
    /** -1 marks "not loaded yet" for the version and the list index. */
    public double version = -1;
    public int index = -1;

    /*========== backup =========================================*/
    /** 0 no backup, 1 backup allowed (waiting), 2 the storage that backs up. */
    public int backupState = 0;
    public String folderFileId = "";
    public String serviceId = "";
    public String serviceName = "";
    public String deviceKey = "";
    public String deviceName = "";
    public boolean photoBackup;
    /** Back up a photo as soon as it is taken. */
    public boolean photoAutoBackup;
    public boolean movieBackup;
    public boolean musicBackup;
    /** Back up the chosen phone folders (sourceFolders). */
    public boolean folderBackup;
    /** Back up at intervals of intervalValue minutes. */
    public boolean intervalEnabled;
    public int intervalValue;
    /** Back up when a Wi-Fi connection comes up, wifiTimeValue seconds later. */
    public boolean wifiTimeEnabled;
    public int wifiTimeValue;
    public ArrayList<BackupFolder> sourceFolders = new ArrayList<>();
    public String restore = "";
    /** Network the backup may run on; 2 is the default. */
    public int networkType = 2;
    public String wifiSsid = "";
    /** Size limit of one file in MB, 0 for none. */
    public int maxFileSizeMb = 0;
    public boolean allowRoaming = false;
    /** Run only while the phone is charging. */
    public boolean battery = false;
    public boolean mobileRun = false;

    /*========== sync =========================================*/
    public int syncMode = 0;
    public String syncFolder = "";
    public int syncDirection;
    public boolean autoSyncEnabled;
    public int syncIntervalMinutes;
    public boolean syncOnWifi;
    public int syncDelaySeconds;
    public ArrayList<BackupFolder> syncFolders = new ArrayList<>();
    public int syncNetworkType = 2;
    public String syncSsid = "";
    public int syncMaxFileSizeMb = 0;
    public boolean syncAllowRoaming = false;
    public boolean syncBattery = false;
    public boolean syncMobileRun;

    /*========== results =========================================*/
    public boolean lastResult = true;
    public String lastRunTime = "";
    public String nextBackupText = "";
    public String lastSyncTime = "";
    public String nextRun = "";
    /** Set when the backup settings were made and no backup has run since. */
    public boolean needsSave = true;

    /**
     * Deletes the preference file of this storage. The fields keep their values.
     */
    @Override
    public void delete() {
        Log.d(getClass().getSimpleName(), "[delete] file=" + file);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public double getVersion() {
        return version;
    }

    @Override
    public BackupConfig getConfig() {
        return this;
    }

    /**
     * Returns the first chosen phone folder that does not exist, or null when all exist.
     */
    public String findMissingSourceFolder() {
        for (int i = 0; i < sourceFolders.size(); i++) {
            File folderFile = new File(sourceFolders.get(i).path);
            if (!folderFile.exists()) {
                return folderFile.getPath();
            }
        }
        return null;
    }
}
