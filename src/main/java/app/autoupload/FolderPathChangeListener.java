/*
 * Normalizes a newly typed automatic upload folder name and stores it both in the folder name
 * preference and on the fragment. When a backup folder path is already shown, it rebuilds that
 * path with the new name as its last segment. The rebuilt path is also written to
 * BackupConfig.backupPath, and the settings are reapplied through
 * BackupPreferenceFragment.applySettings. It returns false because it sets the text itself.
 */
package app.autoupload;

import android.util.Log;

import androidx.preference.Preference;

import java.util.Arrays;

import app.filebrowser.FragmentUtils;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import storage.BackupConfig;

/**
 * Removes every "/" from the typed name, so "a/b" becomes "ab". Empty input or input of only
 * slashes falls back to MobileUtil.getSpecificName.
 */
public final class FolderPathChangeListener implements Preference.OnPreferenceChangeListener {

    public final BackupPreferenceFragment fragment;

    public FolderPathChangeListener(BackupPreferenceFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (fragment.getActivity() == null) return false;

        String[] strs = null;
        final StringBuilder sb = new StringBuilder();

        if (newValue.toString().length() > 0) {
            //「/」があれば
            if (newValue.toString().contains("/")) {
                //フォルダ名
                strs = newValue.toString().split("/");
                FragmentUtils.appendAndLog(new StringBuilder("strs:"), Arrays.toString(strs), "BackupPreferenceFragment");

                for (String part : strs) {
                    Log.d("BackupPreferenceFragment", "strs:" + part);
                    sb.append(part);
                }

                // split drops trailing empty strings, so input such as "///" gives an empty array
                // and an empty result, which triggers the fallback name.
                if (sb.toString().length() == 0) sb.append(MobileUtil.getSpecificName(fragment.getActivity()));
            }
            //フォルダ名
            else sb.append(newValue.toString());
        } else {
            sb.append(MobileUtil.getSpecificName(fragment.getActivity()));
        }

        // 自動アップロードフォルダ名を変更
        fragment.autoUploadFolderPref.setText(sb.toString());
        fragment.autoUploadFolderPref.setSummary(sb.toString());

        // 自動アップロードフォルダ名を保存
        fragment.setFolderName(sb.toString());

        // 保存ファイルのパスを変更
        if (fragment.backupFolderPref.getSummary().toString().length() > 0) {

            //旧フォルダ名取得
            String[] sub_path = fragment.backupFolderPref.getSummary().toString().split("/");
            final StringBuilder sbf = new StringBuilder();
            // Element 0 is empty because the summary starts with "/", and the last element is the
            // old folder name, so both are skipped. For example, "/share/old" splits into ["",
            // "share", "old"] and is rebuilt as "/share".
            for (int i = 1; i < sub_path.length - 1; i++) {
                sbf.append("/");
                sbf.append(sub_path[i]);
            }

            // 保存ファイルのフォルダ変更
            Log.d("BackupPreferenceFragment", "changePath:" + sbf);
            // The parent path, without the folder name, becomes the storage name before the new
            // name is appended.
            fragment.setStorageName(sbf.toString());

            //新フォルダ名へ変更
            sbf.append("/");
            sbf.append(sb);
            // The new path is parent plus "/" plus name, for example "/share/ab". The static
            // BackupConfig.backupPath is set to the same value.
            fragment.backupFolderPref.setSummary(sbf.toString());
            BackupConfig.backupPath = sbf.toString();

            // Preference設定をApplySettings
            BackupPreferenceFragment.applySettings(fragment, fragment.backupSettings);
        }
        return false;
    }

}
