/*
 * Shows and edits one backup configuration as a preference screen. The configuration comes from
 * the "nas" argument, is copied into the preference widgets, and a BackupLoginTask is started.
 * Each change re-runs updatePreferenceStates, which recomputes which options are enabled and,
 * through hasChanges, whether the back press is intercepted. On save, onSaveClicked validates the
 * screen, and applySettings copies the widget values back into the same BackupConfig and writes it
 * to its file. A BackupLogoutTask then runs and the activity closes. Everything after the XML load
 * depends on bindPreferences having run first, because the preference fields and keys exist only
 * after addPreferencesFromResource.
 */
package app.autoupload;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Locale;

import app.backup.BackupController;
import alert.AlertHelper;
import app.click.ButtonClickListener;
import app.sync.ProgressDialogTask;
import app.ui3.DialogClickListener;
import app.ui3.DialogDismissListener;
import app.ui3.MultiActionClickListener;
import jp.co.belviren.WebAccess.FileExplorer.preference.ButtonPreference;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import storage.BackupConfig;

public class BackupPreferenceFragment extends PreferenceFragmentCompat {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Configuration read from the "nas" argument. It stays null when there are no arguments, and
     * in that case bindPreferences is never called. applySettings writes the edited values back
     * into this same object.
     */
    public BackupConfig backupSettings;
    /**
     * BackupLogoutTask calls logout on this after a successful save.
     */
    public BackupController backupSession;
    /**
     * folderName, remoteFolder and storageName come from the config's folderFileId, deviceKey and
     * serviceId. applySettings copies them back unchanged; setFolderName and setStorageName do not
     * touch them.
     */
    public String folderName = "";
    public Preference essidPref = null;
    public CheckBoxPreference roamingPref = null;
    public CheckBoxPreference batteryPref = null;
    public CheckBoxPreference mobileRunPref = null;
    public CheckBoxPreference photoPref = null;
    public CheckBoxPreference photoAutoPref = null;
    public CheckBoxPreference moviePref = null;
    public CheckBoxPreference musicPref = null;
    public ListPreference intervalPref = null;
    public ListPreference wifiTimePref = null;
    public ListPreference networkPref = null;
    public Preference backupFolderPref = null;
    public EditTextPreference autoUploadFolderPref = null;
    public String remoteFolder = "";
    public String storageName = "";
    /**
     * Value shown in the folder name field. It is either the stored app setting or, when that is
     * empty, MobileUtil.getSpecificName.
     */
    public String autoUploadFolderName = null;
    public final ActivityResultLauncher<android.content.Intent> activityResultLauncher;
    public final ActivityResultLauncher<String> requestLauncher;
    /**
     * When true, the back callback is enabled, so back asks before leaving. It is set by the
     * change listeners.
     */
    public boolean hasChanges = false;
    /**
     * True only when the IntentFlag argument is 1. updatePreferenceStates then disables both
     * folder preferences.
     */
    public boolean openedFromIntent = false;
    /**
     * Created anew in each onResume; stays null until the first resume, so updateBackCallback does
     * nothing before that.
     */
    public OnBackPressedCallback backPressCallback = null;

    public BackupPreferenceFragment() {
        // registerForActivityResult must run before the fragment is created, so both launchers are
        // registered here in the constructor rather than in a lifecycle callback.
        this.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BackupSettingsListener(this, 0));
        this.requestLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new AutoUploadSettingsListener(this, 0));
    }

    /**
     * Loads the preference XML, finds each widget by key, and copies the config values into them.
     * It then builds the backup folder summary from the app-wide settings and attaches the
     * listeners. A missing key or a wrong widget type throws inside the try, is printed, and
     * leaves binding half done.
     */
    public final void bindPreferences(BackupConfig backupConfig) {
        // This call is outside the try, so a fragment with no activity throws out of this method
        // instead of the error being printed and ignored.
        requireActivity();
        try {
            addPreferencesFromResource(R.xml.pref_backup);
            this.photoPref = (CheckBoxPreference) findPreference("checkbox_backup_photo");
            this.photoAutoPref = (CheckBoxPreference) findPreference("checkbox_backup_photo_auto");
            this.moviePref = (CheckBoxPreference) findPreference("checkbox_backup_movie");
            this.musicPref = (CheckBoxPreference) findPreference("checkbox_backup_music");
            this.intervalPref = (ListPreference) findPreference("list_backup_interval");
            this.wifiTimePref = (ListPreference) findPreference("list_backup_wifi_time");
            this.backupFolderPref = findPreference("backup");
            this.networkPref = (ListPreference) findPreference("list_network");
            this.essidPref = findPreference("pref_essid");
            this.roamingPref = (CheckBoxPreference) findPreference("checkbox_roming");
            this.batteryPref = (CheckBoxPreference) findPreference("checkbox_battery");
            this.mobileRunPref = (CheckBoxPreference) findPreference("MobileRun");
            this.autoUploadFolderPref = (EditTextPreference) findPreference("AutoUploadFolderName");
            this.autoUploadFolderPref.setOnBindEditTextListener(new BackupSettingsListener(this, 1));
            this.folderName = backupConfig.folderFileId;
            this.remoteFolder = backupConfig.deviceKey;
            this.storageName = backupConfig.serviceId;
            // When essidPref.getSummary() is null, it is given "" first. applySettings calls toString() on
            // that result, which would throw on null.
            if (this.essidPref.getSummary() == null) {
                this.essidPref.setSummary("");
            }
            this.photoPref.setChecked(backupConfig.photoBackup);
            this.photoAutoPref.setChecked(backupConfig.photoAutoBackup);
            this.moviePref.setChecked(backupConfig.movieBackup);
            this.musicPref.setChecked(backupConfig.musicBackup);
            // A disabled interval is shown as the "0" entry. applySettings turns "0" back into
            // intervalEnabled false with intervalValue 0, so a stored value such as 30 with
            // intervalEnabled false is saved back as 0.
            if (backupConfig.intervalEnabled) {
                this.intervalPref.setValue(String.valueOf(backupConfig.intervalValue));
            } else {
                this.intervalPref.setValue(String.valueOf(0));
            }
            // Besides setting the list, this mirrors the wifi wait into the app-wide
            // wifiAutoUpload flag and saves the app settings right away, before the user presses
            // save.
            if (backupConfig.wifiTimeEnabled) {
                this.wifiTimePref.setValue(String.valueOf(backupConfig.wifiTimeValue));
                WebAccessApplication.settings.wifiAutoUpload = true;
            } else {
                this.wifiTimePref.setValue(String.valueOf(0));
                WebAccessApplication.settings.wifiAutoUpload = false;
            }
            WebAccessApplication.saveAppSettings();
            // The value is set as a string and must match one of the list's entry values;
            // applySettings later reads it back with Integer.parseInt.
            this.networkPref.setValue(String.valueOf(backupConfig.networkType));
            this.essidPref.setSummary(backupConfig.wifiSsid);
            this.roamingPref.setChecked(backupConfig.allowRoaming);
            this.batteryPref.setChecked(backupConfig.battery);
            this.mobileRunPref.setChecked(backupConfig.mobileRun);
            // The summary shows the label of the current entry. ListPreference.getEntry returns
            // null when the value matches no entry.
            ListPreference listPreference = this.intervalPref;
            listPreference.setSummary(listPreference.getEntry());
            ListPreference wifiTimeList = this.wifiTimePref;
            wifiTimeList.setSummary(wifiTimeList.getEntry());
            // Four cases. Storage "share" with folder "docs" gives "share/docs". Storage "share"
            // with no folder gives "share/" plus the device-specific name, which is also stored as
            // the folder. No storage with folder "docs" gives "/webaxs/docs" and stores "/webaxs"
            // as the storage. With neither set, the summary is the prompt string, which the rest
            // of the fragment treats as "no folder chosen".
            String appFolderName = WebAccessApplication.settings.autoUploadFolderName;
            String appStorageName = WebAccessApplication.settings.autoUploadStorageName;
            if (appStorageName.length() > 0) {
                if (appFolderName.length() > 0) {
                    this.backupFolderPref.setSummary(appStorageName + "/" + appFolderName);
                } else {
                    this.backupFolderPref.setSummary(appStorageName + "/" + MobileUtil.getSpecificName(requireActivity()));
                    setFolderName(MobileUtil.getSpecificName(requireActivity()));
                }
            } else if (appFolderName.length() > 0) {
                this.backupFolderPref.setSummary("/webaxs/" + appFolderName);
                setStorageName("/webaxs");
            } else {
                this.backupFolderPref.setSummary(getString(R.string.backup_folder_input));
            }
            // Runs before the listeners are attached, so the initial enabled states come from the
            // config values just set.
            updatePreferenceStates();
            // Each listener object gets an index as its second argument. The same listener class
            // is shared across several preferences, each with a different index.
            this.intervalPref.setOnPreferenceChangeListener(new AutoUploadSettingsListener(this, 2));
            this.wifiTimePref.setOnPreferenceChangeListener(new BackupSettingsListener(this, 2));
            this.photoPref.setOnPreferenceChangeListener(new AutoUploadSettingsListener(this, 3));
            this.photoAutoPref.setOnPreferenceChangeListener(new BackupSettingsListener(this, 3));
            this.moviePref.setOnPreferenceChangeListener(new BackupSwitchListener());
            this.musicPref.setOnPreferenceChangeListener(new BackupSwitchListener());
            this.backupFolderPref.setOnPreferenceClickListener(new AutoUploadSettingsListener(this, 4));
            this.networkPref.setOnPreferenceChangeListener(new BackupSettingsListener(this, 4));
            this.essidPref.setOnPreferenceClickListener(new AutoUploadSettingsListener(this, 5));
            this.roamingPref.setOnPreferenceChangeListener(new BackupSettingsListener(this, 5));
            this.batteryPref.setOnPreferenceChangeListener(new AutoUploadSettingsListener(this, 6));
            this.mobileRunPref.setOnPreferenceChangeListener(new AutoUploadSettingsListener(this, 1));
            ((ButtonPreference) findPreference("ok")).clickListener = new ButtonClickListener(5, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the enabled state from scratch: everything is enabled first, then the rules below
     * only disable. Calling it any number of times gives the same result for the same values.
     * mobileRunPref is never disabled by these rules.
     */
    public final void updatePreferenceStates() {
        this.photoPref.setEnabled(true);
        this.photoAutoPref.setEnabled(true);
        this.moviePref.setEnabled(true);
        this.musicPref.setEnabled(true);
        this.intervalPref.setEnabled(true);
        this.wifiTimePref.setEnabled(true);
        this.networkPref.setEnabled(true);
        this.essidPref.setEnabled(true);
        this.roamingPref.setEnabled(true);
        this.batteryPref.setEnabled(true);
        this.mobileRunPref.setEnabled(true);
        // The auto photo option follows photoPref: when photoPref.isChecked() is false, photoAutoPref gets
        // false in both calls.
        if (this.photoPref.isChecked()) {
            this.photoAutoPref.setEnabled(true);
        } else {
            this.photoAutoPref.setEnabled(false);
            this.photoAutoPref.setChecked(false);
        }
        // While the summary is still the prompt string, every media and network option is
        // disabled. The folder preferences are left to the openedFromIntent rule below, so a
        // folder can still be chosen.
        if (this.backupFolderPref.getSummary().toString().equals(getString(R.string.backup_folder_input))) {
            this.photoPref.setEnabled(false);
            this.photoAutoPref.setEnabled(false);
            this.moviePref.setEnabled(false);
            this.musicPref.setEnabled(false);
            this.intervalPref.setEnabled(false);
            this.wifiTimePref.setEnabled(false);
            this.networkPref.setEnabled(false);
            this.essidPref.setEnabled(false);
            this.roamingPref.setEnabled(false);
            this.batteryPref.setEnabled(false);
        }
        // The interval "0" and the wifi wait "0" both mean off. When both are off and
        // photoAutoPref.isChecked() is false, the network, SSID, roaming and battery options are passed
        // false.
        if (Integer.parseInt(this.intervalPref.getValue()) == 0 && Integer.parseInt(this.wifiTimePref.getValue()) == 0 && !this.photoAutoPref.isChecked()) {
            this.networkPref.setEnabled(false);
            this.essidPref.setEnabled(false);
            this.roamingPref.setEnabled(false);
            this.batteryPref.setEnabled(false);
        }
        // Example: interval "0", wifi wait "10" and auto photo unchecked. The network list is
        // forced to value "1" with the Wi-Fi label and locked. Because this sets the value,
        // applySettings saves networkType 1.
        if (Integer.parseInt(this.intervalPref.getValue()) == 0 && Integer.parseInt(this.wifiTimePref.getValue()) != 0 && !this.photoAutoPref.isChecked()) {
            this.networkPref.setEnabled(false);
            this.networkPref.setValue(Integer.toString(1));
            ListPreference listPreference = this.networkPref;
            listPreference.setSummary(listPreference.getContext().getString(R.string.setting_network_type_wifi));
        }
        // This rule runs last, so it alone decides the folder preferences, even when the
        // prompt-string rule above disabled everything else.
        if (this.openedFromIntent) {
            this.backupFolderPref.setEnabled(false);
            this.autoUploadFolderPref.setEnabled(false);
        } else {
            this.backupFolderPref.setEnabled(true);
            this.autoUploadFolderPref.setEnabled(true);
        }
        // Every state refresh also syncs the back callback with hasChanges.
        updateBackCallback();
    }

    /**
     * Reloads the app settings from storage before writing, so the save keeps current values for
     * other fields. If the fragment is detached, it returns without doing anything.
     */
    public final void setFolderName(String text) {
        FragmentActivity acti = getActivity();
        if (acti == null) {
            return;
        }
        Log.d("BackupPreferenceFragment", "folderName:" + text);
        WebAccessApplication.loadAppSettings(acti);
        WebAccessApplication.settings.autoUploadFolderName = text;
        WebAccessApplication.saveAppSettings();
    }

    /**
     * Same reload, write and save sequence as setFolderName, applied to the storage name.
     */
    public final void setStorageName(String text) {
        FragmentActivity acti = getActivity();
        if (acti == null) {
            return;
        }
        Log.d("BackupPreferenceFragment", "storageName:" + text);
        WebAccessApplication.loadAppSettings(acti);
        WebAccessApplication.settings.autoUploadStorageName = text;
        WebAccessApplication.saveAppSettings();
    }

    /**
     * Shows an informational dialog whose only button dismisses it; nothing here checks or
     * requests the permission.
     */
    public final void showLocationPermissionAlert() {
        FragmentActivity acti = getActivity();
        if (acti == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(acti, R.style.Theme_WebAxs_AlertDialog);
        builder.setPositiveButton(R.string.runtime_permission_autoupload_core_location_function_alert_button, new DialogDismissListener(14));
        builder.setTitle(R.string.runtime_permission_autoupload_core_location_function_alert_title);
        builder.setMessage(R.string.runtime_permission_autoupload_core_location_function_alert_message);
        builder.create().show();
    }

    /**
     * An empty SSID from MobileUtil.getEssId means no Wi-Fi connection: a warning is shown and no
     * dialog opens. Otherwise the dialog names the current SSID and hands it to the OK listener.
     */
    public final void showWifiDialog() {
        FragmentActivity acti = getActivity();
        if (acti == null) {
            return;
        }
        String ssid = MobileUtil.getEssId(acti);
        if (ssid.equals("")) {
            AlertHelper.show(acti, getString(R.string.warn_wifi_connected));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(acti, R.style.Theme_WebAxs_AlertDialog);
        builder.setPositiveButton(R.string.ok, new MultiActionClickListener(this, 3, ssid));
        builder.setNegativeButton(R.string.cancel, null);
        // Not cancelable, so the dialog closes only through OK or Cancel.
        builder.setCancelable(false);
        builder.setTitle(R.string.setting_essid);
        builder.setMessage(acti.getString(R.string.setting_essid_msg, ssid));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Enables the callback exactly when there are unsaved changes; when it is disabled, back falls
     * through to the default handling.
     */
    public final void updateBackCallback() {
        if (this.backPressCallback != null) {
            if (this.hasChanges) {
                Log.v("BackupPreferenceFragment", "back button callback enabled");
            }
            this.backPressCallback.setEnabled(this.hasChanges);
        }
    }

    /**
     * Reverse of bindPreferences: reads each widget into the config, then saves the config.
     * Example: interval "15" gives intervalEnabled true with intervalValue 15, and "0" gives false
     * with 0. Integer.parseInt throws NumberFormatException on a null or non-numeric list value,
     * and nothing here catches it.
     */
    public static void applySettings(BackupPreferenceFragment backupPreferenceFragment, BackupConfig backupConfig) {
        backupConfig.photoBackup = backupPreferenceFragment.photoPref.isChecked();
        backupConfig.photoAutoBackup = backupPreferenceFragment.photoAutoPref.isChecked();
        backupConfig.movieBackup = backupPreferenceFragment.moviePref.isChecked();
        backupConfig.musicBackup = backupPreferenceFragment.musicPref.isChecked();
        if (Integer.parseInt(backupPreferenceFragment.intervalPref.getValue()) != 0) {
            backupConfig.intervalEnabled = true;
        } else {
            backupConfig.intervalEnabled = false;
        }
        backupConfig.intervalValue = Integer.parseInt(backupPreferenceFragment.intervalPref.getValue());
        if (Integer.parseInt(backupPreferenceFragment.wifiTimePref.getValue()) != 0) {
            backupConfig.wifiTimeEnabled = true;
        } else {
            backupConfig.wifiTimeEnabled = false;
        }
        backupConfig.wifiTimeValue = Integer.parseInt(backupPreferenceFragment.wifiTimePref.getValue());
        // backupPath is static, so this one write applies to BackupConfig as a whole, not just
        // to this instance.
        BackupConfig.backupPath = backupPreferenceFragment.backupFolderPref.getSummary().toString();
        backupConfig.folderFileId = backupPreferenceFragment.folderName;
        backupConfig.serviceId = backupPreferenceFragment.storageName;
        backupConfig.deviceKey = backupPreferenceFragment.remoteFolder;
        backupConfig.networkType = Integer.parseInt(backupPreferenceFragment.networkPref.getValue());
        // The SSID is carried in the summary text, which is why bindPreferences makes sure the
        // summary is never null.
        backupConfig.wifiSsid = backupPreferenceFragment.essidPref.getSummary().toString();
        backupConfig.allowRoaming = backupPreferenceFragment.roamingPref.isChecked();
        backupConfig.battery = backupPreferenceFragment.batteryPref.isChecked();
        backupConfig.mobileRun = backupPreferenceFragment.mobileRunPref.isChecked();
        // backupConfig is marked as needing a run even when no context is available below. In
        // that case only the in-memory object changes and nothing is saved.
        backupConfig.needsSave = true;
        FragmentActivity context = backupPreferenceFragment.getActivity();
        if (context != null) {
            ((Nas) backupConfig).save(context, backupConfig.fileName);
            WebAccessApplication.loadStorageList(context);
            WebAccessApplication.loadBackupStorage(context);
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.v("BackupPreferenceFragment", "onCreatePreferences");
        FragmentActivity activity = requireActivity();
        Bundle bundle = getArguments();
        try {
            if (bundle != null) {
                // On API 33 and later the typed getSerializable is used; older versions use the
                // untyped call with a cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.backupSettings = bundle.getSerializable("nas", BackupConfig.class);
                } else {
                    this.backupSettings = (BackupConfig) bundle.getSerializable("nas");
                }
            }
            BackupConfig config = this.backupSettings;
            if (config != null) {
                bindPreferences(config);
            }
            FragmentActivity currentActivity = getActivity();
            if (currentActivity != null) {
                // Runs only while attached. The login proceeds in the background while the rest of
                // this method continues.
                BackupLoginTask loginTask = new BackupLoginTask(this, currentActivity, this);
                loginTask.execute(new Void[]{null});
            }
            WebAccessApplication.loadAppSettings(activity);
            // An empty stored auto-upload folder name is replaced by MobileUtil.getSpecificName, so
            // the folder name field always has a non-null value to show.
            if (WebAccessApplication.getAppSettings().autoUploadFolderName.length() > 0) {
                Log.d("BackupPreferenceFragment", "already folder name");
                this.autoUploadFolderName = WebAccessApplication.getAppSettings().autoUploadFolderName;
            } else {
                Log.d("BackupPreferenceFragment", "no folder name");
                this.autoUploadFolderName = MobileUtil.getSpecificName(activity);
            }
            // Looked up again by key; this finds the widget only if bindPreferences already loaded
            // the XML.
            EditTextPreference editTextPreference = (EditTextPreference) findPreference("AutoUploadFolderName");
            this.autoUploadFolderPref = editTextPreference;
            String autoUploadFolderName = this.autoUploadFolderName;
            if (autoUploadFolderName != null) {
                editTextPreference.setText(autoUploadFolderName);
                this.autoUploadFolderPref.setSummary(this.autoUploadFolderName);
            }
            this.autoUploadFolderPref.setOnPreferenceChangeListener(new FolderPathChangeListener(this));
            Log.d("BackupPreferenceFragment", "getAutoUploadFolderName()" + WebAccessApplication.getAppSettings().autoUploadFolderName);
            this.autoUploadFolderPref.setSummary(this.autoUploadFolderName);
            Log.d("BackupPreferenceFragment", "Locale : " + Locale.getDefault());
            // These titles are set in code, so they replace whatever titles the XML declares.
            findPreference("list_backup_wifi_time").setTitle(R.string.setting_backup_wifi_wait);
            findPreference("list_network").setTitle(R.string.setting_network_use);
            findPreference("list_backup_interval").setTitle(R.string.setting_backup_interval);
            findPreference("checkbox_roming").setTitle(R.string.setting_network_roaming);
            findPreference("pref_essid").setTitle(R.string.setting_essid);
            findPreference("checkbox_battery").setTitle(R.string.setting_network_power);
            findPreference("backup").setTitle(R.string.backup_folder);
            findPreference("checkbox_backup_photo").setTitle(R.string.setting_backup_photo);
            findPreference("checkbox_backup_photo_auto").setTitle(R.string.setting_backup_shotting);
            findPreference("checkbox_backup_movie").setTitle(R.string.setting_backup_video);
            findPreference("checkbox_backup_music").setTitle(R.string.setting_backup_music);
            findPreference("MobileRun").setTitle(R.string.setting_app_run);
            findPreference("AutoUploadFolderName").setTitle(R.string.setting_autoupload_folder_name);
            // IntentFlag 1 locks the folder preferences
            int intentFlag = bundle.getInt("IntentFlag");
            if (intentFlag != 0 && intentFlag == 1) {
                this.openedFromIntent = true;
            } else {
                this.openedFromIntent = false;
            }
            updatePreferenceStates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change listener for the movie and music boxes. Turning a box on shows a large-data warning.
     * It marks the screen as changed and recomputes the states. Returning false while detached
     * rejects the change.
     */
    public final class BackupSwitchListener implements Preference.OnPreferenceChangeListener {
        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            FragmentActivity current = BackupPreferenceFragment.this.getActivity();
            if (current == null) {
                return false;
            }
            // A checkbox delivers a Boolean, so toString followed by valueOf gives back the same
            // value.
            Boolean on = Boolean.valueOf(newValue.toString());
            if (on.booleanValue()) {
                AlertHelper.show(current, BackupPreferenceFragment.this.getString(R.string.setting_backup_lots_data));
            }
            BackupPreferenceFragment.this.hasChanges = true;
            ((CheckBoxPreference) preference).setChecked(on.booleanValue());
            BackupPreferenceFragment.this.updatePreferenceStates();
            return true;
        }
    }

    /**
     * Checks run in a fixed order: first that a folder is chosen, then that automatic upload has
     * at least one media type, then that no backup is pending. Example: interval "0", wifi wait
     * "5" and no media checked shows backup_auto_not_setting. Only when all checks pass does the
     * progress task run.
     */
    public final void onSaveClicked() {
        FragmentActivity acti = getActivity();
        if (acti == null) {
            return;
        }
        if (this.backupFolderPref.getSummary().toString().equals(getString(R.string.backup_folder_input))) {
            AlertHelper.show(acti, getString(R.string.backup_folder_input));
        } else if ((Integer.parseInt(this.intervalPref.getValue()) != 0 || Integer.parseInt(this.wifiTimePref.getValue()) != 0) && !this.photoPref.isChecked() && !this.musicPref.isChecked() && !this.moviePref.isChecked()) {
            AlertHelper.show(acti, getString(R.string.backup_auto_not_setting));
        } else if (WebAccessApplication.backupPending) {
            AlertHelper.show(acti, getString(R.string.process_auto_lock_change));
        } else {
            new ProgressDialogTask<Void>(acti) {
                @Override
                public Integer doInBackground(Void... params) {
                    return 0;
                }

                @Override
                public void onPostExecute(Integer num) {
                    // Once the activity reference yields null, the method returns before
                    // dismissing the dialog, and nothing is saved.
                    Activity acti2 = this.activityRef.get();
                    if (acti2 == null) {
                        return;
                    }
                    super.dismissDialog();
                    // Result codes -1 and -2 show error alerts, 1 does nothing, and 0 saves and
                    // closes.
                    if (num.intValue() == -1) {
                        AlertHelper.show(acti2, BackupPreferenceFragment.this.getString(R.string.nas_regist_error));
                    } else if (num.intValue() == -2) {
                        AlertHelper.show(acti2, BackupPreferenceFragment.this.getString(R.string.network_error));
                    } else if (num.intValue() == 1) {
                    } else {
                        if (num.intValue() == 0) {
                            // The settings are written before the logout task starts and before
                            // the activity finishes, so the save does not depend on the session.
                            BackupPreferenceFragment.applySettings(BackupPreferenceFragment.this, BackupPreferenceFragment.this.backupSettings);
                            new BackupLogoutTask(BackupPreferenceFragment.this).execute(new Void[0]);
                            acti2.finish();
                        }
                    }
                }
            }.execute(new Void[]{null});
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                Log.v("BackupPreferenceFragment", "onBackButton");
                Context ctxt = BackupPreferenceFragment.this.getActivity();
                // The confirmation dialog appears only with unsaved changes. OK and "cancel edit"
                // each go to their own listener, and Cancel just closes the dialog.
                if (ctxt != null && BackupPreferenceFragment.this.hasChanges) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctxt, R.style.Theme_WebAxs_AlertDialog);
                    builder.setMessage(R.string.setting_edit_msg);
                    builder.setPositiveButton(ctxt.getString(R.string.ok), new DialogClickListener(12, BackupPreferenceFragment.this));
                    builder.setNegativeButton(R.string.cancel, null);
                    PermissionDialogClickListener cancelEditListener = new PermissionDialogClickListener(BackupPreferenceFragment.this, 0);
                    builder.setNeutralButton(R.string.cancel_edit, cancelEditListener);
                    builder.setCancelable(false);
                    builder.create().show();
                }
                // Re-syncs the callback afterwards, so a later back press follows the current
                // hasChanges.
                BackupPreferenceFragment.this.updateBackCallback();
            }
        };
        ComponentActivity acti = requireActivity();
        acti.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), this.backPressCallback);
        updateBackCallback();
    }
}
