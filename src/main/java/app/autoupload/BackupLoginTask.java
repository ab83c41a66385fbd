/*
 * Checks the stored backup login in the background while a loading dialog is up. doInBackground
 * builds a BackupController from the fragment's backupSettings, stores it on the fragment as
 * backupSession, and returns 200 only when its login succeeds; a missing activity, failed login or
 * exception gives 403. onPostExecute turns any non-200 result into a failure dialog, then
 * dismisses the loading dialog. Cancelling the loading dialog finishes the activity.
 */
package app.autoupload;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import app.backup.BackupController;
import app.nas.NasProtocol;
import app.sync.ProgressDialogTask;
import app.ui3.ActionClickListener;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import storage.BackupConfig;

public final class BackupLoginTask extends ProgressDialogTask<Void> {
    public final BackupPreferenceFragment fragment;

    public BackupLoginTask(BackupPreferenceFragment backupPreferenceFragment, FragmentActivity activity, Fragment owner) {
        super(activity, owner, R.string.now_loading);
        this.fragment = backupPreferenceFragment;
    }

    @Override
    public Integer doInBackground(Void... params) {
        try {
            // When the held activity is gone, 403 is returned before any login is tried.
            if (this.activityRef.get() == null) {
                return 403;
            }
            BackupConfig backupConfig = fragment.backupSettings;
            NasProtocol nasProtocol = null;
            // Only the storage type with ordinal 0 gets a protocol object
            if (((Nas) backupConfig).storageType.ordinal() == 0) {
                Nas nas = (Nas) backupConfig;
                Nas otherNas = (Nas) backupConfig;
                otherNas.serverUrl = nas.serverUrl;
                nas.getRedirectStatus();
                // For any other storage type nasProtocol stays null when handed to
                // BackupController.
                nasProtocol = new NasProtocol(otherNas);
            }
            // The session is stored on the fragment before login, so the fragment keeps it even if
            // login fails.
            fragment.backupSession = new BackupController(fragment.backupSettings, nasProtocol);
            // login fails without a request when deviceId or mountPath is empty; otherwise it
            // succeeds only on HTTP 200.
            if (!fragment.backupSession.login()) {
                LogUtil.e("BackupPreferenceFragment", "BackupPreferenceActivity:ログイン失敗");
                return 403;
            }
            return 200;
        } catch (Exception e) {
            e.printStackTrace();
            return 403;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Activity acti = this.activityRef.get();
        if (acti == null) {
            return;
        }
        super.onCancel(dialogInterface);
        // Runs after the base cancel handling, so backing out of the login closes the screen.
        acti.finish();
    }

    @Override
    public void onPostExecute(Integer result) {
        Activity acti = this.activityRef.get();
        if (acti == null) {
            return;
        }
        Log.d("BackupPreferenceFragment", "onPostExecute : result = " + result);
        // Any result other than 200 shows the login failure dialog. The loading dialog is
        // dismissed after either branch.
        if (result.intValue() == 200) {
            Log.d("BackupPreferenceFragment", "login success");
        } else {
            Log.d("BackupPreferenceFragment", "login fail");
            AlertDialog.Builder builder = new AlertDialog.Builder(acti, R.style.Theme_WebAxs_AlertDialog);
            builder.setMessage(R.string.login_msg_fail);
            // The OK listener gets action 13 and this task; setCancelable(false) stops back or
            // outside taps from closing the dialog.
            builder.setPositiveButton(R.string.ok, new ActionClickListener(13, this));
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        super.dismissDialog();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
