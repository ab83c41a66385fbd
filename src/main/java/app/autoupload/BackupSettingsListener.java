/*
 * Handles the automatic upload folder text field, the folder picker's result, and changes to the
 * wifiTimePref, automatic photo, network type and roaming preferences. The kind given to the
 * constructor selects the branch in onPreferenceChange. Each branch writes the new value onto the
 * fragment's preference, may show an alert, sets hasChanges, calls updatePreferenceStates and
 * returns false. The wifiTimePref and network branches also keep the network type consistent with
 * each other. They offer to save the current Wi-Fi SSID through EssidDialogClickListener.
 */
package app.autoupload;

import android.content.Intent;
import android.os.BaseBundle;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import alert.AlertHelper;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * kind only matters in onPreferenceChange; onBindEditText and onActivityResult behave the same for
 * every kind.
 */
public final class BackupSettingsListener implements 
        ActivityResultCallback , 
        EditTextPreference.OnBindEditTextListener, 
        Preference.OnPreferenceChangeListener {

    public final int kind;
    public final BackupPreferenceFragment fragment;

    public BackupSettingsListener(BackupPreferenceFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override 
    public final void onBindEditText(EditText editText) {
        
            // The folder name field gets a text keyboard with the email-address variation.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            String text = fragment.autoUploadFolderPref.getText();

            // The caret is placed after the current folder name, and it is left alone when the
            // preference has no text yet.
            if (text != null)
                editText.setSelection(text.length());
        
    }

    @Override
    public final void onActivityResult(Object s) {
        

            // The object is the folder picker's ActivityResult. Any result other than RESULT_OK,
            // or a missing data intent, ends here without changes.
            ActivityResult result = (ActivityResult) s;

            Log.v("BackupPreferenceFragment", "onResult: " + result);

            if (result == null || result.getResultCode() != android.app.Activity.RESULT_OK) return;

            Intent intent = result.getData();

            if (intent == null) return;

            Log.v("BackupPreferenceFragment", "onResult");
            BaseBundle bundle = intent.getExtras();

            // The folder name must already be set on the fragment, because it is appended to the
            // chosen path below.
            if (fragment.autoUploadFolderName == null) {
                Log.e("BackupPreferenceFragment", "mAutoUploadFolderName not init");
                return;
            }

            // The chosen path becomes the storage name, and the summary gets the folder name
            // appended. For example, SELECT_PATH "/share" with folder name "ab" shows "/share/ab".
            String up_path = bundle.getString("SELECT_PATH");
            fragment.setStorageName(bundle.getString("SELECT_PATH"));
            String path = up_path+"/"+fragment.autoUploadFolderName;
            // Only the summary update is guarded against a null backupFolderPref; hasChanges is
            // still set either way.
            if (fragment.backupFolderPref != null) {
                fragment.backupFolderPref.setSummary(path);
            }

            // 変更ありのフラグをセット
            fragment.hasChanges = true;
            fragment.updatePreferenceStates();
        
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        switch (kind) {
            case 2: {

                // A detached fragment drops the change, and returning false leaves the preference
                // at its old value.
                FragmentActivity activity = fragment.getActivity();
                if (activity == null) return false;

                // The new value is written into the list first, so getValue() reads back the new
                // value. It must be an integer string, or parseInt throws NumberFormatException.
                fragment.wifiTimePref.setValue(o.toString());
                fragment.wifiTimePref.setSummary(fragment.wifiTimePref.getEntry());
                int selectValue = Integer.parseInt(fragment.wifiTimePref.getValue());

                // Wifi自動待機切り替え
                if (selectValue != 0) {
                    // 定期実行を有効化
                    WebAccessApplication.startWifiWaitTimer(activity.getBaseContext());
                    // A nonzero value starts the application-wide Wi-Fi wait timer and saves
                    // wifiAutoUpload as true in the shared app settings.
                    WebAccessApplication.settings.wifiAutoUpload = true;
                    activity.getBaseContext();
                    WebAccessApplication.saveAppSettings();

                    // 設定によってネットワークの変更/表示
                    // 自動アップロードがOFFで、写真自動アップロードがOFFの場合
                    if (Integer.parseInt(fragment.intervalPref.getValue()) == 0 && !fragment.photoAutoPref.isChecked()) {
                        // ネットワーク設定をWifiとする
                        fragment.networkPref.setValue(Integer.toString(1));
                        // With interval "0" and automatic photo upload off, the network value
                        // becomes "1" with the Wi-Fi label. Otherwise a network value of "0" is
                        // raised to "2" with the 3G/Wi-Fi label, and any other value is kept.
                        fragment.networkPref.setSummary(fragment.networkPref.getContext().getString(
                                R.string.setting_network_type_wifi));
                    }
                    // ネットワーク設定が0の場合は3G/Wifiとする
                    else if (Integer.parseInt(fragment.networkPref.getValue()) == 0) {
                        fragment.networkPref.setValue(Integer.toString(2));
                        fragment.networkPref.setSummary(fragment.networkPref.getContext().getString(
                                R.string.setting_network_type_3gwifi));
                    }

                    // 非表示SSIDの入力が空の場合
                    // Wi-FiのSSIDを表示する
                    if (fragment.essidPref.getSummary().toString().equals("")) {
                        // An empty SSID summary means none is saved yet, so the current SSID is
                        // read. An empty result shows a warning; otherwise a dialog offers to save
                        // it.
                        String essid = MobileUtil.getEssId(activity);
                        if (essid.equals(""))
                            AlertHelper.showAlert(activity,
                                    fragment.getString(R.string.warn_wifi_connected));
                        else {
                            // アップロード対象のWi-Fi SSIDを保存するか
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                                    R.style.Theme_WebAxs_AlertDialog);
                            // OK hands the SSID to EssidDialogClickListener kind 0, which sets it
                            // as the SSID summary. Because the dialog is not cancelable, back or
                            // an outside tap does not close it; only a button does.
                            builder.setPositiveButton(R.string.ok, new EssidDialogClickListener(fragment,
                                    essid,
                                    0));
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.setCancelable(false);
                            builder.setTitle(R.string.setting_essid);
                            builder.setMessage(fragment.getString(R.string.setting_essid_msg, essid));

                            builder.create().show();
                        }
                    }
                } else {
                    // 定期実行中であれば停止
                    if (WebAccessApplication.wifiWaitTimer != null) {
                        // A zero value cancels the timer if one exists and saves wifiAutoUpload as
                        // false.
                        WebAccessApplication.wifiWaitTimer.cancel();
                    }
                    WebAccessApplication.settings.wifiAutoUpload = false;
                    activity.getBaseContext();
                    WebAccessApplication.saveAppSettings();
                }

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                // Both the zero and nonzero paths reach this point, so any accepted change marks
                // hasChanges.
                fragment.updatePreferenceStates();
                break;
            }
            case 3: {

                FragmentActivity activity = fragment.getActivity();
                if (activity == null) return false;

                // As with the other checkboxes, only the string "true", in any letter case, checks
                // it.
                fragment.photoAutoPref.setChecked(Boolean.parseBoolean(o.toString()));

                //  写真自動アップロードONの場合はアラートメッセージを表示
                if (fragment.photoAutoPref.isChecked()) {
                    AlertHelper.showAlert(activity,
                            fragment.getString(R.string.setting_backup_shotting_alert));
                }

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                fragment.updatePreferenceStates();
                break;
            }
            case 4: {

                String essid;

                FragmentActivity activity = fragment.getActivity();
                if (activity == null) return false;

                // 変更値を保存
                preference.getSummary().toString();

                // The new value is set on the preference passed in, but the summary and the checks
                // below read networkPref, so this branch expects both to be the same preference.
                ListPreference lp = (ListPreference) preference;
                lp.setValue(o.toString());
                fragment.networkPref.setSummary(fragment.networkPref.getEntry());

                // The decisions below compare the entry label with string resources, not the
                // stored value.
                String network = fragment.networkPref.getEntry().toString();

                // Plain 3G is not allowed with a nonzero wifiTimePref value. After an alert, the
                // choice is replaced by value "2" (3G/Wi-Fi), and network is read again so the
                // later checks see the replacement.
                if (network.equals(fragment.getString(R.string.setting_network_type_3g)) && Integer.parseInt(fragment.wifiTimePref.getValue()) != 0) {
                    AlertHelper.showAlert(activity, fragment.getString(R.string.setting_network_3g_wifiwait_alert));
                    fragment.networkPref.setValue(Integer.toString(2));
                    fragment.networkPref.setSummary(fragment.networkPref.getContext().getString(R.string.setting_network_type_3gwifi));
                    network = fragment.networkPref.getEntry().toString();
                }

                //  3G選択時になんらかのメッセージ
                if (network.equals(fragment.getString(R.string.setting_network_type_3g)) || network.equals(fragment.getString(R.string.setting_network_type_3gwifi)))
                    AlertHelper.showAlert(activity,
                            fragment.getString(R.string.setting_network_3g_alert));

                // 非表示SSIDの入力が空の場合
                //  WifiのSSIDを表示する
                if (network.equals(fragment.getString(R.string.setting_network_type_wifi)) || network.equals(fragment.getString(R.string.setting_network_type_3gwifi))) {
                    // Only the Wi-Fi and 3G/Wi-Fi choices prompt for an SSID, and only when none
                    // is saved yet. This is the same dialog as in the wifiTimePref branch, but
                    // with kind 1.
                    if (fragment.essidPref.getSummary().toString().equals("")) {
                        essid = MobileUtil.getEssId(activity);
                        if (essid.equals(""))
                            AlertHelper.showAlert(activity,
                                    fragment.getString(R.string.warn_wifi_connected));
                        else {
                            // アップロード対象のWi-Fi SSIDを保存するか
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
                            builder.setPositiveButton(R.string.ok, new EssidDialogClickListener(fragment, essid, 1));
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.setCancelable(false);
                            builder.setTitle(R.string.setting_essid);
                            builder.setMessage(fragment.getString(R.string.setting_essid_msg, essid));

                            builder.create().show();
                        }
                    }
                }

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                fragment.updatePreferenceStates();
                break;
            }
            default : {
                FragmentActivity activity = fragment.getActivity();
                if (activity == null) return false;

                // Any kind other than 2, 3 or 4 is treated as roaming, and checking it shows the
                // roaming alert.
                fragment.roamingPref.setChecked(Boolean.parseBoolean(o.toString()));

                //  ローミングONの場合はアラートメッセージを表示
                if (fragment.roamingPref.isChecked())
                    AlertHelper.showAlert(activity,
                            fragment.getString(R.string.setting_network_roaming_alert));

                // 変更ありのフラグをセット
                fragment.hasChanges = true;
                fragment.updatePreferenceStates();

                break;
            }
        }

        // Every path returns false, so the framework never stores the value itself; the branches
        // above have already set it.
        return false;
    }
}
