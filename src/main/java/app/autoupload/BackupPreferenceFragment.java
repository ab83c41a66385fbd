package app.autoupload;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.Serializable;
import java.util.Locale;

import app.backup.BackupController;
import app.click.ButtonClickListener;
import app.config.BackupConfig;
import app.result.LaunchContract;
import app.result.ModeContract;
import app.sync.ProgressDialogTask;
import app.ui3.DialogClickListener;
import app.ui3.DialogDismissListener;
import app.ui3.MultiActionClickListener;
import app.util.AlertHelper;
import jp.co.belviren.WebAccess.FileExplorer.preference.ButtonPreference;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class BackupPreferenceFragment extends PreferenceFragmentCompat {
    public static final int DEFAULT_FLAG = 0;
    public BackupConfig backupSettings;
    public BackupController backupSession;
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
    public String autoUploadFolderName = null;
    public final androidx.fragment.app.o_2 activityResultLauncher;
    public final androidx.fragment.app.o_2 requestLauncher;
    public boolean hasChanges = false;
    public boolean openedFromIntent = false;
    public OnBackPressedCallback backPressCallback = null;

    public BackupPreferenceFragment() {
        this.activityResultLauncher = (androidx.fragment.app.o_2) c0(new BackupSettingsListener(this, 0), new LaunchContract());
        this.requestLauncher = (androidx.fragment.app.o_2) c0(new AutoUploadSettingsListener(this, 0), new ModeContract(0));
    }

    public final void bindPreferences(BackupConfig backupConfig) {
        d0();
        try {
            m0(R.xml.pref_backup);
            this.photoPref = (CheckBoxPreference) c("checkbox_backup_photo");
            this.photoAutoPref = (CheckBoxPreference) c("checkbox_backup_photo_auto");
            this.moviePref = (CheckBoxPreference) c("checkbox_backup_movie");
            this.musicPref = (CheckBoxPreference) c("checkbox_backup_music");
            this.intervalPref = (ListPreference) c("list_backup_interval");
            this.wifiTimePref = (ListPreference) c("list_backup_wifi_time");
            this.backupFolderPref = c("backup");
            this.networkPref = (ListPreference) c("list_network");
            this.essidPref = c("pref_essid");
            this.roamingPref = (CheckBoxPreference) c("checkbox_roming");
            this.batteryPref = (CheckBoxPreference) c("checkbox_battery");
            this.mobileRunPref = (CheckBoxPreference) c("MobileRun");
            this.autoUploadFolderPref = (EditTextPreference) c("AutoUploadFolderName");
            this.autoUploadFolderPref.V = new BackupSettingsListener(this, 1);
            this.folderName = backupConfig.folderName;
            this.remoteFolder = backupConfig.remoteFolder;
            this.storageName = backupConfig.storageName;
            // When essidPref.f() is null, it is given "" first. applySettings calls toString() on
            // that result, which would throw on null.
            if (this.essidPref.f() == null) {
                this.essidPref.x("");
            }
            this.photoPref.B(backupConfig.photoBackup);
            this.photoAutoPref.B(backupConfig.photoAutoBackup);
            this.moviePref.B(backupConfig.movieBackup);
            this.musicPref.B(backupConfig.musicBackup);
            // A disabled interval or wifi wait is shown as entry value "0". Those lists are then
            // expected to hold numeric strings, because applySettings and updatePreferenceStates
            // pass them to Integer.parseInt.
            if (backupConfig.intervalEnabled) {
                this.intervalPref.F(String.valueOf(backupConfig.intervalValue));
            } else {
                this.intervalPref.F(String.valueOf(0));
            }
            // The wifi-wait state is also mirrored into the app-wide settings and saved at once,
            // independent of whether the user later saves this screen.
            if (backupConfig.wifiTimeEnabled) {
                this.wifiTimePref.F(String.valueOf(backupConfig.wifiTimeValue));
                WebAccessApplication.settings.wifiTimeEnabled = true;
            } else {
                this.wifiTimePref.F(String.valueOf(0));
                WebAccessApplication.settings.wifiTimeEnabled = false;
            }
            WebAccessApplication.saveAppSettings();
            this.networkPref.F(String.valueOf(backupConfig.networkType));
            this.essidPref.x(backupConfig.essid);
            this.roamingPref.B(backupConfig.roaming);
            this.batteryPref.B(backupConfig.battery);
            this.mobileRunPref.B(backupConfig.mobileRun);
            ListPreference listPreference = this.intervalPref;
            listPreference.x(listPreference.C());
            ListPreference wifiTimeList = this.wifiTimePref;
            wifiTimeList.x(wifiTimeList.C());
            String appFolderName = WebAccessApplication.settings.folderName;
            String appStorageName = WebAccessApplication.settings.storageName;
            // The folder summary is built from the app-wide settings, not from backupConfig. For
            // example, storage "" and folder "Photos" gives "/webaxs/Photos" and stores "/webaxs"
            // as the storage name. When both are empty, the summary falls back to the
            // backup_folder_input text that updatePreferenceStates checks.
            if (appStorageName.length() > 0) {
                if (appFolderName.length() > 0) {
                    this.backupFolderPref.x(appStorageName + "/" + appFolderName);
                } else {
                    this.backupFolderPref.x(appStorageName + "/" + androidx.activity.n_2.M());
                    setFolderName(androidx.activity.n_2.M());
                }
            } else if (appFolderName.length() > 0) {
                this.backupFolderPref.x("/webaxs/" + appFolderName);
                setStorageName("/webaxs");
            } else {
                this.backupFolderPref.x(A(R.string.backup_folder_input));
            }
            // Listeners are attached only after all values and summaries above are in place.
            updatePreferenceStates();
            this.intervalPref.f_4 = new AutoUploadSettingsListener(this, 2);
            this.wifiTimePref.f_4 = new BackupSettingsListener(this, 2);
            this.photoPref.f_4 = new AutoUploadSettingsListener(this, 3);
            this.photoAutoPref.f_4 = new BackupSettingsListener(this, 3);
            this.moviePref.f_4 = new BackupSwitchListener();
            this.musicPref.f_4 = new BackupSwitchListener();
            this.backupFolderPref.g = new AutoUploadSettingsListener(this, 4);
            this.networkPref.f_4 = new BackupSettingsListener(this, 4);
            this.essidPref.g = new AutoUploadSettingsListener(this, 5);
            this.roamingPref.f_4 = new BackupSettingsListener(this, 5);
            this.batteryPref.f_4 = new AutoUploadSettingsListener(this, 6);
            this.mobileRunPref.f_4 = new AutoUploadSettingsListener(this, 1);
            ((ButtonPreference) c("ok")).clickListener = new ButtonClickListener(5, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: every option is first passed true, then each later block may pass false
     * again, so the last matching rule wins. Reordering the blocks changes which options end up
     * true.
     */
    public final void updatePreferenceStates() {
        this.photoPref.u(true);
        this.photoAutoPref.u(true);
        this.moviePref.u(true);
        this.musicPref.u(true);
        this.intervalPref.u(true);
        this.wifiTimePref.u(true);
        this.networkPref.u(true);
        this.essidPref.u(true);
        this.roamingPref.u(true);
        this.batteryPref.u(true);
        this.mobileRunPref.u(true);
        // The auto photo option follows photoPref: when photoPref.O is false, photoAutoPref gets
        // false in both calls.
        if (this.photoPref.O) {
            this.photoAutoPref.u(true);
        } else {
            this.photoAutoPref.u(false);
            this.photoAutoPref.B(false);
        }
        // A backupFolderPref summary equal to the backup_folder_input text means no folder has
        // been chosen yet. In that case every option except mobileRunPref is passed false.
        // onSaveClicked relies on the same text comparison.
        if (this.backupFolderPref.f().toString().equals(A(R.string.backup_folder_input))) {
            this.photoPref.u(false);
            this.photoAutoPref.u(false);
            this.moviePref.u(false);
            this.musicPref.u(false);
            this.intervalPref.u(false);
            this.wifiTimePref.u(false);
            this.networkPref.u(false);
            this.essidPref.u(false);
            this.roamingPref.u(false);
            this.batteryPref.u(false);
        }
        // The interval "0" and the wifi wait "0" both mean off. When both are off and
        // photoAutoPref.O is false, the network, SSID, roaming and battery options are passed
        // false.
        if (Integer.parseInt(this.intervalPref.W) == 0 && Integer.parseInt(this.wifiTimePref.W) == 0 && !this.photoAutoPref.O) {
            this.networkPref.u(false);
            this.essidPref.u(false);
            this.roamingPref.u(false);
            this.batteryPref.u(false);
        }
        // If only the wifi wait is set (interval "0", wifi wait not "0", no auto photo), the
        // network list is pinned to entry value "1" and shows the wifi label. That value is what
        // applySettings then saves as networkType.
        if (Integer.parseInt(this.intervalPref.W) == 0 && Integer.parseInt(this.wifiTimePref.W) != 0 && !this.photoAutoPref.O) {
            this.networkPref.u(false);
            this.networkPref.F(Integer.toString(1));
            ListPreference listPreference = this.networkPref;
            listPreference.x(listPreference.b.getString(R.string.setting_network_type_wifi));
        }
        // This block runs after the folder check above, so when openedFromIntent is set, the two
        // folder options end up false either way.
        if (this.openedFromIntent) {
            this.backupFolderPref.u(false);
            this.autoUploadFolderPref.u(false);
        } else {
            this.backupFolderPref.u(true);
            this.autoUploadFolderPref.u(true);
        }
        updateBackCallback();
    }

    /**
     * Returns without saving when no activity is attached. The settings are reloaded before the
     * write, so the save keeps the other stored values.
     */
    public final void setFolderName(String text) {
        FragmentActivity acti = p();
        if (acti == null) {
            return;
        }
        Log.d("BackupPreferenceFragment", "folderName:" + text);
        WebAccessApplication.loadAppSettings(acti);
        WebAccessApplication.settings.folderName = text;
        WebAccessApplication.saveAppSettings();
    }

    /**
     * Same rule as setFolderName: nothing is saved while detached, and stored settings are
     * reloaded before the write.
     */
    public final void setStorageName(String text) {
        FragmentActivity acti = p();
        if (acti == null) {
            return;
        }
        Log.d("BackupPreferenceFragment", "storageName:" + text);
        WebAccessApplication.loadAppSettings(acti);
        WebAccessApplication.settings.storageName = text;
        WebAccessApplication.saveAppSettings();
    }

    public final void showLocationPermissionAlert() {
        FragmentActivity acti = p();
        if (acti == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(acti, R.style.Theme_WebAxs_AlertDialog);
        builder.g(R.string.runtime_permission_autoupload_core_location_function_alert_button, new DialogDismissListener(14));
        builder.i(R.string.runtime_permission_autoupload_core_location_function_alert_title);
        builder.c(R.string.runtime_permission_autoupload_core_location_function_alert_message);
        builder.a().show();
    }

    public final void showWifiDialog() {
        FragmentActivity acti = p();
        if (acti == null) {
            return;
        }
        String ssid = androidx.activity.n_2.G(acti);
        // An empty SSID is treated as not being on wifi: a warning is shown and no dialog is
        // built.
        if (ssid.equals("")) {
            AlertHelper.show(acti, A(R.string.warn_wifi_connected));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(acti, R.style.Theme_WebAxs_AlertDialog);
        builder.g(R.string.ok, new MultiActionClickListener(this, 3, ssid));
        builder.e(R.string.cancel, null);
        AlertController.AlertParams params = builder.a;
        params.n = false;
        builder.i(R.string.setting_essid);
        params.g = acti.getString(R.string.setting_essid_msg, ssid);
        AlertDialog dialog = builder.a();
        dialog.show();
    }

    /**
     * The back callback stays enabled only while hasChanges is true, so back presses are
     * intercepted only after an edit.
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
     * Copies every option back into backupConfig. A list value of "0" turns the matching flag off
     * while still storing 0 as the value; for example, interval "0" gives intervalEnabled false
     * and intervalValue 0.
     */
    public static void applySettings(BackupPreferenceFragment backupPreferenceFragment, BackupConfig backupConfig) {
        backupConfig.photoBackup = backupPreferenceFragment.photoPref.O;
        backupConfig.photoAutoBackup = backupPreferenceFragment.photoAutoPref.O;
        backupConfig.movieBackup = backupPreferenceFragment.moviePref.O;
        backupConfig.musicBackup = backupPreferenceFragment.musicPref.O;
        if (Integer.parseInt(backupPreferenceFragment.intervalPref.W) != 0) {
            backupConfig.intervalEnabled = true;
        } else {
            backupConfig.intervalEnabled = false;
        }
        backupConfig.intervalValue = Integer.parseInt(backupPreferenceFragment.intervalPref.W);
        if (Integer.parseInt(backupPreferenceFragment.wifiTimePref.W) != 0) {
            backupConfig.wifiTimeEnabled = true;
        } else {
            backupConfig.wifiTimeEnabled = false;
        }
        backupConfig.wifiTimeValue = Integer.parseInt(backupPreferenceFragment.wifiTimePref.W);
        // backupFolder is static, so this one write applies to BackupConfig as a whole, not just
        // to this instance.
        BackupConfig.backupFolder = backupPreferenceFragment.backupFolderPref.f().toString();
        backupConfig.folderName = backupPreferenceFragment.folderName;
        backupConfig.storageName = backupPreferenceFragment.storageName;
        backupConfig.remoteFolder = backupPreferenceFragment.remoteFolder;
        backupConfig.networkType = Integer.parseInt(backupPreferenceFragment.networkPref.W);
        backupConfig.essid = backupPreferenceFragment.essidPref.f().toString();
        backupConfig.roaming = backupPreferenceFragment.roamingPref.O;
        backupConfig.battery = backupPreferenceFragment.batteryPref.O;
        backupConfig.mobileRun = backupPreferenceFragment.mobileRunPref.O;
        // backupConfig is marked configured even when no context is available below. In that case
        // only the in-memory object changes and nothing is saved.
        backupConfig.configured = true;
        FragmentActivity context = backupPreferenceFragment.p();
        if (context != null) {
            ((Nas) backupConfig).save(context, backupConfig.name);
            WebAccessApplication.loadStorageList(context);
            WebAccessApplication.loadBackupStorage(context);
        }
    }

    @Override
    public final void n0() {
        Log.v("BackupPreferenceFragment", "onCreatePreferences");
        FragmentActivity activity = d0();
        Bundle bundle = r();
        try {
            if (bundle != null) {
                // The typed getSerializable overload exists only from API 33; older releases need
                // the cast.
                int i = Build.VERSION.SDK_INT;
                if (i >= 33) {
                    this.backupSettings = bundle.getSerializable("nas", BackupConfig.class);
                } else {
                    this.backupSettings = (BackupConfig) bundle.getSerializable("nas");
                }
            }
            BackupConfig config = this.backupSettings;
            if (config != null) {
                bindPreferences(config);
            }
            FragmentActivity currentActivity = p();
            if (currentActivity != null) {
                // The login task starts whenever an activity is present, whether or not
                // bindPreferences ran.
                NasLoginTask2 loginTask = new NasLoginTask2(this, currentActivity, this);
                loginTask.execute(new Void[]{null});
            }
            WebAccessApplication.loadAppSettings(activity);
            // An empty stored auto-upload folder name is replaced by androidx.activity.n_2.M(), so
            // the folder name field always has a non-null value to show.
            if (WebAccessApplication.getAppSettings().getAutoUploadFolderName().length() > 0) {
                Log.d("BackupPreferenceFragment", "already folder name");
                this.autoUploadFolderName = WebAccessApplication.getAppSettings().getAutoUploadFolderName();
            } else {
                Log.d("BackupPreferenceFragment", "no folder name");
                this.autoUploadFolderName = androidx.activity.n_2.M();
            }
            EditTextPreference editTextPreference = (EditTextPreference) c("AutoUploadFolderName");
            this.autoUploadFolderPref = editTextPreference;
            String str = this.autoUploadFolderName;
            if (str != null) {
                editTextPreference.B(str);
                this.autoUploadFolderPref.x(this.autoUploadFolderName);
            }
            this.autoUploadFolderPref.w(new FolderPathChangeListener(this));
            Log.d("BackupPreferenceFragment", "getAutoUploadFolderName()" + WebAccessApplication.getAppSettings().getAutoUploadFolderName());
            this.autoUploadFolderPref.x(this.autoUploadFolderName);
            Log.d("BackupPreferenceFragment", "Locale : " + Locale.getDefault());
            c("list_backup_wifi_time").y(R.string.setting_backup_wifi_wait);
            c("list_network").y(R.string.setting_network_use);
            c("list_backup_interval").y(R.string.setting_backup_interval);
            c("checkbox_roming").y(R.string.setting_network_roaming);
            c("pref_essid").y(R.string.setting_essid);
            c("checkbox_battery").y(R.string.setting_network_power);
            c("backup").y(R.string.backup_folder);
            c("checkbox_backup_photo").y(R.string.setting_backup_photo);
            c("checkbox_backup_photo_auto").y(R.string.setting_backup_shotting);
            c("checkbox_backup_movie").y(R.string.setting_backup_video);
            c("checkbox_backup_music").y(R.string.setting_backup_music);
            c("MobileRun").y(R.string.setting_app_run);
            c("AutoUploadFolderName").y(R.string.setting_autoupload_folder_name);
            // IntentFlag 1 locks the folder preferences
            int intentFlag = bundle.getInt("IntentFlag");
            if (intentFlag != 0 && intentFlag == 1) {
                this.openedFromIntent = true;
            } else {
                this.openedFromIntent = false;
            }
            // This second call is needed because the call inside bindPreferences ran before
            // openedFromIntent was set from the bundle.
            updatePreferenceStates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final class BackupSwitchListener implements Preference.d {
        @Override
        public final boolean c(Preference preference, Serializable serializable) {
            FragmentActivity current = BackupPreferenceFragment.this.p();
            if (current == null) {
                // While no activity is attached, the change is refused and nothing is recorded.
                return false;
            }
            // Boolean.valueOf gives true only for the text "true", ignoring case; any other value
            // counts as off.
            Boolean on = Boolean.valueOf(serializable.toString());
            if (on.booleanValue()) {
                BackupPreferenceFragment backupPreferenceFragment = BackupPreferenceFragment.this;
                // Turning movie or music on shows a warning about large data use. The change is
                // then kept, marked as unsaved, and the dependent options are recomputed.
                AlertHelper.show(current, backupPreferenceFragment.A(R.string.setting_backup_lots_data));
            }
            BackupPreferenceFragment.this.hasChanges = true;
            ((CheckBoxPreference) preference).B(on.booleanValue());
            BackupPreferenceFragment.this.updatePreferenceStates();
            return true;
        }
    }

    public final void onSaveClicked() {
        FragmentActivity acti = p();
        if (acti == null) {
            return;
        }
        // The checks run in order: a folder must be chosen; if the interval or wifi wait is set,
        // at least one of photo, music or movie must be on; and no backup may be pending.
        if (this.backupFolderPref.f().toString().equals(A(R.string.backup_folder_input))) {
            AlertHelper.show(acti, A(R.string.backup_folder_input));
        } else if ((Integer.parseInt(this.intervalPref.W) != 0 || Integer.parseInt(this.wifiTimePref.W) != 0) && !this.photoPref.O && !this.musicPref.O && !this.moviePref.O) {
            AlertHelper.show(acti, A(R.string.backup_auto_not_setting));
        } else if (WebAccessApplication.backupPending) {
            AlertHelper.show(acti, A(R.string.process_auto_lock_change));
        } else {
            new ProgressDialogTask(acti) {
                @Override
                public Integer doInBackground(Void... voidArr) {
                    return 0;
                }

                @Override
                public void onPostExecute(Integer num) {
                    Activity acti2 = this.activityRef.get();
                    if (acti2 == null) {
                        return;
                    }
                    super.dismissDialog();
                    if (num.intValue() == -1) {
                        AlertHelper.show(acti2, BackupPreferenceFragment.this.A(R.string.nas_regist_error));
                    } else if (num.intValue() == -2) {
                        AlertHelper.show(acti2, BackupPreferenceFragment.this.A(R.string.network_error));
                    } else if (num.intValue() == 1) {
                    } else {
                        // On result 0, settings are saved, the session is logged out in the
                        // background and the activity is finished.
                        if (num.intValue() == 0) {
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
    public final void W() {
        super.W();
        // The callback is created enabled, and updateBackCallback below immediately brings it in
        // line with hasChanges.
        this.backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                Log.v("BackupPreferenceFragment", "onBackButton");
                Context ctxt = BackupPreferenceFragment.this.p();
                // The confirm dialog appears only when there are unsaved changes; afterwards the
                // callback's enabled state is synced again.
                if (ctxt != null && BackupPreferenceFragment.this.hasChanges) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctxt, R.style.Theme_WebAxs_AlertDialog);
                    builder.c(R.string.setting_edit_msg);
                    builder.h(ctxt.getString(R.string.ok), new DialogClickListener(12, BackupPreferenceFragment.this));
                    builder.e(R.string.cancel, null);
                    PermissionDialogClickListener cancelEditListener = new PermissionDialogClickListener(BackupPreferenceFragment.this, 0);
                    AlertController.AlertParams params = builder.a;
                    params.l = params.a.getText(R.string.cancel_edit);
                    params.m = cancelEditListener;
                    params.n = false;
                    builder.a().show();
                }
                BackupPreferenceFragment.this.updateBackCallback();
            }
        };
        ComponentActivity acti = d0();
        acti.i.a(D(), this.backPressCallback);
        updateBackCallback();
    }
}
