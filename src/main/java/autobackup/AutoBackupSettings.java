package autobackup;

import android.content.Context;

import java.util.ArrayList;

import app.nas2.NasSettings;
import app.prefs.PrefsSaver;
import folders.BackupFolder;
import storage.BackupTarget;

/**
 * The backup and sync settings every storage's preference file holds. The storage kind decides
 * which file format reads them (NasSettings for a NAS).
 */
public class AutoBackupSettings {

    /**
     * Reads the settings file at path (a NAS, the one storage kind). Returns null when no file
     * exists there.
     */
    public static AutoBackupSettingsBuilder load(Context context, String path, BackupTarget.ConnectionMode mode) {
        return NasSettings.loadConfig(context, path);
    }

    /**
     * The stored fields. A subclass adds its storage kind's fields and writes all of them with
     * getPrefs, so PrefsSaver.savePrefs(path, settings) saves them.
     */
    public abstract static class AutoBackupSettingsBuilder implements PrefsSaver.PrefsProvider {
        /** -1 for the number, version and index marks "not read from a file". */
        public int nasNo = -1;
        public String registeredDate = "";
        public int index = -1;
        public double xmlVersion = -1;
        public int backupStatus = 0;
        public String backup = "";
        public String backupFileId = "";
        public String backupServiceId = "";
        public String backupServiceName = "";
        public String backupDeviceId = "";
        public String backupDeviceName = "";
        public boolean backupPhoto = false;
        public boolean backupPhotoAuto = false;
        public boolean backupMovie = false;
        public boolean backupMusic = false;
        /** Only the folder backup starts on. */
        public boolean backupOther = true;
        public boolean backupAuto = false;
        public int backupInterval = 0;
        public boolean backupWifi = false;
        public int backupWifiTime = 0;
        public ArrayList<BackupFolder> targetBackupFolders = new ArrayList<>();
        public String restore = "";
        public int backupNetwork = 2;
        public String backupEssid = "";
        public int backupFileSize = 0;
        public boolean backupRoming = false;
        public boolean backupBattery = false;
        public boolean backupMobileRun = false;
        public int syncStatus = 0;
        public String sync = "";
        public int syncDirection = 0;
        public boolean syncAuto = false;
        public int syncInterval = 0;
        public boolean syncWifi = false;
        public int syncWifiTime = 0;
        public ArrayList<BackupFolder> targetSyncFolders = new ArrayList<>();
        public int syncNetwork = 2;
        public String syncEssid = "";
        public int syncFileSize = 0;
        public boolean syncRoming = false;
        public boolean syncBattery = false;
        public boolean syncMobileRun = false;
        public boolean result = true;
        public String beforeBackup = "";
        public String afterBackup = "";
        public String beforeSync = "";
        public String afterSync = "";
        public boolean nasPrefTagBackupInit = true;

        protected AutoBackupSettingsBuilder(Context context) {
        }
    }
}
