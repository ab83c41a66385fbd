/*
 * Holds the app's persisted settings as public fields and converts them to and from the generic
 * PrefGroup name/value list that PrefsSaver writes and PrefsAccessor reads. getPrefs flattens the
 * fields into entries under fixed key strings. applyPrefs reads the entries back by the same keys
 * and keeps a field's current value when its key is absent. The two methods must use identical key
 * strings, or a saved value is silently ignored on load.
 */
package app.prefs;

import android.util.Pair;

import app.prefs.PrefsAccessor.PrefGroup;

public final class AppSettings implements PrefsSaver.PrefsProvider {
    /** Path of the settings file; not stored in it. */
    public String prefsPath = "";
    /** imageQuality as width and height, the form the app uses. */
    public Pair<Integer, Integer> imageSize = new Pair<>(0, 0);
    /**
     * These initial values are also what applyPrefs falls back to on a fresh object, because it
     * passes each field's current value as the default, so changing one changes what a missing key
     * loads as.
     */
    public int appNo = 0;
    public String registeredDate = "";
    public int webaccessVersion = -1;
    public String macAddress = "000000000000";
    public int background = 0;
    public boolean backgroundSystemDefault = true;
    /**
     * The setting is kept as text and that text is what gets saved. Neither method here touches
     * imageSize, so loading a new ImageQuality does not update the pair.
     */
    public String imageQuality = "0x0";
    public int slideshowInterval = 10;
    public boolean openDialogShow = true;
    public String autoUploadFolderName = "";
    public String autoUploadStorageName = "";
    public boolean wifiAutoUpload = false;
    public boolean autoUploadInitialSetting = false;
    public boolean powerConnection = false;
    public boolean firstStarting = true;
    public boolean firstStartingWithWelcomeView = true;
    public int listViewStyle = 0;
    public String sdCardRootDirectory = "";
    public String sdCardSavePath = "";
    public boolean runtimePermissionImportNasAlertDenial = false;
    public double privacyPolicyVersion = 0.0;
    public String privacyPolicyLastModified = "";
    public String privacyPolicyNoticePeriod = "";
    public boolean autoPreferenceUpdateEnabled = true;
    public boolean sdCardMigrationNotAskAgain = false;

    /**
     * Entry order becomes element order in the saved file. putInt gives ints the type string, so
     * they are written as string elements and come back from a file as text.
     */
    @Override
    public final PrefGroup getPrefs() {
        PrefGroup prefGroup = new PrefGroup();
        prefGroup.putInt("AppNo", this.appNo);
        prefGroup.putString("RegisteredDate", this.registeredDate);
        prefGroup.putInt("webaccess_version", this.webaccessVersion);
        prefGroup.putString("AutoUploadFolderName", this.autoUploadFolderName);
        prefGroup.putString("AutoUploadStorageName", this.autoUploadStorageName);
        prefGroup.putBoolean("WifiAutoUpload", this.wifiAutoUpload);
        prefGroup.putString("MACAddress", this.macAddress);
        prefGroup.putBoolean("AutoUploadInitialSetting", this.autoUploadInitialSetting);

        prefGroup.putString("ImageQuality", this.imageQuality);
        prefGroup.putInt("Background", this.background);
        prefGroup.putBoolean("IsBackgroundSystemDefault", this.backgroundSystemDefault);
        prefGroup.putInt("SlideshowInterval", this.slideshowInterval);
        prefGroup.putBoolean("OpenDialogShow", this.openDialogShow);

        prefGroup.putBoolean("PowerConnection", this.powerConnection);

        prefGroup.putBoolean("FirstStarting", this.firstStarting);
        prefGroup.putBoolean("FirstStartingWithWelcomeView", this.firstStartingWithWelcomeView);
        prefGroup.putInt("ListViewStyle", this.listViewStyle);

        prefGroup.putString("SdCardRootDirectory", this.sdCardRootDirectory);
        prefGroup.putString("SdCardSavePath", this.sdCardSavePath);

        prefGroup.putBoolean("RuntimePermissionImportNASAlertDenial", this.runtimePermissionImportNasAlertDenial);

        // PrefGroup has no putDouble, so the entry is built directly with the type string and
        // index -1. The double is saved as its String.valueOf text, e.g. 1.5 is written as 1.5 and
        // reloads as the String "1.5".
        prefGroup.items.add(new PrefsAccessor.PrefEntry(-1, this.privacyPolicyVersion, "PrivacyPolicyVersion", "string"));
        prefGroup.putString("PrivacyPolicyLastModified", this.privacyPolicyLastModified);
        prefGroup.putString("PrivacyPolicyNoticePeriod", this.privacyPolicyNoticePeriod);

        prefGroup.putBoolean("AutoPreferenceUpdateIsEnable", this.autoPreferenceUpdateEnabled);
        prefGroup.putBoolean("SDCardMigrationNotAskAgain", this.sdCardMigrationNotAskAgain);
        return prefGroup;
    }

    /**
     * Each getter scans for the key and returns the passed-in default when it is missing, so a
     * partial or empty group, such as one from a missing file, leaves the other fields unchanged.
     * Loaded values are Strings, so the getters convert them: a stored "7" for AppNo fails the
     * Integer cast and is parsed to 7.
     */
    public final void applyPrefs(PrefGroup prefGroup) {
        this.appNo = prefGroup.getInt("AppNo", this.appNo);
        this.registeredDate = prefGroup.getString("RegisteredDate", this.registeredDate);
        this.webaccessVersion = prefGroup.getInt("webaccess_version", this.webaccessVersion);

        this.macAddress = prefGroup.getString("MACAddress", this.macAddress);
        this.autoUploadFolderName = prefGroup.getString("AutoUploadFolderName", this.autoUploadFolderName);
        this.autoUploadStorageName = prefGroup.getString("AutoUploadStorageName", this.autoUploadStorageName);
        this.wifiAutoUpload = prefGroup.getBoolean("WifiAutoUpload", this.wifiAutoUpload);
        this.autoUploadInitialSetting = prefGroup.getBoolean("AutoUploadInitialSetting", this.autoUploadInitialSetting);

        this.imageQuality = prefGroup.getString("ImageQuality", this.imageQuality);
        this.background = prefGroup.getInt("Background", this.background);
        this.backgroundSystemDefault = prefGroup.getBoolean("IsBackgroundSystemDefault", this.backgroundSystemDefault);
        this.slideshowInterval = prefGroup.getInt("SlideshowInterval", this.slideshowInterval);
        this.openDialogShow = prefGroup.getBoolean("OpenDialogShow", this.openDialogShow);

        this.powerConnection = prefGroup.getBoolean("PowerConnection", this.powerConnection);

        this.firstStarting = prefGroup.getBoolean("FirstStarting", this.firstStarting);
        this.firstStartingWithWelcomeView = prefGroup.getBoolean("FirstStartingWithWelcomeView", this.firstStartingWithWelcomeView);
        this.listViewStyle = prefGroup.getInt("ListViewStyle", this.listViewStyle);

        this.sdCardRootDirectory = prefGroup.getString("SdCardRootDirectory", this.sdCardRootDirectory);
        this.sdCardSavePath = prefGroup.getString("SdCardSavePath", this.sdCardSavePath);

        this.runtimePermissionImportNasAlertDenial = prefGroup.getBoolean("RuntimePermissionImportNASAlertDenial", this.runtimePermissionImportNasAlertDenial);

        // The loaded text fails the Double cast and goes through Double.parseDouble. Text that
        // does not parse leaves the current version in place.
        this.privacyPolicyVersion = prefGroup.getDouble("PrivacyPolicyVersion", this.privacyPolicyVersion);
        this.privacyPolicyLastModified = prefGroup.getString("PrivacyPolicyLastModified", this.privacyPolicyLastModified);
        this.privacyPolicyNoticePeriod = prefGroup.getString("PrivacyPolicyNoticePeriod", this.privacyPolicyNoticePeriod);

        this.autoPreferenceUpdateEnabled = prefGroup.getBoolean("AutoPreferenceUpdateIsEnable", this.autoPreferenceUpdateEnabled);
        this.sdCardMigrationNotAskAgain = prefGroup.getBoolean("SDCardMigrationNotAskAgain", this.sdCardMigrationNotAskAgain);
    }
}
