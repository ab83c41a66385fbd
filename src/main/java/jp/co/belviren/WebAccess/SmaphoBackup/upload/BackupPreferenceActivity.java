/*
 * Shows and edits the automatic-backup settings of one storage entry, which arrives as a
 * StorageCommon in the intent extra "nas". onCreate builds the screen through
 * loadBackupPreference, starts a background login with storageLogin, and sets up the folder-name
 * item. The listeners update checkboxes and lists by hand, set isChanged and call
 * refleshBackupEnabled, which recomputes which items are enabled and can also force some values.
 * The backup destination lives in two app settings, a storage path and a folder name, and the
 * "backup" item shows them joined by "/". Saving runs backupChanged, then registPref, then
 * okFinish, which copies the UI values into mStorage, writes it and reloads the app's storage
 * lists.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.RuntimePermissionUtility;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.LoginManager;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.ButtonPreference;
import jp.co.belviren.WebAccess.SmaphoBackup.task.NasProtocolTask;
import jp.co.belviren.WebAccess.SmaphoBackup.util.DialogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Every preference this activity touches comes from R.xml.pref_backup, which loadBackupPreference
 * adds, so any method that uses findPreference or the m*Preference fields needs that method to
 * have run first.
 */
public class BackupPreferenceActivity extends PreferenceActivity {
    private static final String TAG = "BackupPreferenceActivity";

    /**
     * Backup item handles. loadBackupPreference assigns them by key, and the rest of the class
     * reads and changes them directly instead of reading saved preference values.
     */
    private CheckBoxPreference mBackupPhotoCheckBoxPreference;
    private CheckBoxPreference mBackupPhotoAutoCheckBoxPreference;
    private CheckBoxPreference mBackupMovieCheckBoxPreference;
    private CheckBoxPreference mBackupMusicCheckBoxPreference;
    private ListPreference mBackupIntervalListPreference;
    private ListPreference mBackupWifiTimeListPreference;
    private Preference mBackupPreference;
    private ListPreference mBackupNetworkListPreference;
    private Preference mBackupEssidPreference;
    private CheckBoxPreference mBackupRomingCheckBoxPreference;
    private CheckBoxPreference mBackupBatteryCheckBoxPreference;
    private CheckBoxPreference mBackupMobileRunCheckBoxPreference;
    private CheckBoxPreference mSyncRunCheckBoxPreference;
    private CheckBoxPreference mSyncWifiCheckBoxPreference;
    private ListPreference mSyncWifiTimeListPreference;
    private ListPreference mSyncNetworkListPreference;
    private Preference mSyncEssidPreference;
    private CheckBoxPreference mSyncRomingCheckBoxPreference;
    private CheckBoxPreference mSyncBatteryCheckBoxPreference;
    private CheckBoxPreference mSyncAutoCheckBoxPreference;
    private ListPreference mSyncIntervalListPreference;
    private ListPreference mSyncDirectionListPreference;
    private Preference mSyncPreference;
    private ListPreference mSyncFileSizeListPreference;
    /**
     * Looked up both in loadBackupPreference and again in onCreate, and used by the folder-name
     * listeners and refleshBackupEnabled.
     */
    private EditTextPreference mAutoUploadFolderNamePreference;

    /**
     * Intent extra key for the StorageCommon being edited; the same key "nas" carries mStorage to
     * FolderSelectActivity.
     */
    public static final String SETTING_NAS = "nas";

    /**
     * registPref writes the edited values back into this object, and okFinish saves it to disk.
     */
    private StorageCommon mStorage;
    /**
     * Created on the background thread in storageLogin; backupChanged logs it out after a
     * successful save.
     */
    private LoginManager mLoginManager;
    private Protocol mProtocol;

    /**
     * Copied from the storage in loadBackupPreference and written back unchanged by registPref;
     * nothing on this screen edits them.
     */
    private String mBackupFolderId = "";
    private String mBackupDeviceId = "";
    private String mBackupServiceId = "";

    /**
     * Set by every listener that changes a value; onKeyDown uses it to decide whether leaving
     * needs a save or discard prompt.
     */
    private boolean isChanged = false;

    /**
     * Folder segment appended to the chosen storage path, both in onActivityResult and in the
     * folder-name listener.
     */
    private String mAutoUploadFolderName;

    /**
     * Set from the int extra "IntentFlag"; when true, refleshBackupEnabled disables both the
     * destination item and the folder-name item.
     */
    private boolean allreadySettingAutoUpload = false;

    /**
     * Result codes that backupChanged's task returns from doInBackground and checks in
     * onPostExecute.
     */
    private static final int isOK = 0;
    private static final int isERROR = -1;
    private static final int isNetworkERROR = -2;
    private static final int isEXC = 1;

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {

        // A non-zero background setting picks the light theme. Every dialog builder in this class
        // uses the same rule. setTheme runs before super.onCreate so the window is built with it.
        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        } else {
            setTheme(R.style.Theme_AppCompat_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        Bundle extras = it.getExtras();
        try {

            // ストレージを取り出す
            mStorage = (StorageCommon) extras.get(BackupPreferenceActivity.SETTING_NAS);
            if (mStorage != null) {
                // Must run before the findPreference calls below, because it is what adds the
                // preference XML to the screen.
                loadBackupPreference(mStorage);
            }

            // プロトコル取得とログイン
            storageLogin();

            // Reloads the settings so the folder name read below is the stored one and not a stale
            // copy.
            WebAccessApplication.loadSettings(this);

            // フォルダ名の設定
            if (WebAccessApplication.getAppSetting().getAutoUploadFolderName().length() > 0) {
                Log.d(TAG, "already folder name");
                mAutoUploadFolderName = WebAccessApplication.getAppSetting().getAutoUploadFolderName();
            } else {
                Log.d(TAG, "no folder name");
                mAutoUploadFolderName = MobileUtil.getSpecificName(this);
            }

            mAutoUploadFolderNamePreference = (EditTextPreference) findPreference("AutoUploadFolderName");
            if (mAutoUploadFolderName != null) {
                mAutoUploadFolderNamePreference.setText(mAutoUploadFolderName);
                mAutoUploadFolderNamePreference.setSummary(mAutoUploadFolderName);
            }
            // イベント追加
            mAutoUploadFolderNamePreference.setOnPreferenceChangeListener(new OnListPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String changeString = "";
                    String tempString = "";
                    String summaryString = "";

                    // Cleans the input. Empty input falls back to the default name, and any "/" is
                    // removed by splitting and rejoining. For example, "a/b/" splits into
                    // ["a","b"] and becomes "ab", while "/" splits into an empty array and so also
                    // falls back to the default name.
                    if (newValue.toString().length() > 0) {
						/* 「/」を含む場合、「/」を除外する */
                        if (newValue.toString().indexOf("/") != -1) {
                            tempString = "";
                            String[] strs = newValue.toString().split("/");
                            Log.d(TAG, "strs:" + strs);
                            for (int ii = 0; ii < strs.length; ii++) {
                                Log.d(TAG, "strs:" + strs[ii]);
                                tempString += strs[ii];
                            }
                            if (tempString.toString().length() == 0) {
                                changeString = MobileUtil.getSpecificName(BackupPreferenceActivity.this);
                            } else {
                                changeString = tempString;
                            }
                        } else {
                            changeString = newValue.toString();
                        }
                    } else {
                        changeString = MobileUtil.getSpecificName(BackupPreferenceActivity.this);
                    }

                    // The cleaned name is shown and saved here by hand, because returning false
                    // below stops the framework from storing the raw newValue.
                    mAutoUploadFolderNamePreference.setText(changeString);
                    mAutoUploadFolderNamePreference.setSummary(changeString);
                    saveAutoUploadFolderName(changeString);
                    String folderName = changeString;
                    mAutoUploadFolderName = folderName;
                    // Summary変更も行う
                    changeString = "";
                    // Rewrites the destination summary only when a destination is already shown.
                    // Splitting on "/" leaves an empty first element and the old folder name last,
                    // so the loop keeps only the middle parts. For example, "/webaxs/old" gives
                    // ["","webaxs","old"], the loop keeps "/webaxs", which is saved as the storage
                    // name, and the summary becomes "/webaxs/new".
                    if (mBackupPreference.getSummary().toString().length() > 0
                            && !mBackupPreference.getSummary().toString().equals(getString(R.string.backup_folder_input))) {
                        String[] strs = mBackupPreference.getSummary().toString().split("/");
                        for (int ii = 1; ii < strs.length - 1; ii++) {
                            changeString += "/" + strs[ii].toString();
                        }
                        Log.d(TAG, "changePath:" + changeString);
                        saveAutoUploadStorageName(changeString);
                        summaryString = changeString + "/" + folderName;
                        mBackupPreference.setSummary(summaryString);
                        mStorage.setBackup(summaryString);
                        // registPref copies every current UI value into mStorage and saves it, not
                        // only the new path, so other pending edits are written here too.
                        registPref(mStorage);
                    }
                    // Returning false keeps the framework from replacing the cleaned text with the
                    // raw input.
                    return false;
                }
            });
            mAutoUploadFolderNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Puts the caret after the existing text, so typing appends instead of
                    // starting at position zero.
                    mAutoUploadFolderNamePreference.getEditText().setSelection(mAutoUploadFolderNamePreference.getText().length());
                    return false;
                }
            });
            Log.d(TAG, "getAutoUploadFolderName()" + WebAccessApplication.getAppSetting().getAutoUploadFolderName());
            mAutoUploadFolderNamePreference.setSummary(mAutoUploadFolderName);
            Log.d(TAG, "Locale : " + Locale.getDefault().toString());

            // Titles are set from string resources at runtime, replacing whatever titles the XML
            // gives these keys.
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

            // A value of 1 marks auto-upload as already set up. 0, any other value, or a missing
            // key (getInt then returns 0) leave the flag false.
            int flags = extras.getInt("IntentFlag");
            switch (flags) {
                case 0:
                    allreadySettingAutoUpload = false;
                    break;
                case 1:
                    allreadySettingAutoUpload = true;
                    break;
                default:
                    allreadySettingAutoUpload = false;
                    break;
            }

            // Called again because the call inside loadBackupPreference ran before
            // allreadySettingAutoUpload was set.
            refleshBackupEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * backupStorageNameの保存
     *
     * @param storageNamePath
     */
    private void saveAutoUploadStorageName(String storageNamePath) {
        Log.d(TAG, "storageName:" + storageNamePath);
        // Settings are reloaded before the field is changed, so saveSettings writes back current
        // values for every other setting.
        WebAccessApplication.loadSettings(this);
        WebAccessApplication.getAppSetting().setAutoUploadStorageName(storageNamePath);
        WebAccessApplication.saveSettings(this);
    }

    /**
     * backupFolderNameの保存
     *
     * @param fileNameStr
     */
    private void saveAutoUploadFolderName(String fileNameStr) {
        Log.d(TAG, "folderName:" + fileNameStr);
        // Same load, change, save order as saveAutoUploadStorageName, for the folder-name setting.
        WebAccessApplication.loadSettings(this);
        WebAccessApplication.getAppSetting().setAutoUploadFolderName(fileNameStr);
        WebAccessApplication.saveSettings(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no edits the key gets its default handling. Otherwise a dialog that cannot be
        // dismissed by tapping outside offers save (OK runs backupChanged), stay (cancel) or leave
        // without saving (finish). Returning false without calling super keeps the activity open
        // until the user picks one.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (isChanged != true) {
                return super.onKeyDown(keyCode, event);
            }
            AlertDialog.Builder builder;
            WebAccessApplication.loadSettings(this);
            if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
            } else {
                builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
            }

            builder.setMessage(getString(R.string.setting_edit_msg));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // backupChanged can still refuse, for example when no destination is chosen,
                    // and then the activity stays open.
                    backupChanged();

                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            // 保存せずに閉じるボタン
            builder.setNeutralButton(getString(R.string.cancel_edit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BackupPreferenceActivity.this.finish();
                }
            });
            builder.setCancelable(false);

            AlertDialog dlg = builder.create();
            dlg.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadBackupPreference(StorageCommon dbStor) {
        try {
            // Adds the preference hierarchy; every findPreference in this class depends on it
            // having run.
            addPreferencesFromResource(R.xml.pref_backup);

            mBackupPhotoCheckBoxPreference = (CheckBoxPreference) findPreference("checkbox_backup_photo");
            mBackupPhotoAutoCheckBoxPreference = (CheckBoxPreference) findPreference("checkbox_backup_photo_auto");
            mBackupMovieCheckBoxPreference = (CheckBoxPreference) findPreference("checkbox_backup_movie");
            mBackupMusicCheckBoxPreference = (CheckBoxPreference) findPreference("checkbox_backup_music");

            mBackupIntervalListPreference = (ListPreference) findPreference("list_backup_interval");
            mBackupWifiTimeListPreference = (ListPreference) findPreference("list_backup_wifi_time");
            mBackupPreference = (Preference) findPreference("backup");
            mBackupNetworkListPreference = (ListPreference) findPreference("list_network");
            mBackupEssidPreference = (Preference) findPreference("pref_essid");

            mBackupRomingCheckBoxPreference = (CheckBoxPreference) findPreference("checkbox_roming");
            mBackupBatteryCheckBoxPreference = (CheckBoxPreference) findPreference("checkbox_battery");
            mBackupMobileRunCheckBoxPreference = (CheckBoxPreference) findPreference("MobileRun");

            mAutoUploadFolderNamePreference = (EditTextPreference) findPreference("AutoUploadFolderName");

            mBackupFolderId = dbStor.getBackupFolderFileId();
            mBackupDeviceId = dbStor.getBackupFolderDeviceId();
            mBackupServiceId = dbStor.getBackupFolderServiceId();
            // Later code calls getSummary().toString() on this item, so a null summary is replaced
            // with an empty string.
            if (mBackupEssidPreference.getSummary() == null) {
                mBackupEssidPreference.setSummary("");
            }

            // 表示をDBより設定する
            mBackupPhotoCheckBoxPreference.setChecked(dbStor.isBackupPhoto());
            mBackupPhotoAutoCheckBoxPreference.setChecked(dbStor.isBackupPhotoAuto());
            mBackupMovieCheckBoxPreference.setChecked(dbStor.isBackupMovie());
            mBackupMusicCheckBoxPreference.setChecked(dbStor.isBackupMusic());

            // Interval value 0 means automatic backup is off, so the stored interval is shown only
            // when isBackupAuto is true.
            if (dbStor.isBackupAuto() == true) {
                mBackupIntervalListPreference.setValue(String.valueOf(dbStor.getBackupInterval()));
            } else {
                mBackupIntervalListPreference.setValue(String.valueOf(0));
            }

            // Wi-Fi wait time 0 means off. The app-wide WifiAutoUpload flag is set to match and
            // saved right away, while loading, before any user edit.
            if (dbStor.isBackupWifi() == true) {
                mBackupWifiTimeListPreference.setValue(String.valueOf(dbStor.getBackupWifiTime()));
                WebAccessApplication.getAppSetting().setWifiAutoUpload(true);
                WebAccessApplication.saveSettings(this);
            } else {
                mBackupWifiTimeListPreference.setValue(String.valueOf(0));
                WebAccessApplication.getAppSetting().setWifiAutoUpload(false);
                WebAccessApplication.saveSettings(this);
            }

            mBackupNetworkListPreference.setValue(String.valueOf(dbStor.getBackupNetwork()));
            mBackupEssidPreference.setSummary(dbStor.getBackupEssid());

            mBackupRomingCheckBoxPreference.setChecked(dbStor.getBackupRoming());
            mBackupBatteryCheckBoxPreference.setChecked(dbStor.getBackupPowerConnectOnly());
            mBackupMobileRunCheckBoxPreference.setChecked(dbStor.getBackupMobileRun());

            // The summaries show the entry text of the selected value instead of the raw value.
            mBackupIntervalListPreference.setSummary(mBackupIntervalListPreference.getEntry());
            mBackupWifiTimeListPreference.setSummary(mBackupWifiTimeListPreference.getEntry());

            // 保存先表示
            String displayStr = "";

            // Builds the destination text from the two saved settings. Storage and folder both set
            // gives "storage/folder". Only storage set appends the default name and saves it as
            // the folder. Only folder set assumes "/webaxs" and saves it as the storage. Neither
            // set shows the backup_folder_input prompt, which backupChanged and
            // refleshBackupEnabled treat as "no destination".
            String saveFolderName = WebAccessApplication.getAppSetting().getAutoUploadFolderName();
            String saveStorageName = WebAccessApplication.getAppSetting().getAutoUploadStorageName();
            if (saveStorageName.toString().length() > 0) {
                if (saveFolderName.toString().length() > 0) {
                    displayStr = saveStorageName + "/" + saveFolderName;
                } else {
                    displayStr = saveStorageName + "/" + MobileUtil.getSpecificName(this);
                    saveAutoUploadFolderName(MobileUtil.getSpecificName(this));
                }
            } else {
                if (saveFolderName.toString().length() > 0) {
                    displayStr = "/webaxs" + "/" + saveFolderName;
                    saveAutoUploadStorageName("/webaxs");
                } else {
                    displayStr = getString(R.string.backup_folder_input);
                }
            }
            mBackupPreference.setSummary(displayStr);

            // Sets the first enabled states before any listener exists.
            refleshBackupEnabled();
            // Each list and checkbox listener stores the value itself and returns false, so the
            // framework does not apply newValue a second time.
            mBackupIntervalListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mBackupIntervalListPreference.setValue(newValue.toString());

                    mBackupIntervalListPreference.setSummary(mBackupIntervalListPreference.getEntry());
                    isChanged = true;
                    refleshBackupEnabled();
                    return false;
                }
            });
            mBackupWifiTimeListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mBackupWifiTimeListPreference.setValue(newValue.toString());
                    mBackupWifiTimeListPreference.setSummary(mBackupWifiTimeListPreference.getEntry());

                    // A non-zero wait time starts the Wi-Fi check through
                    // checkWiFiStatusAndSyncAutoUpload and saves WifiAutoUpload=true at once,
                    // without waiting for the OK button.
                    if (Integer.valueOf(mBackupWifiTimeListPreference.getValue()) != 0) {
                        WebAccessApplication.checkWiFiStatusAndSyncAutoUpload(getBaseContext());
                        WebAccessApplication.getAppSetting().setWifiAutoUpload(true);
                        WebAccessApplication.saveSettings(getBaseContext());

                        // 通信種別のリストを変更する
                        if (Integer.valueOf(mBackupIntervalListPreference.getValue()) == 0
                                && mBackupPhotoAutoCheckBoxPreference.isChecked() == false) {
                            mBackupNetworkListPreference.setValue(Integer.toString(1));
                            mBackupNetworkListPreference.setSummary(R.string.setting_network_type_wifi);
                        } else if (Integer.valueOf(mBackupNetworkListPreference.getValue()) == 0) {
                            mBackupNetworkListPreference.setValue(Integer.toString(2));
                            mBackupNetworkListPreference.setSummary(R.string.setting_network_type_3gwifi);
                        }
                        // 同時にESSIDチェックを行う
                        if (mBackupEssidPreference.getSummary().toString().equals("")) {
                            final String essid = MobileUtil.getEssId(BackupPreferenceActivity.this);
                            if (essid.equals("")) {
                                DialogUtil.okDialog(BackupPreferenceActivity.this,
                                        getString(R.string.warn_wifi_connected));
                                isChanged = true;
                                refleshBackupEnabled();
                                return false;
                            }
                            AlertDialog.Builder builder;
                            WebAccessApplication.loadSettings(BackupPreferenceActivity.this);
                            if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                                builder = new AlertDialog.Builder(BackupPreferenceActivity.this,
                                        R.style.Theme_AppCompat_Light_Dialog);
                            } else {
                                builder = new AlertDialog.Builder(BackupPreferenceActivity.this,
                                        R.style.Theme_AppCompat_Dialog);
                            }

                            builder.setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            mBackupEssidPreference.setSummary(essid);
                                            isChanged = true;
                                            refleshBackupEnabled();
                                        }
                                    });

                            builder.setNegativeButton(getString(R.string.cancel), null);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.setting_essid));
                            builder.setMessage(String.format(getString(R.string.setting_essid_msg), essid));
                            AlertDialog dlg = builder.create();
                            dlg.show();
                        }
                    } else {
                        // しない場合、チェックタイマーの停止と登録。
                        WebAccessApplication.stopCheckWifiCheckTimer();
                        WebAccessApplication.getAppSetting().setWifiAutoUpload(false);
                        WebAccessApplication.saveSettings(getBaseContext());
                    }
                    isChanged = true;
                    refleshBackupEnabled();
                    return false;
                }
            });

            // Checking photo warns about large data and enables auto-on-shoot. Unchecking disables
            // and clears auto-on-shoot, which refleshBackupEnabled also enforces.
            mBackupPhotoCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mBackupPhotoCheckBoxPreference.setChecked(Boolean.valueOf(newValue.toString()));
                    if (mBackupPhotoCheckBoxPreference.isChecked()) {
                        mBackupPhotoAutoCheckBoxPreference.setEnabled(true);
                        DialogUtil.okDialog(BackupPreferenceActivity.this, getString(R.string.setting_backup_lots_data));
                    } else {
                        mBackupPhotoAutoCheckBoxPreference.setEnabled(false);
                        mBackupPhotoAutoCheckBoxPreference.setChecked(false);
                    }
                    isChanged = true;
                    refleshBackupEnabled();
                    return false;
                }
            });


            // Auto-on-shoot also decides, in refleshBackupEnabled, whether the network, ESSID,
            // roaming and battery items stay enabled when both times are 0.
            mBackupPhotoAutoCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mBackupPhotoAutoCheckBoxPreference.setChecked(Boolean.valueOf(newValue.toString()));
                    if (mBackupPhotoAutoCheckBoxPreference.isChecked()) {
                        DialogUtil.okDialog(BackupPreferenceActivity.this,
                                getString(R.string.setting_backup_shotting_alert));
                    }
                    isChanged = true;
                    refleshBackupEnabled();
                    return false;
                }
            });

            // Movie and music share SetCheckboxChanged, which returns true, unlike the other
            // listeners here.
            mBackupMovieCheckBoxPreference.setOnPreferenceChangeListener(new SetCheckboxChanged());
            mBackupMusicCheckBoxPreference.setOnPreferenceChangeListener(new SetCheckboxChanged());

            // Opens the folder picker with request code 1; onActivityResult reads the chosen path
            // from the "SELECT_PATH" extra.
            mBackupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent it = new Intent(BackupPreferenceActivity.this, FolderSelectActivity.class);
                    it.putExtra("nas", mStorage);
                    it.putExtra("isNas", true);
                    it.putExtra("isTop", true);
                    it.putExtra("isSetting", true);
                    it.putExtra("isBackup", true);
                    startActivityForResult(it, 1);
                    return false;
                }
            });

            // The choice is matched by entry text against string resources, so the entries in the
            // XML must equal those strings for these branches to work.
            mBackupNetworkListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String currentNetworkType = preference.getSummary().toString();
                    ListPreference listPreference = (ListPreference) preference;
                    listPreference.setValue(newValue.toString());
                    mBackupNetworkListPreference.setSummary(mBackupNetworkListPreference.getEntry());
                    String networkType = mBackupNetworkListPreference.getEntry().toString();

                    // 3Gのみが選択され、Wi-Fi待ち時間が設定されている場合は3G+Wi-Fiにする
                    if (networkType.equals(getString(R.string.setting_network_type_3g))
                            && Integer.valueOf(mBackupWifiTimeListPreference.getValue()) != 0) {
                        DialogUtil.okDialog(BackupPreferenceActivity.this, getString(R.string.setting_network_3g_wifiwait_alert));
                        mBackupNetworkListPreference.setValue(Integer.toString(2));
                        mBackupNetworkListPreference.setSummary(R.string.setting_network_type_3gwifi);
                        networkType = mBackupNetworkListPreference.getEntry().toString();
                    }

                    // 3Gが使える場合メッセージ
                    if (networkType.equals(getString(R.string.setting_network_type_3g))
                            || networkType.equals(getString(R.string.setting_network_type_3gwifi))) {
                        DialogUtil.okDialog(BackupPreferenceActivity.this, getString(R.string.setting_network_3g_alert));
                    }

                    // Wi-Fi・3G+Wi-Fiの場合ESSID入力をする。
                    if ((networkType.equals(getString(R.string.setting_network_type_wifi)) || networkType
                            .equals(getString(R.string.setting_network_type_3gwifi)))) {
                        if (mBackupEssidPreference.getSummary().toString().equals("")) {
                            final String essid = MobileUtil.getEssId(BackupPreferenceActivity.this);
                            if (essid.equals("")) {
                                DialogUtil.okDialog(BackupPreferenceActivity.this,
                                        getString(R.string.warn_wifi_connected));
                                isChanged = true;
                                refleshBackupEnabled();
                                return false;
                            }
                            AlertDialog.Builder builder;
                            WebAccessApplication.loadSettings(BackupPreferenceActivity.this);
                            if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                                builder = new AlertDialog.Builder(BackupPreferenceActivity.this,
                                        R.style.Theme_AppCompat_Light_Dialog);
                            } else {
                                builder = new AlertDialog.Builder(BackupPreferenceActivity.this,
                                        R.style.Theme_AppCompat_Dialog);
                            }

                            builder.setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            mBackupEssidPreference.setSummary(essid);
                                            isChanged = true;
                                            refleshBackupEnabled();
                                        }
                                    });

                            builder.setNegativeButton(getString(R.string.cancel), null);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.setting_essid));
                            builder.setMessage(String.format(getString(R.string.setting_essid_msg), essid));
                            AlertDialog dlg = builder.create();
                            dlg.show();
                        }
                    }
                    isChanged = true;
                    refleshBackupEnabled();
                    return false;
                }
            });

            // essid 設定
            mBackupEssidPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    if (RuntimePermissionUtility.hasPermissions(getBaseContext(),
                            RuntimePermissionUtility.PERMISSION_LOCATION) == false) {
                        permissionLocationAlert();
                        return false;
                    } else {
                        LocationManager locationManager = null;
                        locationManager = (LocationManager) getBaseContext().getSystemService(
                                Context.LOCATION_SERVICE);
                        boolean coreLocationEnabled = locationManager
                                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (coreLocationEnabled == false) {
                            coreLocationDisableAlert();
                            return false;
                        } else {
                            showSSIDSettingDialog();
                        }
                    }

                    refleshBackupEnabled();
                    return false;
                }
            });

            // ローミング
            mBackupRomingCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mBackupRomingCheckBoxPreference.setChecked(Boolean.valueOf(newValue.toString()));
                    if (mBackupRomingCheckBoxPreference.isChecked()) {
                        // メッセージ
                        DialogUtil.okDialog(BackupPreferenceActivity.this,
                                getString(R.string.setting_network_roaming_alert));
                    }
                    isChanged = true;
                    refleshBackupEnabled();
                    return false;
                }
            });

            // バッテリー関連
            mBackupBatteryCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mBackupBatteryCheckBoxPreference.setChecked(Boolean.valueOf(newValue.toString()));
                    isChanged = true;
                    refleshBackupEnabled();
                    return false;
                }
            });

            // モバイルで実行
            mBackupMobileRunCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    mBackupMobileRunCheckBoxPreference.setChecked(Boolean.valueOf(newValue.toString()));
                    if (mBackupMobileRunCheckBoxPreference.isChecked()) {
                        // メッセージ
                        DialogUtil.okDialog(BackupPreferenceActivity.this,
                                getString(R.string.setting_backup_shotting_alert));
                    }
                    isChanged = true;
                    refleshBackupEnabled();
                    return false;
                }
            });
            // The OK button inside the preference list saves through backupChanged, the same path
            // as OK in the leave prompt.
            ButtonPreference okButtonPref = (ButtonPreference) findPreference("ok");
            // okボタン
            okButtonPref.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    backupChanged();
                }
            });

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    } // end loadBackupPreference

    /**
     * Stores the new list value and returns false, leaving the summary unchanged. The only use is
     * as the base of the folder-name listener in onCreate, which overrides this method.
     */
    private class OnListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setValue(newValue.toString());

            return false;
        }
    }

    /**
     * Validates, then saves. With no destination chosen, the prompt text itself is shown and
     * nothing is saved.
     */
    private void backupChanged() {
        if (mBackupPreference.getSummary().toString().equals(getString(R.string.backup_folder_input))) {
            DialogUtil.okDialog(BackupPreferenceActivity.this, getString(R.string.backup_folder_input));
            return;
        }

        // Rejects automatic scheduling with no media type. For example, interval 60 with photo,
        // music and movie all unchecked shows backup_auto_not_setting, while interval 0 and wait
        // time 0 with nothing checked passes. Auto-on-shoot is not part of this check.
        if (!(Integer.valueOf(mBackupIntervalListPreference.getValue()) == 0
                && Integer.valueOf(mBackupWifiTimeListPreference.getValue()) == 0)
                && (mBackupPhotoCheckBoxPreference.isChecked() != true
                && mBackupMusicCheckBoxPreference.isChecked() != true
                && mBackupMovieCheckBoxPreference.isChecked() != true)) {
            DialogUtil.okDialog(BackupPreferenceActivity.this, getString(R.string.backup_auto_not_setting));
        } else {

            // While WebAccessApplication.isRun() is true, settings are not saved and a dialog
            // explains why.
            if (WebAccessApplication.isRun()) {
                DialogUtil.okDialog(BackupPreferenceActivity.this, getString(R.string.process_auto_lock_change));
            } else {
                // doInBackground returns isOK directly, so onPostExecute reaches the isOK branch.
                new NasProtocolTask<Void>(BackupPreferenceActivity.this, false) {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        return BackupPreferenceActivity.this.isOK;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);

                        if (result.intValue() == BackupPreferenceActivity.this.isERROR) {
                            DialogUtil.okDialog(BackupPreferenceActivity.this,
                                    getString(R.string.nas_regist_error));
                        } else if (result.intValue() == BackupPreferenceActivity.this.isNetworkERROR) {
                            DialogUtil.okDialog(BackupPreferenceActivity.this, getString(R.string.network_error));
                        } else if (result.intValue() == BackupPreferenceActivity.this.isEXC) {
                            ;
                        } else if (result.intValue() == BackupPreferenceActivity.this.isOK) {
                            // Saves before finishing. The logout runs in its own AsyncTask instead
                            // of on the UI thread, and finish does not wait for it.
                            registPref(mStorage);

                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    mLoginManager.logout();
                                    return null;
                                }

                            }.execute();

                            finish();
                        }
                    }
                }.execute((Void) null);
            }
        }

    }

    /**
     * Enables every item first, then applies the rules below in order. Most rules only disable
     * items, but two also change values: unchecking auto-on-shoot and forcing network "1". So
     * calling this is more than a display refresh.
     */
    private void refleshBackupEnabled() {
        // 表示をuiに反映
        mBackupPhotoCheckBoxPreference.setEnabled(true);
        mBackupPhotoAutoCheckBoxPreference.setEnabled(true);
        mBackupMovieCheckBoxPreference.setEnabled(true);
        mBackupMusicCheckBoxPreference.setEnabled(true);
        mBackupIntervalListPreference.setEnabled(true);
        mBackupWifiTimeListPreference.setEnabled(true);
        mBackupNetworkListPreference.setEnabled(true);
        mBackupEssidPreference.setEnabled(true);
        mBackupRomingCheckBoxPreference.setEnabled(true);
        mBackupBatteryCheckBoxPreference.setEnabled(true);
        mBackupMobileRunCheckBoxPreference.setEnabled(true);

        // 写真　＋　撮影時自動の有効制限
        if (mBackupPhotoCheckBoxPreference.isChecked()) {
            mBackupPhotoAutoCheckBoxPreference.setEnabled(true);
        } else {
            mBackupPhotoAutoCheckBoxPreference.setEnabled(false);
            mBackupPhotoAutoCheckBoxPreference.setChecked(false);
        }

        // 保存先未選択の場合、すべて操作禁止
        if (mBackupPreference.getSummary().toString().equals(getString(R.string.backup_folder_input))) {
            mBackupPhotoCheckBoxPreference.setEnabled(false);
            mBackupPhotoAutoCheckBoxPreference.setEnabled(false);
            mBackupMovieCheckBoxPreference.setEnabled(false);
            mBackupMusicCheckBoxPreference.setEnabled(false);
            mBackupIntervalListPreference.setEnabled(false);
            mBackupWifiTimeListPreference.setEnabled(false);
            mBackupNetworkListPreference.setEnabled(false);
            mBackupEssidPreference.setEnabled(false);
            mBackupRomingCheckBoxPreference.setEnabled(false);
            mBackupBatteryCheckBoxPreference.setEnabled(false);
        }

        // 設定時間0 = 自動取り込みの詳細設定はできない
        if (Integer.valueOf(mBackupIntervalListPreference.getValue()) == 0
                && Integer.valueOf(mBackupWifiTimeListPreference.getValue()) == 0
                && mBackupPhotoAutoCheckBoxPreference.isChecked() != true) {
            mBackupNetworkListPreference.setEnabled(false);
            mBackupEssidPreference.setEnabled(false);
            mBackupRomingCheckBoxPreference.setEnabled(false);
            mBackupBatteryCheckBoxPreference.setEnabled(false);
        }

        // wifi-timeのチェックが入っている場合　ネットワーク種別変更
        if (Integer.valueOf(mBackupIntervalListPreference.getValue()) == 0
                && Integer.valueOf(mBackupWifiTimeListPreference.getValue()) != 0
                && mBackupPhotoAutoCheckBoxPreference.isChecked() != true) {
            mBackupNetworkListPreference.setEnabled(false);
            mBackupNetworkListPreference.setValue(Integer.toString(1));
            mBackupNetworkListPreference.setSummary(R.string.setting_network_type_wifi);
        }

        // 自動アップロード設定済みの場合はﾌｫﾙﾀﾞ選択禁止
        if (allreadySettingAutoUpload == true) {
            mBackupPreference.setEnabled(false);
            mAutoUploadFolderNamePreference.setEnabled(false);
        } else {
            mBackupPreference.setEnabled(true);
            mAutoUploadFolderNamePreference.setEnabled(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            saveAutoUploadStorageName(extras.getString("SELECT_PATH"));
            String selectPath = extras.getString("SELECT_PATH") + "/" + mAutoUploadFolderName;
            if (requestCode == 1) {
                mBackupPreference.setSummary(selectPath);
                isChanged = true;
            }
            refleshBackupEnabled();
        }
    }

    /**
     * Shared by the movie and music checkboxes. It warns on checking, sets the state by hand and
     * returns true, so the framework also applies newValue.
     */
    public class SetCheckboxChanged implements Preference.OnPreferenceChangeListener {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Boolean isChecked = Boolean.valueOf(newValue.toString());
            if (isChecked) {
                DialogUtil.okDialog(BackupPreferenceActivity.this, getString(R.string.setting_backup_lots_data));
            }
            isChanged = true;
            ((CheckBoxPreference) preference).setChecked(isChecked);
            refleshBackupEnabled();
            return true;
        }
    }

    /**
     * Copies the UI into dbStor. A non-zero interval or wait time also sets the matching on/off
     * flag, while the number itself is stored even when it is 0. The destination is taken from the
     * summary text, which is why callers check for the prompt text first. Marks the entry
     * initialised and saves through okFinish.
     */
    private void registPref(StorageCommon dbStor) {
        dbStor.setBackupPhoto(mBackupPhotoCheckBoxPreference.isChecked());
        dbStor.setBackupPhotoAuto(mBackupPhotoAutoCheckBoxPreference.isChecked());
        dbStor.setBackupMovie(mBackupMovieCheckBoxPreference.isChecked());
        dbStor.setBackupMusic(mBackupMusicCheckBoxPreference.isChecked());

        if (Integer.valueOf(mBackupIntervalListPreference.getValue()) != 0) {
            dbStor.setBackupAuto(true);
        } else {
            dbStor.setBackupAuto(false);
        }
        dbStor.setBackupInterval(Integer.valueOf(mBackupIntervalListPreference.getValue()));

        if (Integer.valueOf(mBackupWifiTimeListPreference.getValue()) != 0) {
            dbStor.setBackupWifi(true);
        } else {
            dbStor.setBackupWifi(false);
        }
        dbStor.setBackupWifiTime(Integer.valueOf((mBackupWifiTimeListPreference.getValue())));

        dbStor.setBackup(mBackupPreference.getSummary().toString());
        dbStor.setBackupFolderFileId(mBackupFolderId);
        dbStor.setBackupFolderServiceId(mBackupServiceId);
        dbStor.setBackupFolderDeviceId(mBackupDeviceId);

        dbStor.setBackupNetwork(Integer.valueOf(mBackupNetworkListPreference.getValue()));
        dbStor.setBackupEssid(mBackupEssidPreference.getSummary().toString());

        dbStor.setBackupRoming(mBackupRomingCheckBoxPreference.isChecked());
        dbStor.setBackupPowerConnectOnly(mBackupBatteryCheckBoxPreference.isChecked());
        dbStor.setBackupMobileRun(mBackupMobileRunCheckBoxPreference.isChecked());
        dbStor.setBackupInitFlag(true);

        okFinish(dbStor);
    }

    /**
     * Builds a confirm dialog whose OK applies isChecked to the sync Wi-Fi checkbox, enables or
     * disables the sync wait-time list to match, and marks the screen changed.
     */
    private AlertDialog newAlertDialogAboutSyncWifiDetection(final boolean isChecked) {
        DialogInterface.OnClickListener onclicListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mSyncWifiCheckBoxPreference.setChecked(isChecked);
                mSyncWifiTimeListPreference.setEnabled(isChecked);
                isChanged = true;
            }
        };

        return new AlertDialog.Builder(BackupPreferenceActivity.this, R.style.Style_OpenDialog_Button)
                .setTitle(getString(R.string.title_wifi_detection))
                .setMessage(getString(R.string.setting_sync_wifi_check))
                .setPositiveButton(getString(R.string.ok), onclicListener)
                .setNegativeButton(getString(R.string.cancel), null).setCancelable(false).create();
    }

    /**
     * DBを更新
     *
     * @param dbStor
     */
    private void okFinish(StorageCommon dbStor) {
        // Writes the storage to its own XML path, then reloads the app-wide storage list and
        // backup storage so other screens see the new values.
        dbStor.savePref(this, dbStor.getXMLPath());

        WebAccessApplication.loadStorageList(this);
        WebAccessApplication.loadBackupStorage(this);
    }

    /**
     * プロトコルの取得とログイン
     */
    private void storageLogin() {
        // Creates the protocol for the storage's type and logs in off the UI thread, returning 200
        // for success and 403 for any failure. A failure shows a dialog that cannot be dismissed
        // outside its button, whose OK closes the activity. If no storage was passed,
        // mStorage.getStorageType() throws, so the catch returns 403 and that dialog appears.
        new NasProtocolTask(this, false) {

            @Override
            protected void onPreExecute() {
                // The loading message is set before super.onPreExecute, so it is already in place
                // when the base class method runs.
                mMessage = mActivity.getString(R.string.now_loading);
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Object... params) {
                // login() returning false produces 403 and the failure dialog. Exceptions
                // from protocol creation or login are printed and also return 403.
                try {

                    StorageAccessProtocolFactory factory = new StorageAccessProtocolFactory();
                    mProtocol = factory.createProtocol(mStorage.getStorageType(), mStorage);
                    // ﾛｸﾞｲﾝﾏﾈｰｼﾞｬｰ設定
                    mLoginManager = new LoginManager(BackupPreferenceActivity.this, mStorage, mProtocol);
                    boolean isLoginSuccess = mLoginManager.login();

                    // ﾛｸﾞｲﾝ失敗
                    if (!isLoginSuccess) {
                        LogUtil.w(TAG, "BackupPreferenceActivity:ログイン失敗");
                        return 403; // ﾛｸﾞｲﾝ失敗を返す
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return 403;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 403;
                }
                return 200;
            }

            @Override
            protected void onPostExecute(final Integer result) {
                Log.d(TAG, "onPostExecute : result = " + Integer.toString(result));
                if (result.intValue() == 200) {
                    Log.d(TAG, "login success");
                } else {
                    Log.d(TAG, "login fail");

                    AlertDialog.Builder builder;
                    WebAccessApplication.loadSettings(BackupPreferenceActivity.this);
                    if (WebAccessApplication.getAppSetting().getBackground() != 0) {
                        builder = new AlertDialog.Builder(BackupPreferenceActivity.this,
                                R.style.Theme_AppCompat_Light_Dialog);
                    } else {
                        builder = new AlertDialog.Builder(BackupPreferenceActivity.this,
                                R.style.Theme_AppCompat_Dialog);
                    }
                    String message = getString(R.string.login_msg_fail);
                    String ok = getString(R.string.ok);
                    builder.setMessage(message);
                    builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
                super.onPostExecute(result);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the task closes the activity, because the screen cannot work without
                // the login.
                super.onCancel(dialog);
                BackupPreferenceActivity.this.finish();
            }
        }.execute((Void) null);
    }

    /**
     * ESSID定義時のアクション
     */
    void showSSIDSettingDialog() {
        // An empty SSID means none could be read, so only a warning is shown. Otherwise the SSID
        // is placed into setting_essid_msg, and OK stores it as the ESSID summary; cancel leaves
        // the old value.
        final String essid = MobileUtil.getEssId(BackupPreferenceActivity.this);
        if (essid.equals("")) {
            DialogUtil.okDialog(this, getString(R.string.warn_wifi_connected));
            return;
        }
        AlertDialog.Builder builder;
        WebAccessApplication.loadSettings(this);
        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
        }

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mBackupEssidPreference.setSummary(essid);
                isChanged = true;
                refleshBackupEnabled();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.setting_essid));
        builder.setMessage(String.format(getBaseContext().getString(R.string.setting_essid_msg), essid));
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * The positive button asks for location permission with request code 4, which
     * onRequestPermissionsResult checks. requestPermissions exists only from API 23, hence the
     * version guard. The negative button does nothing.
     */
    public void permissionLocationAlert() {
        AlertDialog dialog;
        AlertDialog.Builder builder;
        WebAccessApplication.loadSettings(this);
        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
        }
        builder.setPositiveButton(getString(R.string.runtime_permission_autoupload_location_funcation_alert_positive_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(RuntimePermissionUtility.PERMISSION_LOCATION, 4);
                        }
                    }

                });
        builder.setNegativeButton(getString(R.string.runtime_permission_autoupload_location_funcation_alert_negative_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialog = builder.create();
        dialog.setTitle(getString(R.string.runtime_permission_autoupload_location_funcation_alert_title));
        dialog.setMessage(getString(R.string.runtime_permission_autoupload_location_funcation_alert_message));
        dialog.show();
    }

    /**
     * Used after a denial the system will not ask about again. The positive button opens this
     * app's details page in system settings, built from "package:" plus the package name. The
     * message is formatted with Locale.ROOT from the location permission type name.
     */
    public void showLocationAlertDialog() {


        AlertDialog dialog;
        AlertDialog.Builder builder;
        WebAccessApplication.loadSettings(this);
        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
        }

        builder.setPositiveButton(getString(R.string.runtime_permission_dialog_positive_button),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton(getString(R.string.runtime_permission_dialog_negative_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        // パーミッション名はエラーメッセージ表示用に利用
        String permName = getString(R.string.runtime_permission_dialog_type_location);
        String message = String.format(Locale.ROOT, getString(R.string.runtime_permission_dialog_message),
                permName);
        dialog = builder.create();
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Only tells the user that the location function is off; its single button just closes the
     * dialog.
     */
    public void coreLocationDisableAlert() {
        AlertDialog dialog;
        AlertDialog.Builder builder;
        WebAccessApplication.loadSettings(this);
        if (WebAccessApplication.getAppSetting().getBackground() != 0) {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
        }
        builder.setPositiveButton(getString(R.string.runtime_permission_autoupload_core_location_function_alert_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

        dialog = builder.create();

        dialog.setTitle(getString(R.string.runtime_permission_autoupload_core_location_function_alert_title));
        dialog.setMessage(getString(R.string.runtime_permission_autoupload_core_location_function_alert_message));
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On denial, if the system can still ask again, a toast is shown. Otherwise the settings
        // dialog is posted to the handler, so it opens after this callback returns. On grant, the
        // same provider check as the ESSID click decides between the location alert and the SSID
        // dialog.
        if (RuntimePermissionUtility.checkGrantResults(grantResults) == false) {
            boolean showRequestPermission = RuntimePermissionUtility.shouldShowRequestPermission(
                    this, RuntimePermissionUtility.PERMISSION_LOCATION[0]);

            if (showRequestPermission == true && requestCode == 4) {
                Toast.makeText(this, R.string.runtime_permission_no_location_toast,
                        Toast.LENGTH_SHORT).show();
            } else {
                Handler handler = new Handler();

                handler.post(new Runnable() {
                    public void run() {
                        if (requestCode == 4) {
                            showLocationAlertDialog();
                        }
                    }
                });
            }
        } else {
            // Permission granted for code 4: the network location provider must also be on before
            // the SSID can be shown.
            if (requestCode == 4) {
                LocationManager locationManager = null;
                locationManager = (LocationManager) getBaseContext().getSystemService(
                        Context.LOCATION_SERVICE);
                boolean coreLocationEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (coreLocationEnabled == false) {
                    coreLocationDisableAlert();
                } else {
                    showSSIDSettingDialog();
                }
            }
        }
    }

}
