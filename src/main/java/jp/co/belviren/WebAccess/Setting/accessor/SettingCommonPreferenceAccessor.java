/*
 * Maps the settings shared across the app between typed public fields and a key/value
 * PreferencesAccessor.Preference record, and builds such an object from a preference file on disk.
 * The static loadPrefFile checks that the file exists, creates a SettingCommonPreference, records
 * the File on it and passes both to the inherited two-argument loadPrefFile. The nested class
 * implements the TransDefinePreference conversion pair: toPreference writes every field under a
 * fixed tag, and fromPreference reads each field back under the same tag. The two methods must use
 * the same tag for each field, or a value written by one is not found by the other.
 */
package jp.co.belviren.WebAccess.Setting.accessor;

import android.content.Context;

import java.io.File;

public class SettingCommonPreferenceAccessor extends DefinePreferenceAccessor {
    private static final String PREFERENCE_FILE_NAME_EXT = "_preferences.xml";

    /**
     * Returns null rather than an empty object when nothing exists at preferenceBasePath, so
     * callers must null-check. Otherwise it returns the same instance it handed to the inherited
     * loader, with mFile already set to that path.
     */
    public static SettingCommonPreference loadPrefFile(Context context, String preferenceBasePath) {
        File prefFile = new File(preferenceBasePath);
        if (!prefFile.exists()) {
            return null;
        }
        SettingCommonPreference pref = new SettingCommonPreference(context);
        pref.mFile = prefFile;
        loadPrefFile(preferenceBasePath, pref);

        return pref;
    }

    /**
     * Plain holder of public, mutable settings fields with no validation or locking. Each field's
     * Java type decides which put/get overload is used for it, so changing a field's type also
     * changes the stored value type under its tag.
     */
    public static class SettingCommonPreference implements DefinePreferenceAccessor.TransDefinePreference {
        /**
         * The string values are the record keys, not just labels. Changing one means a value
         * stored under the old string is no longer read back by fromPreference.
         */
        private static final String WEB_PREF_TAG_APP_NO = "AppNo";
        private static final String WEB_PREF_TAG_APP_REGISTERED_DATE = "RegisteredDate";
        private static final String WEB_PREF_TAG_WEBACCESS_VERSION = "webaccess_version";
        private static final String WEB_PREF_TAG_BACKGROUND = "Background";
        private static final String WEB_PREF_TAG_SLIDE_INTERVAL = "SlideshowInterval";
        private static final String WEB_PREF_TAG_AUTOUPLOAD_FOLDER_NAME = "AutoUploadFolderName";
        private static final String WEB_PREF_TAG_AUTOUPLOAD_STORAGE_NAME = "AutoUploadStorageName";
        private static final String WEB_PREF_TAG_WIFI_AUTOUPLOAD = "WifiAutoUpload";
        private static final String WEB_PREF_TAG_MACADDRESS = "MACAddress";
        private static final String WEB_PREF_TAG_OPEN_DIALOG = "OpenDialogShow";
        private static final String WEB_PREF_TAG_AUTOUPLOAD_INITIAL_SETTING = "AutoUploadInitialSetting";
        private static final String WEB_PREF_TAG_IMAGE = "ImageQuality";
        private static final String WEB_PREF_TAG_POWER_CONNECTION = "PowerConnection";
        private static final String WEB_PREF_TAG_BACKGROUND_CONDITION = "BackgroundCondition";
        private static final String WEB_PREF_TAG_FIRST_START = "FirstStarting";
        private static final String WEB_PREF_TAG_FIRST_START_WITH_WELCOME_VIEW = "FirstStartingWithWelcomeView";
        private static final String WEB_PREF_TAG_LISTVIEW_STYLE = "ListViewStyle";
        private static final String WEB_PREF_TAG_SDCARD_ROOT_DIRECTORY_TREE = "SdCardRootDirectory";
        private static final String WEB_PREF_TAG_SDCARD_SAVE_PATH = "SdCardSavePath";
        private static final String WEB_PREF_TAG_RUNTIME_PERMISSIOIN_IMPORT_NAS_ALERT_DENIAL = "RuntimePermissionImportNASAlertDenial";
        private static final String WEB_PREF_TAG_ACCEPT_PRIVACY_POLICY_VERSION = "PrivacyPolicyVersion";
        private static final String WEB_PREF_TAG_ACCEPT_PRIVACY_POLICY_LAST_MODIFIED = "PrivacyPolicyLastModified";
        private static final String WEB_PREF_TAG_ACCEPT_PRIVACY_POLICY_NOTICE_PERIOD = "PrivacyPolicyNoticePeriod";
        private static final String WEB_PREF_TAG_AUTO_PREFERENCE_UPDATE_ENABLE = "AutoPreferenceUpdateIsEnable";
        private static final String WEB_PREF_TAG_SDCARD_MIGRATION_NOT_ASK_AGAIN = "SDCardMigrationNotAskAgain";

        /**
         * Set only by the static loadPrefFile, after the existence check. An instance built
         * directly with the constructor keeps null here, and neither conversion method reads or
         * writes it.
         */
        public File mFile = null;

        public SettingCommonPreference(Context context) {

        }

        /**
         * These initializers are the values a fresh instance carries into fromPreference, where
         * each one is passed as the second argument of data.get for its tag.
         */
        public int mAppNo = 0;
        public String mRegisteredDate = "";
        public int mWebAxsVersion = -1;
        public String mMACAddress = "000000000000";
        public int mBackground = 0;
        public String mImageQuality = "0x0";
        public int mSlideInterval = 10;
        public boolean mOpenDialogShow = true;
        public String mAutoUploadFolderName = "";
        public String mAutoUploadStorageName = "";
        public boolean mWifiAutoUpload = false;
        public boolean mAutoUploadInitialSettingFlag = false;
        public boolean mPowerConnection = false;
        public int mBackgroundCondition = 0;
        public boolean mFirstStarting = true;
        public boolean mFirstStartingWithWelcomeView = true;
        public int mListViewStyle = 0;
        public String mSDCardRootDirectoryTree = "";
        public String mSDCardSavePath = "";
        public boolean mRuntimePermissionImportNASAlertDenial = false;
        public double mAcceptPrivacyPolicyVersion = 0.0;
        public String mAcceptPrivacyPolicyLastModified = "";
        public String mAcceptPrivacyPolicyNoticePeriod = "";
        public boolean mAutoPreferenceUpdateisEnable = true;
        public boolean mSDCardMigrationNotAskAgain = false;

        @Override
        public PreferencesAccessor.Preference toPreference() {
            // Builds a new record on every call and puts one entry per field, 25 in all, each
            // under its own tag. The put order differs from the field order, which does not matter
            // for keyed access.
            PreferencesAccessor.Preference record = new PreferencesAccessor.Preference();
            // A field added to the class must get both a put here and a matching get in
            // fromPreference, or it will not survive a round trip.
            record.put(WEB_PREF_TAG_APP_NO, mAppNo);
            record.put(WEB_PREF_TAG_APP_REGISTERED_DATE, mRegisteredDate);
            record.put(WEB_PREF_TAG_WEBACCESS_VERSION, mWebAxsVersion);
            record.put(WEB_PREF_TAG_AUTOUPLOAD_FOLDER_NAME, mAutoUploadFolderName);
            record.put(WEB_PREF_TAG_AUTOUPLOAD_STORAGE_NAME, mAutoUploadStorageName);
            record.put(WEB_PREF_TAG_WIFI_AUTOUPLOAD, mWifiAutoUpload);
            record.put(WEB_PREF_TAG_MACADDRESS, mMACAddress);
            record.put(WEB_PREF_TAG_AUTOUPLOAD_INITIAL_SETTING, mAutoUploadInitialSettingFlag);
            record.put(WEB_PREF_TAG_IMAGE, mImageQuality);
            record.put(WEB_PREF_TAG_BACKGROUND, mBackground);
            record.put(WEB_PREF_TAG_SLIDE_INTERVAL, mSlideInterval);
            record.put(WEB_PREF_TAG_OPEN_DIALOG, mOpenDialogShow);
            record.put(WEB_PREF_TAG_POWER_CONNECTION, mPowerConnection);
            record.put(WEB_PREF_TAG_BACKGROUND_CONDITION, mBackgroundCondition);
            record.put(WEB_PREF_TAG_FIRST_START, mFirstStarting);
            record.put(WEB_PREF_TAG_FIRST_START_WITH_WELCOME_VIEW, mFirstStartingWithWelcomeView);
            record.put(WEB_PREF_TAG_LISTVIEW_STYLE, mListViewStyle);
            record.put(WEB_PREF_TAG_SDCARD_ROOT_DIRECTORY_TREE, mSDCardRootDirectoryTree);
            record.put(WEB_PREF_TAG_SDCARD_SAVE_PATH, mSDCardSavePath);
            record.put(WEB_PREF_TAG_RUNTIME_PERMISSIOIN_IMPORT_NAS_ALERT_DENIAL, mRuntimePermissionImportNASAlertDenial);
            record.put(WEB_PREF_TAG_ACCEPT_PRIVACY_POLICY_VERSION, mAcceptPrivacyPolicyVersion);
            record.put(WEB_PREF_TAG_ACCEPT_PRIVACY_POLICY_LAST_MODIFIED, mAcceptPrivacyPolicyLastModified);
            record.put(WEB_PREF_TAG_ACCEPT_PRIVACY_POLICY_NOTICE_PERIOD, mAcceptPrivacyPolicyNoticePeriod);
            record.put(WEB_PREF_TAG_AUTO_PREFERENCE_UPDATE_ENABLE, mAutoPreferenceUpdateisEnable);
            record.put(WEB_PREF_TAG_SDCARD_MIGRATION_NOT_ASK_AGAIN, mSDCardMigrationNotAskAgain);

            return record;
        }

        @Override
        public void fromPreference(PreferencesAccessor.Preference data) {
            // Each assignment passes the field's current value as the second argument of data.get,
            // so for a freshly constructed object the initializer above is what is supplied for a
            // missing key. Every field is reassigned in turn from the result, and nothing is
            // validated or range-checked.
            mAppNo = data.get(WEB_PREF_TAG_APP_NO, mAppNo);
            mRegisteredDate = data.get(WEB_PREF_TAG_APP_REGISTERED_DATE, mRegisteredDate);
            mWebAxsVersion = data.get(WEB_PREF_TAG_WEBACCESS_VERSION, mWebAxsVersion);
            mMACAddress = data.get(WEB_PREF_TAG_MACADDRESS, mMACAddress);
            mAutoUploadFolderName = data.get(WEB_PREF_TAG_AUTOUPLOAD_FOLDER_NAME, mAutoUploadFolderName);
            mAutoUploadStorageName = data.get(WEB_PREF_TAG_AUTOUPLOAD_STORAGE_NAME, mAutoUploadStorageName);
            mWifiAutoUpload = data.get(WEB_PREF_TAG_WIFI_AUTOUPLOAD, mWifiAutoUpload);
            mAutoUploadInitialSettingFlag = data.get(WEB_PREF_TAG_AUTOUPLOAD_INITIAL_SETTING, mAutoUploadInitialSettingFlag);
            mImageQuality = data.get(WEB_PREF_TAG_IMAGE, mImageQuality);
            mBackground = data.get(WEB_PREF_TAG_BACKGROUND, mBackground);
            mSlideInterval = data.get(WEB_PREF_TAG_SLIDE_INTERVAL, mSlideInterval);
            mOpenDialogShow = data.get(WEB_PREF_TAG_OPEN_DIALOG, mOpenDialogShow);
            mPowerConnection = data.get(WEB_PREF_TAG_POWER_CONNECTION, mPowerConnection);
            mBackgroundCondition = data.get(WEB_PREF_TAG_BACKGROUND_CONDITION, mBackgroundCondition);
            mFirstStarting = data.get(WEB_PREF_TAG_FIRST_START, mFirstStarting);
            mFirstStartingWithWelcomeView = data.get(WEB_PREF_TAG_FIRST_START_WITH_WELCOME_VIEW, mFirstStartingWithWelcomeView);
            mListViewStyle = data.get(WEB_PREF_TAG_LISTVIEW_STYLE, mListViewStyle);
            mSDCardRootDirectoryTree = data.get(WEB_PREF_TAG_SDCARD_ROOT_DIRECTORY_TREE, mSDCardRootDirectoryTree);
            mSDCardSavePath = data.get(WEB_PREF_TAG_SDCARD_SAVE_PATH, mSDCardSavePath);
            mRuntimePermissionImportNASAlertDenial = data.get(WEB_PREF_TAG_RUNTIME_PERMISSIOIN_IMPORT_NAS_ALERT_DENIAL, mRuntimePermissionImportNASAlertDenial);
            // mAcceptPrivacyPolicyVersion is a double, so this line resolves to the double
            // overload of get.
            mAcceptPrivacyPolicyVersion = data.get(WEB_PREF_TAG_ACCEPT_PRIVACY_POLICY_VERSION, mAcceptPrivacyPolicyVersion);
            mAcceptPrivacyPolicyLastModified = data.get(WEB_PREF_TAG_ACCEPT_PRIVACY_POLICY_LAST_MODIFIED, mAcceptPrivacyPolicyLastModified);
            mAcceptPrivacyPolicyNoticePeriod = data.get(WEB_PREF_TAG_ACCEPT_PRIVACY_POLICY_NOTICE_PERIOD, mAcceptPrivacyPolicyNoticePeriod);
            mAutoPreferenceUpdateisEnable = data.get(WEB_PREF_TAG_AUTO_PREFERENCE_UPDATE_ENABLE, mAutoPreferenceUpdateisEnable);
            mSDCardMigrationNotAskAgain = data.get(WEB_PREF_TAG_SDCARD_MIGRATION_NOT_ASK_AGAIN, mSDCardMigrationNotAskAgain);
        }
    }
}
