/*
 * Holds one storage account's settings as public fields and converts them to and from a
 * PreferenceSB key–value record. The constructor fills the fields with defaults, some parsed from
 * string-array resources. fromPreference then overwrites each field whose key the record holds,
 * and toPreference writes every field back under fixed key strings, so a load-modify-save round
 * trip keeps defaults for keys never stored. The nested class is abstract, so instances come from
 * subclasses. loadPrefFile picks the concrete loader by storage type and returns null for any type
 * other than NAS.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.Storage;

/**
 * StorageSettingPreferenceの入出力、設定項目の設定、一部取得用アクセサ
 *
 */
public class StorageSettingPreferenceAccessor extends PreferenceSBAccessor {


    /**
     * Storage設定のPreferenceデータ管理クラス
     * 初期値の設定などを行う
     */
    public static abstract class StorageSettingPreference implements PreferenceSBAccessor.TransPreferenceSB {
        /**
         * Key strings under which each field is stored. Changing one orphans values already saved
         * under the old key, because fromPreference would then fall back to the current field
         * value.
         */
        private static final String NAS_PREF_TAG_NAS_NO = "NasNo";
        private static final String NAS_PREF_TAG_ICON = "Icon";
        private static final String NAS_PREF_TAG_USER = "login";
        private static final String NAS_PREF_TAG_PASS = "password";

        private static final String NAS_PREF_TAG_BACKUP_FOLDER = "Backup";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_FILEID = "BackupFileId";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_SERVICEID = "BackupServiceId";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_SERVICENAME = "BackupServiceName";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_DEVICEID = "BackupDeviceId";
        private static final String NAS_PREF_TAG_BACKUP_FOLDER_DEVICENAME = "BackupDeviceName";
        private static final String NAS_PREF_TAG_RESTORE_FOLDER = "Restore";
        private static final String NAS_PREF_TAG_SYNC_FOLDER = "Sync";
        private static final String NAS_PREF_TAG_BACKUP_PHOTO = "backup_photo";
        private static final String NAS_PREF_TAG_BACKUP_PHOTO_AUTO = "backup_photo_auto";
        private static final String NAS_PREF_TAG_BACKUP_MOVIE = "backup_movie";
        private static final String NAS_PREF_TAG_BACKUP_MUSIC = "backup_music";
        private static final String NAS_PREF_TAG_BACKUP_OTHER = "backup_other";
        private static final String NAS_PREF_TAG_BACKUP_AUTO = "backup_auto";
        private static final String NAS_PREF_TAG_BACKUP_INTERVAL = "backup_interval";
        private static final String NAS_PREF_TAG_BACKUP_WIFI = "backup_wifi";
        private static final String NAS_PREF_TAG_BACKUP_WIFI_TIME = "backup_wifi_time";
        private static final String NAS_PREF_TAG_SYNC_DIRECTION = "sync_direction";
        private static final String NAS_PREF_TAG_SYNC_AUTO = "sync_auto";
        private static final String NAS_PREF_TAG_SYNC_INTERVAL = "sync_interval";
        private static final String NAS_PREF_TAG_SYNC_WIFI = "sync_wifi";
        private static final String NAS_PREF_TAG_SYNC_WIFI_TIME = "sync_wifi_time";
        private static final String NAS_PREF_TAG_RESULT = "result";
        private static final String NAS_PREF_TAG_BEFORE_BACKUP = "before_backup";
        private static final String NAS_PREF_TAG_AFTER_BACKUP = "after_backup";
        private static final String NAS_PREF_TAG_BEFORE_SYNC = "before_sync";
        private static final String NAS_PREF_TAG_AFTER_SYNC = "after_sync";
        private static final String NAS_PREF_TAG_SYNC_INIT = "NAS_PREF_TAG_SYNC_INIT";

        /** ファイルの場所を管理する */
        public File mFile = null;

        //共通設定
        public int mNasNo = 0;
        /**
         * mNasNo and mIcon default to 0 and the account strings to empty, so a fresh instance
         * saved without changes stores zeros and empty strings.
         */
        public int mIcon = 0;
        public String mUser = "";
        public String mPass = "";
        public String mBackupFolder = "";
        public String mBackupFolderFileId = "";
        public String mBackupFolderServiceId = "";
        public String mBackupFolderServiceName = "";
        public String mBackupFolderDeviceId = "";
        public String mBackupFolderDeviceName = "";
        public String mRestoreFolder = "";
        /**
         * Not set at declaration; the constructor sets it to the external storage path plus a
         * resource path.
         */
        public String mSyncFolder;

        //バックアップ設定
        public boolean mBackupPhoto;
        public boolean mBackupPhotoAuto;
        public boolean mBackupMovie;
        public boolean mBackupMusic;
        public boolean mBackupOther;
        public boolean mBackupAuto;
        /**
         * Intervals and Wi-Fi times are parsed from string-array resource entries in the
         * constructor and kept as ints.
         */
        public int mBackupInterval;
        public boolean mBackupWifi;
        public int mBackupWifiTime;

        //同期設定
        public int mSyncDirection;
        public boolean mSyncAuto;
        public int mSyncInterval;
        public boolean mSyncWifi;
        public int mSyncWifiTime;

        //NAS機種毎の固有設定
        public boolean mResult;
        /**
         * Kept as plain strings; this class neither parses nor validates their format.
         */
        public String mBeforeBackup;
        public String mAfterBackup;
        public String mBeforeSync;
        public String mAfterSync;

        /**
         * コンストラクタ
         *
         * @param context Context
         */
        protected StorageSettingPreference(Context context) {
            //設定未登録時のデフォルト値を設定
            String default_folder = Environment.getExternalStorageDirectory()
                    + context.getString(R.string.sync_folder_path);
            // The default is the external storage directory's path string with the resource string
            // appended directly, so the resource value must begin with a separator to name a
            // subdirectory. For example, a directory of /sdcard and a resource of /Sync give
            // /sdcard/Sync.
            mSyncFolder = default_folder;

            //バックアップ設定
            mBackupPhoto = false;// 写真
            mBackupPhotoAuto = false;// 写真(自動)
            mBackupMovie = false;// 動画
            mBackupMusic = false;// 音楽
            // Only other files are enabled by default; photo, movie and music backup start
            // disabled.
            mBackupOther = true;// その他ファイル
            mBackupAuto = false;// 自動バックアップ
            // Default interval is entry 8 of the string array, parsed as an integer. The array
            // needs at least nine entries and that entry must be a decimal integer, otherwise
            // construction throws ArrayIndexOutOfBoundsException or NumberFormatException.
            mBackupInterval = Integer.valueOf(context.getResources().getStringArray(R.array.pref_backup_time_value)[8]);// 任意（バックアップ間隔）
            mBackupWifi = false;   // WIFIでバックアップ
            // Same parsing for entry 3 of the Wi-Fi time array, which needs at least four entries.
            // The sync defaults below reuse entry 3 of this array and entry 8 of the sync interval
            // array.
            mBackupWifiTime = Integer.valueOf(context.getResources().getStringArray(R.array.pref_wifi_time_value)[3]);// 任意（WIFIでバックアップ時間）

            //同期設定
            mSyncDirection = 0;	//同期方向ローカルとNAS
            mSyncAuto = false;	//自動同期
            mSyncInterval = Integer.valueOf(context.getResources().getStringArray(R.array.pref_sync_time_value)[8]);// 任意
            //同期間隔
            mSyncWifi = false; //WIFIで同期
            mSyncWifiTime = Integer.valueOf(context.getResources().getStringArray(R.array.pref_wifi_time_value)[3]);// 任意
            //WIFIで同期時間
            mResult = true;// 前回実行結果
            mBeforeBackup = "";// 前回バックアップ日時
            mAfterBackup = "";// 次回バックアップ予定日時
            mBeforeSync = "";// 前回同期日時
            mAfterSync = "";// 次回同期予定日時
        }

        /**
         * 退避したStorage設定をPreferenceプッシングする
         *
         * @return PreferenceSB
         */
        @Override
        public PreferenceSBAccessor.PreferenceSB toPreference() {
            // A new record is built on each call, so it reflects the fields at call time, and
            // later reassignment of a field does not change it.
            PreferenceSBAccessor.PreferenceSB pref = new PreferenceSBAccessor.PreferenceSB();

            // 共通設定
            pref.put(NAS_PREF_TAG_NAS_NO, mNasNo);
            pref.put(NAS_PREF_TAG_ICON, mIcon);
            pref.put(NAS_PREF_TAG_USER, mUser);
            pref.put(NAS_PREF_TAG_PASS, mPass);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER, mBackupFolder);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_FILEID, mBackupFolderFileId);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_SERVICEID, mBackupFolderServiceId);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_SERVICENAME, mBackupFolderServiceName);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_DEVICEID, mBackupFolderDeviceId);
            pref.put(NAS_PREF_TAG_BACKUP_FOLDER_DEVICENAME, mBackupFolderDeviceName);
            pref.put(NAS_PREF_TAG_RESTORE_FOLDER, mRestoreFolder);
            pref.put(NAS_PREF_TAG_SYNC_FOLDER, mSyncFolder);

            // バックアップ設定
            pref.put(NAS_PREF_TAG_BACKUP_PHOTO, mBackupPhoto);
            pref.put(NAS_PREF_TAG_BACKUP_PHOTO_AUTO, mBackupPhotoAuto);
            pref.put(NAS_PREF_TAG_BACKUP_MOVIE, mBackupMovie);
            pref.put(NAS_PREF_TAG_BACKUP_MUSIC, mBackupMusic);
            pref.put(NAS_PREF_TAG_BACKUP_OTHER, mBackupOther);
            pref.put(NAS_PREF_TAG_BACKUP_AUTO, mBackupAuto);
            pref.put(NAS_PREF_TAG_BACKUP_INTERVAL, mBackupInterval);
            pref.put(NAS_PREF_TAG_BACKUP_WIFI, mBackupWifi);
            pref.put(NAS_PREF_TAG_BACKUP_WIFI_TIME, mBackupWifiTime);

            // 同期設定
            pref.put(NAS_PREF_TAG_SYNC_DIRECTION, mSyncDirection);
            pref.put(NAS_PREF_TAG_SYNC_AUTO, mSyncAuto);
            pref.put(NAS_PREF_TAG_SYNC_INTERVAL, mSyncInterval);
            pref.put(NAS_PREF_TAG_SYNC_WIFI, mSyncWifi);
            pref.put(NAS_PREF_TAG_SYNC_WIFI_TIME, mSyncWifiTime);

            // NAS毎の固有設定
            pref.put(NAS_PREF_TAG_RESULT, mResult);
            pref.put(NAS_PREF_TAG_BEFORE_BACKUP, mBeforeBackup);
            pref.put(NAS_PREF_TAG_AFTER_BACKUP, mAfterBackup);
            pref.put(NAS_PREF_TAG_BEFORE_SYNC, mBeforeSync);
            pref.put(NAS_PREF_TAG_AFTER_SYNC, mAfterSync);

            return pref;
        }

        /**
         * プリファレンスのデータをメンバ変数にプルする
         *
         * @param pref プリファレンスデータ
         */
        @Override
        public void fromPreference(PreferenceSBAccessor.PreferenceSB pref) {
            // 共通設定
            mNasNo = pref.get(NAS_PREF_TAG_NAS_NO, mNasNo);
            // Each get passes the field's current value as the fallback, so a key missing from the
            // record leaves the constructor default, or any value set before the call, in place.
            // For example, a record lacking backup_interval keeps the integer parsed from entry 8
            // of the resource array.
            mBackupFolder = pref.get(NAS_PREF_TAG_BACKUP_FOLDER, mBackupFolder);
            mBackupFolderFileId = pref.get(NAS_PREF_TAG_BACKUP_FOLDER_FILEID, mBackupFolderFileId);
            mBackupFolderServiceId = pref.get(NAS_PREF_TAG_BACKUP_FOLDER_SERVICEID, mBackupFolderServiceId);
            mBackupFolderServiceName = pref.get(NAS_PREF_TAG_BACKUP_FOLDER_SERVICENAME, mBackupFolderServiceName);
            mBackupFolderDeviceId = pref.get(NAS_PREF_TAG_BACKUP_FOLDER_DEVICEID, mBackupFolderDeviceId);
            mBackupFolderDeviceName = pref.get(NAS_PREF_TAG_BACKUP_FOLDER_DEVICENAME, mBackupFolderDeviceName);
            mRestoreFolder = pref.get(NAS_PREF_TAG_RESTORE_FOLDER, mRestoreFolder);
            mSyncFolder = pref.get(NAS_PREF_TAG_SYNC_FOLDER, mSyncFolder);
            // Read order differs from write order, which has no effect because each key is looked
            // up independently.
            mUser = pref.get(NAS_PREF_TAG_USER, mUser);
            mPass = pref.get(NAS_PREF_TAG_PASS, mPass);
            mIcon = pref.get(NAS_PREF_TAG_ICON, mIcon);

            // バックアップ設定
            mBackupPhoto = pref.get(NAS_PREF_TAG_BACKUP_PHOTO, mBackupPhoto);
            mBackupPhotoAuto = pref.get(NAS_PREF_TAG_BACKUP_PHOTO_AUTO, mBackupPhotoAuto);
            mBackupMovie = pref.get(NAS_PREF_TAG_BACKUP_MOVIE, mBackupMovie);
            mBackupMusic = pref.get(NAS_PREF_TAG_BACKUP_MUSIC, mBackupMusic);
            mBackupOther = pref.get(NAS_PREF_TAG_BACKUP_OTHER, mBackupOther);
            mBackupAuto = pref.get(NAS_PREF_TAG_BACKUP_AUTO, mBackupAuto);
            mBackupInterval = pref.get(NAS_PREF_TAG_BACKUP_INTERVAL, mBackupInterval);
            mBackupWifi = pref.get(NAS_PREF_TAG_BACKUP_WIFI, mBackupWifi);
            mBackupWifiTime = pref.get(NAS_PREF_TAG_BACKUP_WIFI_TIME, mBackupWifiTime);

            // 同期設定
            mSyncDirection = pref.get(NAS_PREF_TAG_SYNC_DIRECTION, mSyncDirection);
            mSyncAuto = pref.get(NAS_PREF_TAG_SYNC_AUTO, mSyncAuto);
            mSyncInterval = pref.get(NAS_PREF_TAG_SYNC_INTERVAL, mSyncInterval);
            mSyncWifi = pref.get(NAS_PREF_TAG_SYNC_WIFI, mSyncWifi);
            mSyncWifiTime = pref.get(NAS_PREF_TAG_SYNC_WIFI_TIME, mSyncWifiTime);

            // NAS毎の固有設定
            mResult = pref.get(NAS_PREF_TAG_RESULT, mResult);
            mBeforeBackup = pref.get(NAS_PREF_TAG_BEFORE_BACKUP, mBeforeBackup);
            mAfterBackup = pref.get(NAS_PREF_TAG_AFTER_BACKUP, mAfterBackup);
            mBeforeSync = pref.get(NAS_PREF_TAG_BEFORE_SYNC, mBeforeSync);
            mAfterSync = pref.get(NAS_PREF_TAG_AFTER_SYNC, mAfterSync);
        }
    }

    /**
     * Storage設定値の読み込み
     * Storage種別毎の分岐を行いPreferenceを読み出す
     *
     * @param cont    Context
     * @param key     キー
     * @param account ストレージ種別
     * @return StorageSettingPreference
     */
    public static StorageSettingPreference loadPrefFile(Context cont, String key, Storage.StorageType account) {
        // Only NAS has a loader; every other storage type returns null, so callers must check the
        // result before use. A null account throws NullPointerException at the switch.
        switch (account) {
            case NAS:
                // Delegates to the NAS accessor with the same context and key.
                return NasPreferenceSBAccessor.loadPrefFile(cont, key);
            default:
                return null;
        }
    }
}
