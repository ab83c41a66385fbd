/*
 * Handles clicks and value changes on the backup settings screen, plus the result of a location
 * permission request, and writes each change back into the shared BackupPreferenceFragment. One
 * class serves several preferences, and the kind passed to the constructor picks the branch in
 * each callback. A click of kind 4 opens FolderSelectActivity through the fragment's activity
 * result launcher. Other clicks check location permission and the network location provider before
 * showing the Wi-Fi SSID dialog. Value changes set the new value on the fragment's preference
 * directly, mark hasChanges and call updatePreferenceStates.
 */
package app.autoupload;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import alert.AlertHelper;
import app.ui3.NoOpDialogListener;
import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.FolderSelectActivity;

/**
 * Every callback reads and changes the fragment's preference fields directly, so those fields must
 * be set before any callback runs.
 */
public final class AutoUploadSettingsListener implements 
        ActivityResultCallback , 
        Preference.OnPreferenceChangeListener, 
        Preference.OnPreferenceClickListener  {

    /**
     * Selects the branch in onPreferenceClick and onPreferenceChange; a value with no case of its
     * own falls to the default branch.
     */
    public final int kind;
    public final BackupPreferenceFragment fragment;

    public AutoUploadSettingsListener(BackupPreferenceFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override 
    public final boolean onPreferenceClick(Preference preference) {
        FragmentActivity activity;

        // Kind 4 opens the folder picker, and every other kind takes the location and Wi-Fi path.
        switch (kind) {
            case 4: {

                // getActivity is null when the fragment is detached, and the click is then
                // ignored.
                if ((activity = fragment.getActivity()) == null) return false;

                Intent intent;

                // 保存先フォルダの指定
                intent = new Intent(activity, FolderSelectActivity.class);
                // The extras carry the current backup settings and four boolean flags, all set to
                // true.
                intent.putExtra("nas", fragment.backupSettings);
                intent.putExtra("isNas", true);
                intent.putExtra("isTop", true);
                intent.putExtra("isSetting", true);
                intent.putExtra("isBackup", true);
                fragment.activityResultLauncher.launch(intent);

                return false;

            }
            default: {

                if ((activity = fragment.getActivity()) == null) return false;

                // Without location permission, a dialog is shown and the rest of this branch is
                // skipped. Its positive button runs PermissionDialogClickListener kind 1, which
                // launches the fragment's permission request.
                if (!PermissionUtils.hasPermissions(activity.getBaseContext(), PermissionUtils.locationPermissions)) {

                    FragmentActivity dialogActivity;
                    if ((dialogActivity = fragment.getActivity()) == null) return false;

                    AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity, R.style.Theme_WebAxs_AlertDialog);
                    builder.setPositiveButton(R.string.runtime_permission_autoupload_location_funcation_alert_positive_button, new PermissionDialogClickListener(fragment, 1));
                    builder.setNegativeButton(R.string.runtime_permission_autoupload_location_funcation_alert_negative_button, new NoOpDialogListener(15));
                    builder.setTitle(R.string.runtime_permission_autoupload_location_funcation_alert_title);
                    builder.setMessage(R.string.runtime_permission_autoupload_location_funcation_alert_message);
                    builder.create().show();
                    return false;
                }

                LocationManager locationManager = (LocationManager) activity.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                // Permission alone is not enough: if the network location provider is disabled,
                // the fragment's location alert is shown instead of the SSID dialog.
                boolean isEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isEnabled) {
                    fragment.showLocationPermissionAlert();
                    return false;
                }

                // アクセスポイントSSID編集
                fragment.showWifiDialog();

                // 設定有効/無効切り替え
                fragment.updatePreferenceStates();

                return false;

            }
        }



    }

    /**
     * Receives the permission result as a Boolean, where false means the request was denied.
     */
    @Override
    public final void onActivityResult(Object object) {
        // requireActivity throws if the fragment is detached, unlike the null checks in the other
        // callbacks.
        FragmentActivity activity = fragment.requireActivity();
        Boolean isGranted = (Boolean) object;
        if (!isGranted) {
            final String permission = PermissionUtils.locationPermissions[0];

            // When the system says a rationale should be shown, only a toast appears. Otherwise a
            // runnable built with the fragment is posted to the main looper.
            if (PermissionUtils.shouldShowRationale(activity, permission)) {
                Toast.makeText(activity, R.string.runtime_permission_no_location_toast, Toast.LENGTH_SHORT).show();

                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new androidx.activity.MoreActionsRunnable(14, fragment));

            return;
        }

        // After a grant, the same provider check as in onPreferenceClick runs, so the SSID dialog
        // opens straight away when network location is on.
        LocationManager locationManager = (LocationManager) activity.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isEnabled) {
            fragment.showLocationPermissionAlert();
            return;
        }

        // アクセスポイントSSID編集
        fragment.showWifiDialog();
    }

    /**
     * Each branch stores the new value on the fragment's preference itself and returns false, so
     * the framework does not apply the value a second time.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        FragmentActivity activity;

        switch (kind) {
            case 1: {

                if ((activity = fragment.getActivity()) == null) return false;

                // The value is parsed from its text, so only "true", in any letter case, checks
                // the box.
                fragment.mobileRunPref.setChecked(Boolean.parseBoolean(o.toString()));

                //  チェックONの場合はアラートメッセージを表示
                if (fragment.mobileRunPref.isChecked())
                    AlertHelper.showAlert(activity,
                            fragment.getString(R.string.setting_backup_shotting_alert));

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                fragment.updatePreferenceStates();

                return false;

            }
            case 2: {
                // 自動アップロードの実行間隔
                fragment.intervalPref.setValue(o.toString());
                // The summary shows the entry label that matches the stored value, not the raw
                // value.
                fragment.intervalPref.setSummary(fragment.intervalPref.getEntry());

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                fragment.updatePreferenceStates();

                return false;
            }
            case 3: {

                if ((activity = fragment.getActivity()) == null) return false;

                fragment.photoPref.setChecked(Boolean.parseBoolean(o.toString()));

                // 写真アップロードONの場合
                if (fragment.photoPref.isChecked()) {

                    // Turning photo upload on enables the automatic photo preference. Turning it
                    // off disables and unchecks it, so automatic photo upload cannot stay on
                    // without photo upload.
                    fragment.photoAutoPref.setEnabled(true);

                    // メッセージ表示
                    AlertHelper.showAlert(activity, fragment.getString(R.string.setting_backup_lots_data));
                }
                // 写真アップロードOFFのとき、自動アップロードもOFFにする
                else {
                    fragment.photoAutoPref.setEnabled(false);
                    fragment.photoAutoPref.setChecked(false);
                }

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                fragment.updatePreferenceStates();

                return false;
            }
            // Any kind other than 1, 2 or 3 is treated as the battery preference.
            default: {
                fragment.batteryPref.setChecked(Boolean.parseBoolean(o.toString()));

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                fragment.updatePreferenceStates();

                return false;
            }
        }
    }
}
