/*
 * Walks the user through setting up automatic upload to a NAS storage. A single ViewFlipper holds
 * the configure page, the NAS list, the login page and a finish page. Each entry action checks
 * notification, storage and location permissions and the network location provider, in that order.
 * The first missing one records a request code in storageCode and storageMethod and shows a
 * rationale dialog. onRequestPermissionsResult then resumes the chain and replays the original
 * action through performPendingAction. Backup state lives in static WebAccessApplication fields,
 * which the handlers load, enable or disable, and schedule or cancel.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.upload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.List;

import androidx.activity.ActionRunnable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.text.HtmlCompat;
import androidx.appcompat.widget.Toolbar;

import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

import alert.AlertHelper;
import app.autoupload.AutoUploadCancelListener;
import app.autoupload.AutoUploadDialogClickListener;
import app.autoupload.AutoUploadResultCallback;
import app.autoupload.NasLoginTask;
import app.autoupload.PermissionRationaleRunnable;
import app.autoupload.PermissionRequestClickListener;
import storage.BackupConfig;
import storage.BackupTarget;
import app.ui3.ActionClickListener;
import app.ui3.ActivityKeyListener;
import app.ui3.DialogClickListener;
import app.ui3.DialogDismissListener;
import app.ui3.MultiActionClickListener;
import app.ui3.NoOpDialogListener;
import app.filebrowser.FragmentUtils;
import app.nas.list.StorageListAdapter;
import app.util.PermissionUtils;

/**
 * Implements StorageListAdapter.StorageListHost so the NAS list adapter can ask for the list mode
 * and send delete requests. Here the mode is always NORMAL and delete requests are ignored.
 */
public class AutoUploadConfigureActivity extends AppCompatActivity
        implements StorageListAdapter.StorageListHost {
    /**
     * Set to this in onCreate. The static helpers reach dialogs and startActivity through it, so
     * it is null until onCreate has run; launchSmartphoneNavigator checks for that before building
     * dialogs.
     */
    public AutoUploadConfigureActivity activity;

    private static final String TAG = "AutoUploadConfigureActivity";

    /**
     * Initial value of storageCode, meaning no permission flow has been started yet.
     */
    public static final int DEFAULT_CODE = 0;

    public Button enableButton, portalButton;
    public ViewFlipper viewFlipper;
    public TextView disableText, detailSettingText, startRightNowText, disableOptionText,
            detailSettingOptionText, startRightNowOptionText, finishMessage,
            finishDisableMessage, finishNasName, finishPath, configMessage, switchStartText,
            categoryLabel;
    public LinearLayout detailSettingLayout, disableLayout, startRightNowLayout, configLine1;

    /**
     * Kept as builders rather than dialogs, so each use can create and show a fresh dialog from
     * the same title, message and button.
     */
    public AlertDialog.Builder loginFailDialog, connectionFailDialog;
    public Button loginButton;
    public EditText userField, passwordField;
    public CheckBox showPasswordBox;

    /**
     * The storage picked from the NAS list. showLoginView and NasSelectListener cast it to Nas, so
     * list entries are expected to be Nas instances.
     */
    public BackupTarget selectedNas = null;
    public SwitchCompat uploadSwitch;

    public StorageListAdapter nasListAdapter;
    public ListView nasListView;
    public LoginTextWatcher loginWatcher;

    /**
     * True when no backup storage is configured, false otherwise. onCreate sets it together with
     * the matching applyUploadState call, and the two are expected to agree.
     */
    public boolean uploadDisabled = true;
    public ColorStateList disabledTextColors; // "無効"のテキストカラー
    public ColorStateList enabledTextColors; // "有効"のテキストカラー

    // Permission request related
    public int storageCode = DEFAULT_CODE;

    /**
     * Names the action to resume once every permission is granted. PERMISSION_NEXT_NAS_SELECT has
     * no case in the request methods' switches, so it keeps the single-digit default code, and
     * performPendingAction's default branch then shows the NAS list.
     */
    public enum PermissionNextStep {
        PERMISSION_NEXT_NAS_SELECT,
        PERMISSION_NEXT_ON_OFF,
        PERMISSION_NEXT_DETAIL,
        PERMISSION_NEXT_START
    }

    /**
     * Kept next to storageCode so that, when one permission is granted and another is still
     * missing, the follow-up request carries the same next step and can recompute its own code.
     */
    public PermissionNextStep storageMethod;

    /**
     * Tracks the logical page separately from the flipper index. showNasSelection sets 2,
     * showLoginView sets 3, and the back-key handler steps it down when moving back.
     */
    public int currentView = 1;
    // 1 = configure
    // 2 = device selection
    // 3 = login view

    public BackupConfig nasSetting;
    /**
     * Name of the upload source folder. onCreate takes it from app settings, or generates it with
     * MobileUtil.getSpecificName and writes it back when the setting is empty.
     */
    public String backupSource;

    /**
     * Each of the three launchers routes its result to an AutoUploadResultCallback for this
     * activity. The integer passed to the callback tells them apart.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher;
    public final ActivityResultLauncher<Intent> manageStorageLauncher;
    public final ActivityResultLauncher<Intent> backupPrefLauncher;

    /**
     * The launchers are registered in the constructor because AndroidX only allows
     * registerForActivityResult before the activity reaches the STARTED state. Registering later,
     * for example in a click handler, would throw.
     */
    public AutoUploadConfigureActivity() {
        permissionLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        new AutoUploadResultCallback(this, 0));
        manageStorageLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        new AutoUploadResultCallback(this, 4));
        backupPrefLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        new AutoUploadResultCallback(this, 1));
    }

    /**
     * Resolves an explicit component from two resource strings, tests that it is installed and
     * reads its version code. If it is missing, an install prompt appears. Version 20 or higher
     * starts it directly; anything lower shows an update prompt. For example, an installed version
     * 19 shows the update dialog. A version that cannot be read stays at -1, which also takes the
     * update path.
     */
    public static void launchSmartphoneNavigator(AutoUploadConfigureActivity uploadActivityRef) {
        String smartphoneNavigatorPackageName =
                uploadActivityRef.getResources().getString(R.string.smartphonenavigator_packeage);
        String launchActivityName =
                uploadActivityRef.getResources().getString(R.string.smartphonenavigator_activity);

        boolean isInstalledSp;
        PackageManager manager = uploadActivityRef.getBaseContext().getPackageManager();
        Intent spIntent = new Intent();
        spIntent.setClassName(smartphoneNavigatorPackageName, launchActivityName);
        // API 33 and later need the ResolveInfoFlags overload; older releases use the int-flag
        // overload. Both match only activities that accept the default category.
        List<ResolveInfo> list =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? manager.queryIntentActivities(spIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY))
                        : manager.queryIntentActivities(spIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Counts as installed when at least one activity matches the explicit component.
        isInstalledSp = (list.size() > 0);

        // Sentinel kept when the package lookup below throws NameNotFoundException. Since -1 is
        // below 20, an installed app whose version cannot be read is sent to the update dialog.
        long appVersion = -1L;
        Log.d(TAG, "checkAppVersion [" + smartphoneNavigatorPackageName + "]");
        try {
            // アプリの versionCode を取得
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later the long version code is read through PackageInfoFlags. The
                // older branch reads the deprecated int versionCode, which the suppression
                // annotation covers.
                PackageInfo pkgVersion = uploadActivityRef.getPackageManager().getPackageInfo(smartphoneNavigatorPackageName, PackageManager.PackageInfoFlags.of(0L));
                appVersion = pkgVersion.getLongVersionCode();
            } else {
                @SuppressWarnings("deprecation")
                PackageInfo pi = uploadActivityRef.getPackageManager()
                        .getPackageInfo(
                                smartphoneNavigatorPackageName, PackageManager.GET_META_DATA);
                appVersion = pi.versionCode;
            }
            Log.d(TAG, "app version = " + appVersion);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e(TAG, "not found app");
        }

        // Both dialog branches show nothing when the activity field is still null, so calling this
        // before onCreate fails silently for a missing or old app.
        if (!isInstalledSp) {
            if (uploadActivityRef.activity != null) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(uploadActivityRef.activity,
                                R.style.Theme_WebAxs_AlertDialog);
                builder.setMessage(R.string.install_smartphonenavigator_alert_message);
                // The install button and the update button further down use the same
                // AutoUploadDialogClickListener, told apart by the integers 1 and 2.
                builder.setPositiveButton(R.string.install_smartphonenavigator_alert_positive_button,
                        new AutoUploadDialogClickListener(uploadActivityRef, 1));
                builder.setNegativeButton(R.string.install_smartphonenavigator_alert_negative_button,
                        new DialogDismissListener(13));
                builder.create();

                builder.show();
            }
        }
        else if (appVersion >= 20L) {
            // NEW_TASK starts the other app's activity in its own task rather than on top of this
            // screen's back stack.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(smartphoneNavigatorPackageName, launchActivityName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uploadActivityRef.activity.startActivity(intent);
        }
        else{
            // Reached when the app is installed but its version is below 20, or when its version
            // could not be read.
            if (uploadActivityRef.activity != null) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(uploadActivityRef.activity,
                                R.style.Theme_WebAxs_AlertDialog);
                builder.setMessage(R.string.spnavi_need_update_message);
                builder.setPositiveButton(R.string.spnavi_need_update_positive,
                        new AutoUploadDialogClickListener(uploadActivityRef, 2));
                builder.setNegativeButton(R.string.spnavi_need_update_negative, null);
                builder.create().show();
            }
        }
    }

    /**
     * Hands the credentials to a NasLoginTask built with this activity and runs it through
     * execute. Whatever follows a success or failure is left to the task. The adminUser argument
     * appears only in the log line.
     */
    public static void startBackupLogin(AutoUploadConfigureActivity uploadActivityRef,
                                 String user, String pass, String adminUser) {
        Log.d(TAG, "backupLogin : " + user + " admin: " + adminUser);
        NasLoginTask task =
                new NasLoginTask(
                        uploadActivityRef, uploadActivityRef.activity, user, pass
                );
        task.execute((Void) null);
    }

    /**
     * Acts only when the flipper is not already on child 2, so a repeated call does not reset
     * fields the user is typing in. It switches the title and the page, prefills the fields from
     * selectedNas according to its flags, and sets currentView to 3.
     */
    public static void showLoginView(AutoUploadConfigureActivity uploadActivityRef) {
        if (uploadActivityRef.viewFlipper.getDisplayedChild() != 0x2) {
            uploadActivityRef.setTitleText(
                    uploadActivityRef.activity.getResources()
                            .getString(R.string.autoupload_setting_config_title2)
            );
            uploadActivityRef.viewFlipper.setDisplayedChild(2);
            // The user name is prefilled only when the stored Nas has its encrypted flag set.
            // Otherwise the field is cleared so a value from an earlier selection does not linger.
            if (((Nas) uploadActivityRef.selectedNas).encrypted) {
                uploadActivityRef.userField.setText(uploadActivityRef.selectedNas.getUserName());
            } else {
                uploadActivityRef.userField.setText("");
            }
            // The password follows the same pattern, keyed on the Nas passiveMode flag.
            if (((Nas) uploadActivityRef.selectedNas).passiveMode) {
                uploadActivityRef.passwordField.setText(uploadActivityRef.selectedNas.getPassword());
            } else {
                uploadActivityRef.passwordField.setText("");
            }
            // Unchecking fires PasswordVisibilityListener when the box was checked, so the page
            // always opens with the password masked.
            uploadActivityRef.showPasswordBox.setChecked(false);
            uploadActivityRef.currentView = 0x3;
        }
    }

    /**
     * position indexes WebAccessApplication.getStorageList(), the same list onCreate gives the
     * adapter, so the two must stay in step. The login page opens when the stored user name or
     * password is empty, or when verifySsl is false. For example, user "admin" with an empty
     * password opens the page; full credentials with verifySsl true log in at once.
     */
    public final class NasSelectListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "setOnBackupStorage : onItemClick " + position);
            selectedNas = WebAccessApplication.getStorageList().get(position);
            if (selectedNas.getUserName().length() == 0
                    || selectedNas.getPassword().length() == 0
                    || !((Nas)selectedNas).verifySsl) {
                showLoginView(AutoUploadConfigureActivity.this);
            } else {
                // The fields are filled with the stored values before the login starts, so the
                // login page shows them if the flow later lands there.
                userField.setText(selectedNas.getUserName());
                passwordField.setText(selectedNas.getPassword());
                startBackupLogin(AutoUploadConfigureActivity.this, selectedNas.getUserName(), selectedNas.getPassword(), selectedNas.getUserName());
            }
        }
    }

    /**
     * One handler serves six views, told apart by identity comparison against the fields bound in
     * onCreate. Each click first disables the tapped view and posts an ActionRunnable for it one
     * second later. A second tap inside that window reaches no branch.
     */
    public final class ButtonClickListener
            implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            view.setEnabled(false);
            // 1秒無効とする(クリックレスポンス保護)
            new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(16, view), 1000);

            if (view == detailSettingLayout) {
                // 詳細設定へ
                Log.d(TAG, "goto detail settings");
                // While a backup is pending, the user must confirm first. Yes goes through a
                // DialogClickListener that holds this listener; No leaves everything as it is.
                if (WebAccessApplication.backupPending) {
                    /* change settings */
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
                    builder.setMessage(R.string.autoup_config_change_cancel_dialog);
                    builder.setPositiveButton(R.string.yes, new DialogClickListener(10, this));
                    builder.setNegativeButton(R.string.no, null);
                    builder.setCancelable(false);
                    Dialog alert = builder.create();
                    alert.show();
                } else {
                    openBackupSettings();
                }
            } else if (view == enableButton || view == disableLayout) {
                // 詳細設定無しでいきなり登録へ
                Log.d(TAG, "goto easy settings");
                // Permission chain for the quick set-up path, checked in order: notification,
                // storage, location, then the network location provider. The first one missing is
                // requested with PERMISSION_NEXT_NAS_SELECT. Below API 33 a missing notification
                // permission requests nothing, so the click ends there.
                boolean hasNotification = PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.notificationPermissions);
                if (hasNotification) {
                    boolean hasStorage = PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.storagePermissions);
                    if (hasStorage) {
                        // Reached only from disableLayout when no backup is pending. If the switch
                        // was checked, unchecking it fires StartSwitchListener's off branch, which
                        // disables the backup storage and cancels the schedule. The start-now row
                        // is greyed in step.
                        if (!WebAccessApplication.backupPending && view == disableLayout) {
                            uploadSwitch.setChecked(false);
                            startRightNowLayout.setEnabled(false);
                            startRightNowText.setEnabled(false);
                            startRightNowText.setTextColor(disabledTextColors);
                            startRightNowOptionText.setEnabled(false);
                        }

                        boolean hasLocation = PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.locationPermissions);
                        if (hasLocation) {
                            LocationManager locationManager
                                    = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                            // The check is on NETWORK_PROVIDER despite the variable name. When it
                            // is off, the location-services alert is shown instead of the NAS
                            // list.
                            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                            if (isGpsEnabled) {
                                showNasSelection();
                            } else {
                                showLocationServiceAlert();
                            }
                        } else {
                            requestLocationPermission(PermissionNextStep.PERMISSION_NEXT_NAS_SELECT);
                        }
                    } else {
                        requestStoragePermission(PermissionNextStep.PERMISSION_NEXT_NAS_SELECT);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestNotificationPermission(
                                PermissionNextStep.PERMISSION_NEXT_NAS_SELECT
                        );
                    }
                }
            } else if (view == portalButton) {
                // ポータルへボタン
                Nas backupStorage = (Nas)WebAccessApplication.backupStorage;
                // The settings and the storage list are saved and the first-run flag is persisted
                // before the backup is re-enabled and scheduled.
                backupStorage.save(
                        getApplicationContext(),
                        WebAccessApplication.backupStorage.fileName
                );
                // The storage list is saved next to the backup storage's own file, and
                // autoUploadInitialSetting is set and saved, before the backup is re-enabled.
                WebAccessApplication.saveStorageList(getApplicationContext());
                WebAccessApplication.settings.autoUploadInitialSetting = true;
                WebAccessApplication.saveAppSettings();
                // Posts ActionRunnable code 17 for this activity to the main looper, five seconds
                // out. It is queued before finish and the restart below.
                new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(17, AutoUploadConfigureActivity.this), 5 * 1000);
                WebAccessApplication.loadBackupStorage(activity);
                // The storage is reloaded before it is enabled and the auto backup scheduled, so
                // both work on the configuration just saved.
                WebAccessApplication.enableBackupStorage(activity);
                WebAccessApplication.scheduleAutoBackup(activity);
                // Finishing and starting the same intent recreates the screen. The new onCreate
                // then reads the saved storage count and shows the configured layout.
                finish();
                startActivity(getIntent());

            } else if (view == loginButton) {
                // ログインボタン
                Log.d(TAG, "push login");
                // The user name is sent untrimmed, even though LoginTextWatcher trims it when
                // deciding whether the button is enabled.
                String user = userField.getText().toString();
                String pass = passwordField.getText().toString();
                startBackupLogin(AutoUploadConfigureActivity.this, user, pass, user);

            } else if (view == startRightNowLayout) {
                // 今すぐ開始
                Log.d(TAG, "push start right now");
                // Default message, kept when WebAccessApplication.backupStorage is null. Each
                // later check overwrites it before clearing isBackupReady.
                int alert = R.string.backup_storage_not_setting;
                boolean isBackupReady = true;
                String alertMessage = null;
                // Checks run in a fixed order and only the first failure is reported. The order is
                // storage, backup folder, at least one backup category, source folders, MobileUtil.isMountExSD(),
                // connection, Wi-Fi rule, roaming, then power.
                if (WebAccessApplication.backupStorage == null) {
                    isBackupReady = false;
                } else if (BackupConfig.backupPath.equals("")) {
                    alert = R.string.backup_folder_not_setting;
                    isBackupReady = false;
                } else if ((WebAccessApplication.backupStorage.photoBackup)
                        || (WebAccessApplication.backupStorage.movieBackup)
                        ||(WebAccessApplication.backupStorage.musicBackup)
                        ||(WebAccessApplication.backupStorage.folderBackup)) {
                    // Folder backup needs at least one source folder. With an empty list the flow
                    // falls through to the generic alert at the end. When findMissingSourceFolder
                    // returns a non-empty name, that folder is shown in brackets and the click
                    // ends, skipping every device check.
                    if (WebAccessApplication.backupStorage.folderBackup) {
                        if (WebAccessApplication.backupStorage.sourceFolders.size() <= 0) {
                            alert = R.string.from_backup_folder_not_selected;
                            isBackupReady = false;
                        } else {
                            String nonExistsFolder = WebAccessApplication.backupStorage.findMissingSourceFolder();
                            if (!TextUtils.isEmpty(nonExistsFolder)) {
                                LogUtil.v(TAG, getString(
                                        R.string.from_backup_folder_not_found)
                                        + "[" + nonExistsFolder + "]");
                                alertMessage = getString(R.string.from_backup_folder_not_found)
                                        + "[" + nonExistsFolder + "]";
                                AlertHelper.showAlert(activity, alertMessage);
                                return;
                            }
                        }
                    }
                    String alertDialogMsg = getString(R.string.process_start_confirm_backup);
                    // False here only when folder backup has no source folders. Then this block is
                    // skipped, and the final block reports from_backup_folder_not_selected.
                    if(isBackupReady) {
                        BackupConfig backupInfo = WebAccessApplication.backupStorage;
                        // When isMountExSD is false, the SD card message is chosen and the
                        // network, Wi-Fi, roaming and power checks are all skipped.
                        if (!MobileUtil.isMountExSD()) {
                            LogUtil.v(TAG, "SDカードなし");
                            alertMessage = getString(R.string.sd_card_not_mount_msg);
                        } else {
                            ConnectivityManager cm
                                    = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo network = cm.getActiveNetworkInfo();
                            boolean netError = false;
                            try {
                                // Despite its name, netError is true when a network is connected.
                                // A null active network, or an exception while asking, leaves it
                                // false, which leads to the network_error message.
                                netError = (network == null) ? false : network.isConnected();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!netError) {
                                LogUtil.v(TAG, "ネットワーク接続なし");
                                alertMessage = getString(R.string.network_error);
                            } else if (!MobileUtil.isWifiSettingOK(activity, backupInfo.networkType,
                                                                 backupInfo.wifiSsid)) {
                                // isWifiSettingOK is given the stored network type and SSID. A
                                // false result ends with warn_network_setting.
                                LogUtil.v(TAG, "WIFI設定により終了");
                                alertMessage = getString(R.string.warn_network_setting);
                            } else {
                                TelephonyManager tm
                                        = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                                // A null TelephonyManager counts as not roaming, so devices
                                // without telephony pass this check.
                                boolean isRoaming = (tm == null) ? false : tm.isNetworkRoaming();
                                // Roaming blocks the start only when the settings do not allow it;
                                // allowRoaming true lets it continue.
                                if (!backupInfo.allowRoaming && isRoaming) {
                                    LogUtil.v(TAG, "ローミング設定により終了");
                                    alertMessage = getString(R.string.roaming_error);
                                } else if (!backupInfo.battery
                                        || WebAccessApplication.settings.powerConnection) {
                                    // Reached when the battery flag is off, or when the
                                    // powerConnection setting is on. The confirm dialog's OK goes
                                    // to MultiActionClickListener with 2 and 1. The return skips
                                    // the error alert below. With battery on and powerConnection
                                    // off, the power_connect_error path runs instead.
                                    AlertDialog.Builder builder
                                            = new AlertDialog.Builder(AutoUploadConfigureActivity.this,
                                                                                 R.style.Theme_WebAxs_AlertDialog);
                                    builder.setTitle(R.string.confirm);
                                    builder.setPositiveButton(android.R.string.ok,
                                                new MultiActionClickListener(AutoUploadConfigureActivity.this, 2, 1));
                                    builder.setNegativeButton(android.R.string.cancel, null);
                                    builder.setMessage(alertDialogMsg);
                                    builder.setCancelable(true);
                                    builder.show();
                                    return;
                                } else {
                                    LogUtil.v(TAG, "外部電源設定により終了");
                                    alertMessage = getString(R.string.power_connect_error);
                                }
                            }
                        }
                        // Every path that reaches here has set alertMessage to one of the
                        // device-check messages, so exactly one reason is shown.
                        AlertHelper.showAlert(AutoUploadConfigureActivity.this, alertMessage);
                        return;
                    }
                } else {
                    // None of the photo, movie, music or folder categories is enabled, so there is
                    // nothing to back up.
                    alert = R.string.backup_not_setting;
                    isBackupReady = false;
                }

                // Shared exit for the early failures (no storage, no path, no source folders, no
                // category), using the resource chosen in alert.
                if (!isBackupReady) {
                    LogUtil.v(TAG, getString(alert));
                    alertMessage = getString(alert);
                    AlertHelper.showAlert(activity, alertMessage);
                }
            }
        }

        /**
         * Loads, disables and cancels the backup first, even when a permission turns out to be
         * missing below, so the backup stays off until settings are confirmed. It then runs the
         * same permission chain with PERMISSION_NEXT_DETAIL. On success it opens
         * BackupPrefActivity through backupPrefLauncher with the "nas" setting and IntentFlag 0,
         * and the result returns to the callback registered with 1.
         */
        public void openBackupSettings() {
            WebAccessApplication.loadBackupStorage(activity);
            WebAccessApplication.disableBackupStorage(activity);
            WebAccessApplication.cancelAutoBackup(activity);

            boolean hasNotification
                    = PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.notificationPermissions);
            if (hasNotification) {
                boolean hasStorage
                        = PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.storagePermissions);
                if (hasStorage) {
                    boolean hasLocation
                            = PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.locationPermissions);
                    if (hasLocation) {
                        LocationManager locationManager
                                = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (isGpsEnabled) {
                            Intent intent = new Intent(activity, BackupPrefActivity.class);
                            intent.putExtra("nas", WebAccessApplication.getBackupStorageSetting(AutoUploadConfigureActivity.this));
                            intent.putExtra("IntentFlag", 0);
                            backupPrefLauncher.launch(intent);
                        }
                        else{
                            showLocationServiceAlert();
                        }
                    }
                    else{
                        requestLocationPermission(PermissionNextStep.PERMISSION_NEXT_DETAIL);
                    }
                }
                else{
                    requestStoragePermission(PermissionNextStep.PERMISSION_NEXT_DETAIL);
                }
            }
            else {
                // Below API 33 nothing is requested here, and the click ends with the backup
                // already disabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestNotificationPermission(PermissionNextStep.PERMISSION_NEXT_DETAIL);
                }
            }
        }
    }

    /**
     * Enables the login button only when the trimmed user name and the raw password are both
     * non-empty. For example, a user name of spaces keeps it disabled, while a password of one
     * space counts as present.
     */
    public final class LoginTextWatcher implements TextWatcher {

        private final EditText userField;
        private final EditText passwordField;
        private final Button loginButton;


        public LoginTextWatcher(EditText userField, EditText passwordField, Button loginButton) {
            this.userField = userField;
            this.passwordField = passwordField;
            this.loginButton = loginButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read on every change, because one watcher instance is attached to
            // both and s alone would not say which field changed.
            String login = userField.getText().toString().trim();
            String pass = passwordField.getText().toString();
            boolean enable = login.length() > 0 && pass.length() > 0;
            loginButton.setEnabled(enable);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing.
        }
    }

    public final class StartSwitchListener
            implements CompoundButton.OnCheckedChangeListener {
        /**
         * Shadows the outer activity field with the same instance, so handlers here do not depend
         * on that field having been assigned.
         */
        public final AutoUploadConfigureActivity activity = AutoUploadConfigureActivity.this;

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Turning the switch on runs the permission chain with PERMISSION_NEXT_ON_OFF. When
            // all of it passes, the backup is enabled and both the regular and the Wi-Fi schedules
            // are set. Every failing branch flips the switch back off and greys the start-now row,
            // so the switch never stays on without its permissions.
            if (isChecked) {
                boolean hasNotification
                        = PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.notificationPermissions);
                if (hasNotification) {
                    boolean hasStorage
                            = PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.storagePermissions);
                    if (hasStorage) {
                        boolean hasLocation
                                = PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.locationPermissions);
                        if (hasLocation) {
                            LocationManager locationManager
                                    = (LocationManager)getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                            if (isGpsEnabled) {
                                Log.d(TAG, "onStartListener start ");
                                WebAccessApplication.loadBackupStorage(activity);
                                WebAccessApplication.enableBackupStorage(activity);
                                WebAccessApplication.scheduleAutoBackup(activity);
                                // Only this path also calls scheduleAutoBackupWifi. The portal
                                // button and the back-key exit schedule the regular auto backup
                                // alone.
                                WebAccessApplication.scheduleAutoBackupWifi(activity);

                                startRightNowLayout.setEnabled(true);
                                startRightNowText.setEnabled(true);
                                startRightNowText.setTextColor(enabledTextColors);
                                startRightNowOptionText.setEnabled(true);
                            } else {
                                showLocationServiceAlert();

                                // setChecked(false) re-enters this listener with isChecked false.
                                // That runs the off branch below, which cancels the backup or asks
                                // for confirmation if one is pending.
                                uploadSwitch.setChecked(false);
                                startRightNowLayout.setEnabled(false);
                                startRightNowText.setEnabled(false);
                                startRightNowText.setTextColor(disabledTextColors);
                                startRightNowOptionText.setEnabled(false);
                            }
                        } else {
                            requestLocationPermission(PermissionNextStep.PERMISSION_NEXT_ON_OFF);
                            uploadSwitch.setChecked(false);
                            startRightNowLayout.setEnabled(false);
                            startRightNowText.setEnabled(false);
                            startRightNowText.setTextColor(disabledTextColors);
                            startRightNowOptionText.setEnabled(false);
                        }
                    } else {
                        requestStoragePermission(PermissionNextStep.PERMISSION_NEXT_ON_OFF);
                        uploadSwitch.setChecked(false);
                        startRightNowLayout.setEnabled(false);
                        startRightNowText.setEnabled(false);
                        startRightNowText.setTextColor(disabledTextColors);
                        startRightNowOptionText.setEnabled(false);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Below API 33 nothing is requested, but the switch is still turned back
                        // off.
                        requestNotificationPermission(PermissionNextStep.PERMISSION_NEXT_ON_OFF);
                    }
                    uploadSwitch.setChecked(false);
                    startRightNowLayout.setEnabled(false);
                    startRightNowText.setEnabled(false);
                    startRightNowText.setTextColor(disabledTextColors);
                    startRightNowOptionText.setEnabled(false);
                }
            } else {
                // The start-now row is greyed first, before any confirmation, so it stays disabled
                // whatever the user answers.
                startRightNowLayout.setEnabled(false);
                startRightNowText.setEnabled(false);
                startRightNowText.setTextColor(disabledTextColors);
                startRightNowOptionText.setEnabled(false);
                Log.d(TAG, "onStartListener disable ");
                // While a backup is pending, Yes goes to DialogClickListener 11 with this
                // listener, and No goes to ActionClickListener 12 with the switch itself. The
                // dialog cannot be dismissed, so one of the two always runs.
                if (WebAccessApplication.backupPending) {
                    AlertDialog.Builder builder
                            = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
                    builder.setPositiveButton(activity.getString(R.string.yes),
                                new DialogClickListener(11, this));
                    builder.setNegativeButton(activity.getString(R.string.no),
                                new ActionClickListener(12, button));
                    builder.setMessage(activity.getString(R.string.autoup_config_change_cancel_dialog));
                    builder.setCancelable(false);
                    Dialog alert = builder.create();
                    alert.show();
                } else {
                    // With nothing pending, the backup is disabled and the schedule cancelled
                    // immediately.
                    WebAccessApplication.loadBackupStorage(activity);
                    WebAccessApplication.disableBackupStorage(activity);
                    WebAccessApplication.cancelAutoBackup(activity);
                }
            }
        }
    }

    /**
     * Switches the password field between the visible-password and password input variations as
     * the box is toggled.
     */
    public final class PasswordVisibilityListener
            implements CompoundButton.OnCheckedChangeListener {

        private final EditText passwordField;


        public PasswordVisibilityListener(EditText passwordField) {
            this.passwordField = passwordField;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            passwordField.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                    InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Setting a password input type makes Android switch the field to a monospace
            // typeface, so the default typeface is applied again after each change.
            passwordField.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Restores the pending permission state before the layout is inflated, binds the views, builds
     * the reusable dialogs and wires the listeners. It then shows either the first-run layout or
     * the configured layout, based on how many backup storages are saved. Finally it fixes the
     * upload folder name in the app settings.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("manageStorageCode")) {
                storageCode = savedInstanceState.getInt("manageStorageCode");
            }
            if (savedInstanceState.containsKey("manageStorageMethod")) {
                // The typed getSerializable(key, Class) overload exists only from API 33. Older
                // releases use the untyped call and a cast.
                storageMethod = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? (PermissionNextStep)savedInstanceState.getSerializable("manageStorageMethod") :
                        savedInstanceState.getSerializable("manageStorageMethod", PermissionNextStep.class);
            }
        }

        setContentView(R.layout.autoupload_config);
        final Toolbar toolbar = (Toolbar)findViewById(R.id.Toolbar);
        setSupportActionBar(toolbar);
        // Assigned before any dialog below reads strings through activity, and before the adapter
        // is built with it.
        this.activity = this;
        uploadSwitch = (SwitchCompat) findViewById(R.id.switch_upload_start);
        disableText = (TextView) findViewById(R.id.button_upload_disable);
        detailSettingText = (TextView) findViewById(R.id.button_upload_detailsetting);
        startRightNowText = (TextView) findViewById(R.id.button_upload_start_right_now);
        enableButton = (Button) findViewById(R.id.button_upload_enable);
        portalButton = (Button) findViewById(R.id.button_upload_portal);
        viewFlipper = (ViewFlipper) findViewById(R.id.upload_viewflipper);
        disableOptionText = (TextView) findViewById(R.id.button_upload_disable_option_text);
        detailSettingOptionText = (TextView) findViewById(R.id.button_upload_detailsetting_option_text);
        startRightNowOptionText = (TextView) findViewById(R.id.button_upload_start_right_now_option_text);
        switchStartText = (TextView) findViewById(R.id.switch_upload_start_text);

        detailSettingLayout = (LinearLayout) findViewById(R.id.button_upload_detailsetting_linearlayout);
        disableLayout = (LinearLayout) findViewById(R.id.button_upload_disable_linearlayout);
        startRightNowLayout = (LinearLayout) findViewById(R.id.button_upload_start_right_now_linearlayout);
        categoryLabel = (TextView) findViewById(R.id.autoupload_config_category_label);
        configLine1 = (LinearLayout) findViewById(R.id.autoupload_config_line1);
        TextView finishOptionLabel = (TextView) findViewById(R.id.upload_finish_option_label);

        // Both colour lists are captured from the layout's initial state, before any setTextColor
        // call below, so they keep the designed enabled and disabled colours.
        disabledTextColors = startRightNowOptionText.getTextColors();
        enabledTextColors = startRightNowText.getTextColors();

        configMessage = (TextView) findViewById(R.id.autoupload_config_message);
        finishMessage = (TextView) findViewById(R.id.upload_finish_message);
        // Android 10 (Q) and later get their own finish message; earlier versions use the before10
        // variant.
        finishMessage.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                R.string.autoup_config_finish_message :
                                R.string.autoup_config_finish_message_before10);
        finishDisableMessage = (TextView) findViewById(R.id.upload_finish_disable_message);
        finishNasName = (TextView) findViewById(R.id.upload_finish_nas_name);
        finishPath = (TextView) findViewById(R.id.upload_finish_path);


        // The login page's views are looked up by tag within the page, not by id.
        View loginPage = findViewById(R.id.upload_login);
        loginButton = (Button) loginPage.findViewWithTag("login");
        userField = (EditText) loginPage.findViewWithTag("user");
        passwordField = (EditText) loginPage.findViewWithTag("password");
        passwordField.setTypeface(Typeface.DEFAULT);

        showPasswordBox = (CheckBox) loginPage.findViewWithTag("showpassword");
        showPasswordBox.setOnCheckedChangeListener(new PasswordVisibilityListener(passwordField));

        // One watcher instance serves both fields, since it always re-reads them both.
        loginWatcher = new LoginTextWatcher(userField, passwordField, loginButton);

        userField.addTextChangedListener(loginWatcher);
        passwordField.addTextChangedListener(loginWatcher);

        // The login layout's skip control is hidden on this screen.
        loginPage.findViewWithTag("skip").setVisibility(View.GONE);
        TextView loginMessage = (TextView) loginPage.findViewWithTag("text1");
        loginMessage.setText(getString(R.string.autoup_config_login_text));
        TextView loginMessage2 = (TextView) loginPage.findViewWithTag("text2");
        loginMessage2.setText(getString(R.string.autoup_config_login_text_sub));
        loginMessage2.setMovementMethod(LinkMovementMethod.getInstance());
        // The help URL is formatted with the app version and wrapped in an anchor.
        // LinkMovementMethod, set just above, makes the link tappable in the text view.
        String fullFaq = getString(R.string.help_user_url, WebAccessApplication.getAppVersion());
        String nasSetHelpText = "<a href=\"" + fullFaq + "\">"
                + getString(R.string.autoup_config_login_text_sub) + "</a>";
        loginMessage2.setText(HtmlCompat.fromHtml(nasSetHelpText, HtmlCompat.FROM_HTML_MODE_COMPACT));

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        builder.setTitle(activity.getString(R.string.error));
        builder.setMessage(activity.getString(R.string.autoupdown_config_login_fail));
        builder.setPositiveButton(activity.getString(R.string.ok), new NoOpDialogListener(9));
        loginFailDialog = builder;


        AlertDialog.Builder cbuilder = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        cbuilder.setTitle(activity.getString(R.string.error));
        cbuilder.setMessage(activity.getString(R.string.autoupdown_config_login_fail_connection));
        cbuilder.setPositiveButton(activity.getString(R.string.ok), new DialogDismissListener(10));
        connectionFailDialog = cbuilder;

        AlertDialog.Builder abuilder = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        abuilder.setTitle(activity.getString(R.string.error));
        abuilder.setMessage(activity.getString(R.string.autoupdown_config_adminlogin_fail));
        abuilder.setPositiveButton(activity.getString(R.string.ok), new NoOpDialogListener(10));

        // Each view registered here is matched by identity inside ButtonClickListener.onClick.
        ButtonClickListener buttonListener = new ButtonClickListener();
        disableLayout.setOnClickListener(buttonListener);
        detailSettingLayout.setOnClickListener(buttonListener);
        startRightNowLayout.setOnClickListener(buttonListener);
        enableButton.setOnClickListener(buttonListener);
        portalButton.setOnClickListener(buttonListener);
        loginButton.setOnClickListener(buttonListener);

        // The stored list is loaded before the adapter is filled. NasSelectListener later indexes
        // the same list through WebAccessApplication.getStorageList().
        WebAccessApplication.loadStorageList(activity);
        nasListAdapter = new StorageListAdapter(activity);
        nasListAdapter.attachContext(this);
        nasListAdapter.setItems(WebAccessApplication.getStorageList());
        nasListAdapter.setHost(this);
        nasListView = (ListView) findViewById(R.id.NasListViewSetUpload);
        nasListView.setAdapter(nasListAdapter);
        // The adapter doubles as the list's scroll listener.
        nasListView.setOnScrollListener(nasListAdapter);
        nasListView.setOnItemClickListener(new NasSelectListener());

        // With no saved backup storage, only the enable button is usable. The option rows lose
        // their text and clickability, the switch is hidden and disabled, and
        // applyUploadState(true) hides the remaining option texts.
        WebAccessApplication.loadBackupStorage(activity);
        int count = WebAccessApplication.countBackupStorages(activity);
        BackupConfig config = WebAccessApplication.getBackupStorage();
        if (count == 0) {
            disableText.setVisibility(View.GONE);
            disableLayout.setClickable(false);
            detailSettingText.setVisibility(View.GONE);
            detailSettingLayout.setClickable(false);
            startRightNowText.setVisibility(View.GONE);
            startRightNowLayout.setClickable(false);
            uploadSwitch.setVisibility(View.GONE);
            uploadSwitch.setEnabled(false);
            applyUploadState(true);
            uploadDisabled = true;
        } else {
            // With a saved storage, the switch starts checked only when a config exists, location
            // and storage permissions are both held, and the network location provider is on. The
            // notification permission is not part of this check.
            enableButton.setVisibility(View.GONE);
            if (config != null) {
                if (PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.locationPermissions)) {
                    if (PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.storagePermissions)) {
                        LocationManager locationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (isGpsEnabled) {
                            uploadSwitch.setChecked(true);
                            startRightNowLayout.setEnabled(true);
                            startRightNowText.setEnabled(true);
                            startRightNowText.setTextColor(enabledTextColors);
                            startRightNowOptionText.setEnabled(true);
                        } else {
                            uploadSwitch.setChecked(false);
                            startRightNowLayout.setEnabled(false);
                            startRightNowText.setEnabled(false);
                            startRightNowText.setTextColor(disabledTextColors);
                            startRightNowOptionText.setEnabled(false);
                        }
                    } else {
                        uploadSwitch.setChecked(false);
                        startRightNowLayout.setEnabled(false);
                        startRightNowText.setEnabled(false);
                        startRightNowText.setTextColor(disabledTextColors);
                        startRightNowOptionText.setEnabled(false);
                    }
                } else {
                    uploadSwitch.setChecked(false);
                    startRightNowLayout.setEnabled(false);
                    startRightNowText.setEnabled(false);
                    startRightNowText.setTextColor(disabledTextColors);
                    startRightNowOptionText.setEnabled(false);
                }
                // The listener is attached only after the initial setChecked calls, so restoring
                // the switch state does not enable, disable or reschedule the backup.
                uploadSwitch.setOnCheckedChangeListener(new StartSwitchListener());
            } else {
                uploadSwitch.setChecked(false);
                startRightNowLayout.setEnabled(false);
                startRightNowText.setEnabled(false);
                startRightNowText.setTextColor(disabledTextColors);
                startRightNowOptionText.setEnabled(false);
                uploadSwitch.setOnCheckedChangeListener(new StartSwitchListener());
            }
            // All three rows are made clickable again here, even though the start-now row may have
            // been disabled just above.
            disableLayout.setClickable(true);
            detailSettingLayout.setClickable(true);
            startRightNowLayout.setClickable(true);
            applyUploadState(false);
            uploadDisabled = false;
        }

        // A stored folder name is reused. Otherwise one is generated from the device and stored,
        // so later launches keep the same name.
        if (WebAccessApplication.getAppSettings().autoUploadFolderName.length() > 0) {
            backupSource = WebAccessApplication.getAppSettings().autoUploadFolderName;
        }
        else{
            backupSource = MobileUtil.getSpecificName(this);
            WebAccessApplication.getAppSettings().autoUploadFolderName = backupSource;
        }
        // Saved on every launch, whether the name was read or generated.
        WebAccessApplication.saveAppSettings();
    }

    /**
     * Toggles the explanatory texts and the category section between the first-run look (true) and
     * the configured look (false). In the true branch the detail setting text is not touched,
     * because onCreate hides it separately.
     */
    public final void applyUploadState(boolean isUploadDisabled) {
        if (isUploadDisabled) {
            configMessage.setText(R.string.autoup_config_message);
            switchStartText.setVisibility(View.GONE);
            detailSettingOptionText.setVisibility(View.GONE);
            disableOptionText.setVisibility(View.GONE);
            startRightNowOptionText.setVisibility(View.GONE);
            categoryLabel.setVisibility(View.GONE);
            configLine1.setVisibility(View.GONE);
            startRightNowText.setEnabled(false);
        } else {
            configMessage.setText(R.string.autoup_config_message2);
            switchStartText.setVisibility(View.VISIBLE);
            detailSettingOptionText.setVisibility(View.VISIBLE);
            detailSettingText.setVisibility(View.VISIBLE);
            disableOptionText.setVisibility(View.VISIBLE);
            startRightNowOptionText.setVisibility(View.VISIBLE);
            categoryLabel.setVisibility(View.VISIBLE);
            configLine1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the units digit of a two-digit code selects the action: 1 turns the switch on, 2 clicks
     * detail settings, 3 clicks start now. Any other code, including the single-digit NAS-select
     * codes, shows the NAS list. For example, 31 and 21 both turn the switch on, and 4 shows the
     * list.
     */
    public final void performPendingAction(int requestCode) {
        switch (requestCode) {
            case 21:
            case 11:
            case 31:
                if (!uploadSwitch.isChecked()) {
                    // setChecked fires StartSwitchListener only when the state changes, so an
                    // already checked switch is left alone rather than being rescheduled.
                    uploadSwitch.setChecked(true);
                }
                break;
            case 22:
            case 12:
            case 32:
                // performClick goes through ButtonClickListener, which re-runs the permission
                // checks and the one-second click lock before acting.
                detailSettingLayout.performClick();
                break;
            case 23:
            case 13:
            case 33:
                startRightNowLayout.performClick();
                break;
            default:
                showNasSelection();
        }
    }

    /**
     * Shown wherever the network location provider is off. Its only button goes to
     * DialogDismissListener 11.
     */
    public final void showLocationServiceAlert() {
        AlertDialog.Builder builder
                = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);

        builder.setPositiveButton(R.string.runtime_permission_autoupload_core_location_function_alert_button,
                  new DialogDismissListener(11));
        builder.setTitle(R.string.runtime_permission_autoupload_core_location_function_alert_title);
        builder.setMessage(R.string.runtime_permission_autoupload_core_location_function_alert_message);
        builder.create().show();
    }

    /**
     * Both buttons and the key listener are tied to this activity. The key listener,
     * ActivityKeyListener 2, receives key events while the dialog is shown.
     */
    public final void showFolderSelectDialog() {
        Log.v(TAG, "showSelectFolder");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        builder.setPositiveButton(R.string.autoupload_select_folder_alert_positive_button,
                new AutoUploadDialogClickListener(this, 0));
        builder.setNegativeButton(R.string.autoupload_select_folder_alert_negative_button,
                new AutoUploadCancelListener(this, 0));
        builder.setTitle(getString(R.string.autoupload_select_folder_alert_title));
        builder.setMessage(getString(R.string.autoupload_select_folder_alert_message));
        Dialog dialog = builder.create();
        dialog.setOnKeyListener(new ActivityKeyListener(2, this));
        dialog.show();
    }

    /**
     * Opens the store URL from resources with ACTION_VIEW. Any exception from startActivity, such
     * as no app handling the URI, shows the not-found dialog instead.
     */
    public final void openGooglePlay() {
        Uri uri = Uri.parse(getResources().getString(R.string.android_market_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(intent);
        }
        catch (Exception e)
        {
            AlertDialog.Builder builder
                    = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
            builder.setTitle(R.string.dialog_title_google_play_not_found);
            builder.setMessage(R.string.dialog_message_google_play_not_found);
            builder.setPositiveButton(R.string.dialog_button_positive_google_play_not_found,null);
            builder.create().show();
        }
    }

    /**
     * Code 2 is the default and serves PERMISSION_NEXT_NAS_SELECT. Below Android 11 (R), a
     * rationale dialog hands the code to a PermissionRequestClickListener from app.ui3, a
     * different class from the one the location and notification requests use. From R on, the
     * manage-storage dialog goes through manageStorageLauncher, so its result reaches the callback
     * registered with 4 rather than onRequestPermissionsResult.
     */
    public final void requestStoragePermission(PermissionNextStep method){

        storageCode = 2;
        switch (method) {
            case PERMISSION_NEXT_START:
                storageCode = 23;
                break;
            case PERMISSION_NEXT_DETAIL:
                storageCode = 22;
                break;
            case PERMISSION_NEXT_ON_OFF:
                storageCode = 21;
                break;
        }
        storageMethod = method;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            AlertDialog.Builder builder
                    = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
            builder.setPositiveButton(activity.getString(R.string.runtime_permission_backup_function_alert_positive_button), new app.ui3.PermissionRequestClickListener(storageCode, 1, this));
            builder.setNegativeButton(activity.getString(R.string.runtime_permission_backup_function_alert_negative_button),
                    new DialogDismissListener(12));
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(getString(R.string.runtime_permission_backup_function_alert_title));
            alertDialog.setMessage(getString(R.string.runtime_permission_backup_function_alert_message));
            alertDialog.show();
        }
        else{
            PermissionUtils.showManageStorageDialog(this, R.string.runtime_permission_backup_function_alert_title,
                    R.string.runtime_permission_backup_manage_storage_function_alert_message, manageStorageLauncher, null);
        }
    }

    /**
     * Code 4 is the default, for NAS selection; 11, 12 and 13 carry the next step. The positive
     * button passes the code on so the eventual result can be routed by
     * onRequestPermissionsResult.
     */
    public final void requestLocationPermission(PermissionNextStep method){
        storageCode = 4;
        switch (method) {
            case PERMISSION_NEXT_START:
                storageCode = 13;
                break;
            case PERMISSION_NEXT_DETAIL:
                storageCode = 12;
                break;
            case PERMISSION_NEXT_ON_OFF:
                storageCode = 11;
                break;
        }
        storageMethod = method;

        AlertDialog.Builder builder
                = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        builder.setPositiveButton(activity.getString(R.string.runtime_permission_autoupload_location_funcation_alert_positive_button),
                  new PermissionRequestClickListener(this, storageCode, 0));
        builder.setNegativeButton(activity.getString(R.string.runtime_permission_autoupload_location_funcation_alert_negative_button),
                  new NoOpDialogListener(11));
        builder.setTitle(activity.getString(R.string.runtime_permission_autoupload_location_funcation_alert_title));
        builder.setMessage(activity.getString(R.string.runtime_permission_autoupload_location_funcation_alert_message));
        builder.create().show();
    }

    /**
     * Code 6 is the default; 31, 32 and 33 carry the next step. Callers invoke this only on API 33
     * and later.
     */
    public final void requestNotificationPermission(PermissionNextStep method){

        storageCode = 6;
        switch (method) {
            case PERMISSION_NEXT_START:
                storageCode = 33;
                break;
            case PERMISSION_NEXT_DETAIL:
                storageCode = 32;
                break;
            case PERMISSION_NEXT_ON_OFF:
                storageCode = 31;
                break;
        }
        storageMethod = method;

        AlertDialog.Builder builder
                = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        builder.setPositiveButton(R.string.runtime_permission_backup_function_alert_positive_button, new PermissionRequestClickListener(this, storageCode, 1));
        builder.setNegativeButton(R.string.runtime_permission_backup_function_alert_negative_button,
                new NoOpDialogListener(13));
        builder.setTitle(R.string.runtime_permission_autoupload_notification_funcation_alert_title);
        builder.setMessage(R.string.runtime_permission_autoupload_notification_funcation_alert_message);
        builder.create().show();
    }

    /**
     * While a backup is pending, AutoUploadCancelListener 1 handles a confirmed Yes. Otherwise the
     * backup is disabled and cancelled first. If saved storages exist, the flipper moves forward
     * one child, which reaches the list when called from the configure page. With an empty list, a
     * dialog offers its two options instead.
     */
    public final void showNasSelection(){
        if (WebAccessApplication.backupPending) {
            AlertDialog.Builder builder
                    = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
            builder.setPositiveButton(this.getString(R.string.yes),
                       new AutoUploadCancelListener(this, 1));
            builder.setNegativeButton(this.getString(R.string.no), null);
            builder.setMessage(this.getString(R.string.autoup_config_change_cancel_dialog));
            builder.setCancelable(false);
            Dialog alert = builder.create();
            alert.show();
        } else {
            WebAccessApplication.loadBackupStorage(activity);
            WebAccessApplication.disableBackupStorage(activity);
            WebAccessApplication.cancelAutoBackup(activity);

            if (WebAccessApplication.getStorageList().size() != 0) {
                setTitleText(activity.getResources().getString(R.string.autoupload_setting_config_title));
                // The adapter's items are pointed at the current storage list before the page is
                // shown.
                nasListAdapter.items = WebAccessApplication.getStorageList();
                viewFlipper.showNext();
                currentView = 2;
            } else {

                // Negative goes to NoOpDialogListener 12, positive to AutoUploadCancelListener 2.
                AlertDialog.Builder builder
                        = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
                builder.setNegativeButton(activity.getString(R.string.autoupload_no_select_nas_alert_button),
                        new NoOpDialogListener(12));
                builder.setPositiveButton(activity.getString(R.string.autoupload_no_select_nas_alert_button2),
                        new AutoUploadCancelListener(this, 2));
                builder.setTitle(R.string.autoupload_no_select_nas_alert_title);
                builder.setMessage(R.string.autoupload_no_select_nas_alert_message);
                builder.create().show();
            }
        }
    }

    /**
     * Without an action bar the call does nothing, so title updates elsewhere cannot throw.
     */
    public final void setTitleText(String title) {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the title is left unchanged.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Handles only the back-key down event. On a middle page it steps back one child, sets the
     * title and consumes the key. On the first or last page it falls through to the default
     * handling. Leaving from the last page first re-enables the backup and schedules it.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
                (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            Log.d(TAG, "keyEvent.ACTION_DOWN");
            if (!(viewFlipper.getDisplayedChild() == 0) && !(viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1)) {
                viewFlipper.showPrevious();
                // This local shadows the field and holds the flipper index after stepping back.
                // The switch below reads the field through this.currentView.
                int currentView = viewFlipper.getDisplayedChild();
                int finishView = viewFlipper.getChildCount();
                // For example, from the login page (index 2, field 3), back gives index 1: case 3
                // sets the list title and field 2. Back again gives index 0: case 2 sets
                // autoup_title and field 1.
                if (currentView != 2 && currentView != 3) {
                    String title = getResources().getString(R.string.autoup_title);
                    if (currentView == finishView - 1) {
                        title
                                = activity.getResources().getString
                                (R.string.autoupload_setting_config_title3);
                    }
                    else{
                        Log.d(TAG, "show_view:" + FragmentUtils.viewStepName(this.currentView));
                        switch (this.currentView) {
                            case 2:
                                title
                                        = activity.getResources()
                                            .getString(R.string.autoup_title);
                                this.currentView = 0x1;
                                break;
                            case 3:
                                title
                                        = activity.getResources()
                                            .getString(R.string.autoupload_setting_config_title);
                                this.currentView = 0x2;
                                Log.d(TAG, "show_view2" + FragmentUtils.viewStepName(0x2));
                                break;
                            case 1:
                                title
                                        = activity.getResources()
                                            .getString(R.string.autoup_title);
                                this.currentView = 0x1;
                                break;
                            case 6:
                                title
                                        = activity.getResources()
                                            .getString(R.string.autoup_title);
                                this.currentView = 6;
                                break;
                            default:
                                title
                                        = activity.getResources()
                                            .getString(R.string.autoup_title);
                        }
                    }
                    setTitleText(title);
                } else {
                    // The index is still 2 or 3 after stepping back. The login title is used, and
                    // the field is set to 2 only at index 2.
                    String title
                            = activity.getResources().
                            getString(R.string.autoupload_setting_config_title2);
                    if (currentView == 2) {
                        this.currentView = 0x2;
                    }
                    setTitleText(title);
                }
                return true;
            }

            Log.d(TAG, "back to home");
            // Leaving from the finish page turns the backup on and schedules it before the default
            // handling finishes the activity.
            if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
                String finishTitle
                        = activity.getResources().getString(R.string.autoup_title);
                setTitleText(finishTitle);
                WebAccessApplication.enableBackupStorage(activity);
                WebAccessApplication.scheduleAutoBackup(activity);
            }
            return super.dispatchKeyEvent(keyEvent);
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Always NORMAL, so the adapter lists storages in their plain mode on this screen.
     */
    @Override
    public final NasListFragment.NasListMode getViewState() {
        return NasListFragment.NasListMode.NORMAL;
    }

    /**
     * Delete requests from the list adapter are ignored on this screen.
     */
    @Override
    public final void onDeleteRequested(int i) {
    }

    /**
     * On denial, a toast is chosen when the permission group matches the code and
     * shouldShowRationale is true; otherwise PermissionRationaleRunnable is posted with the code.
     * On grant, the chain continues from the permission just granted. For example, 22 granted
     * while location is missing calls requestLocationPermission(DETAIL), which stores 12. When 12
     * is granted and storage is present, performPendingAction(12) clicks detail settings.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(!PermissionUtils.allGranted(grantResults)){
            int rationalId = 0;
            // Codes 0, 1 (camera) and 3 (phone state) appear only in this denial branch. A grant
            // of 3 does nothing further below.
            if (PermissionUtils.shouldShowRationale(this, PermissionUtils.cameraPermissions[0]) &&
                    requestCode == 0) {
                rationalId = R.string.runtime_permission_no_camera_toast;
            } else if (PermissionUtils.shouldShowRationale(this, PermissionUtils.cameraPermissions[0]) &&
                    requestCode == 1) {
                rationalId = R.string.runtime_permission_no_video_toast;
            }  else if (PermissionUtils.shouldShowRationale(this, PermissionUtils.storagePermissions[0]) &&
                       (requestCode == 2 ||
                        requestCode == 22 ||
                        requestCode == 23 ||
                        requestCode == 21)) {

                rationalId = R.string.runtime_permission_no_storage_toast;
            }
            else if(PermissionUtils.shouldShowRationale(this, PermissionUtils.phoneStatePermissions[0]) &&
                    requestCode == 3) {
                rationalId = R.string.runtime_permission_no_phone_toast;
            }
            else if(PermissionUtils.shouldShowRationale(this, PermissionUtils.locationPermissions[0]) &&
                    (requestCode == 4 ||
                            requestCode == 12 ||
                            requestCode == 13 ||
                            requestCode == 11)){
                rationalId = R.string.runtime_permission_no_location_toast;
            }
            else if(PermissionUtils.shouldShowRationale(this, PermissionUtils.notificationPermissions[0]) &&
                    (requestCode == 6 ||
                            requestCode == 32 ||
                            requestCode == 33 ||
                            requestCode == 31)) {
                rationalId = R.string.runtime_permission_no_notification_toast;
            }
            // A zero rationalId means no group and code pair matched, so the runnable decides what
            // to show.
            if (rationalId != 0) {
                Toast.makeText(this, rationalId, Toast.LENGTH_SHORT).show();
            }
            else{
                new Handler(Looper.getMainLooper()).post(new PermissionRationaleRunnable(this, requestCode));
            }
        } else {
            switch (requestCode) {
                case 3:
                    break;
                case 11:
                case 12:
                case 13:
                // After location is granted, storage is checked next. The network provider check
                // comes last, and only then is the saved action replayed.
                case 4: {
                    if (PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.storagePermissions)) {
                        LocationManager locationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (isGpsEnabled) {
                            performPendingAction(requestCode);
                        } else {
                            showLocationServiceAlert();
                        }
                    } else {
                        // storageMethod carries the original next step, so the storage request
                        // gets the matching 2x code.
                        requestStoragePermission(storageMethod);
                    }
                    break;
                }
                case 21:
                case 22:
                case 23:
                // After storage, only location remains before the provider check.
                case 2: {
                    if (PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.locationPermissions)) {
                        LocationManager locationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (isGpsEnabled) {
                            performPendingAction(requestCode);
                        } else {
                            showLocationServiceAlert();
                        }
                    } else {
                        requestLocationPermission(storageMethod);
                    }
                    break;
                }
                case 6:
                case 31:
                case 32:
                // Notification is first in the chain, so both storage and location are checked
                // after it.
                case 33: {
                    if (PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.storagePermissions)) {
                        if (PermissionUtils.hasPermissions(getBaseContext(), PermissionUtils.locationPermissions)) {
                            LocationManager locationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            if (isGpsEnabled) {
                                performPendingAction(requestCode);
                            } else {
                                showLocationServiceAlert();
                            }
                        } else {
                            requestLocationPermission(storageMethod);
                        }
                    } else {
                        requestStoragePermission(storageMethod);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Pairs with the restore at the top of onCreate. A pending request code and its next step
     * survive recreation, for example while the system permission screen is in front.
     * storageMethod may still be null here.
     */
    @Override
    public final void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        instanceState.putInt("manageStorageCode", storageCode);
        instanceState.putSerializable("manageStorageMethod", storageMethod);
    }
}
