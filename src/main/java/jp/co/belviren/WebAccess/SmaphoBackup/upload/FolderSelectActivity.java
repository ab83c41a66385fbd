/*
 * Lets the user choose a remote folder as the backup destination and returns it to the calling
 * screen. initLayout sets up the list and hooks the select and cancel buttons to listener objects
 * built with codes 6 and 9. Constructing BackupFolderTask runs a progress-dialog task that logs in
 * and joins currentPath with the folder at selectedIndex. It saves that folder for the shared
 * backupStorage and the static BackupConfig.backupPath, then finishes with the path as
 * SELECT_PATH. The back key finishes with RESULT_CANCELED, and both paths cast nasAccount to Nas,
 * so it must be one.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.upload;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import java.util.ArrayList;

import alert.AlertHelper;
import app.activity.FolderSelectBaseActivity;
import app.backup.BackupController;
import app.click.ButtonClickListener;
import folders.FolderEntry;
import items.BackupItem;
import listener.ActionClickListener;
import app.nas.NasProtocol;
import app.prefs.PrefsSaver;
import autobackup.AutoBackupSettings;
import storage.BackupConfig;
import storage.BackupTarget;
import app.sync.ProgressDialogTask;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class FolderSelectActivity extends FolderSelectBaseActivity {
    public static final int ROOT_INDEX = 0;
    public int selectedIndex2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void initLayout() {
        listViewId = R.id.listViewFolderSelect;
        setContentView(R.layout.folder_select);

        resetSelectButton();

        Button button = (Button) findViewById(R.id.select_button);
        // The numbers 6 and 9 are passed to the listener classes as they stand; which action each
        // triggers is set there.
        button.setOnClickListener(new ButtonClickListener(6, this));

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new ActionClickListener(9, this));
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so this runs once per back press, not again on release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("FolderSelectActivity", "dispatch back");
            // RESULT_CANCELED is set before finish() so the caller sees a cancel rather
            // than a chosen folder.
            setResult(RESULT_CANCELED);
            BackupTarget.ConnectionMode storageType = ((Nas) nasAccount).storageType;
            BackupItem item = new BackupItem(BackupConfig.backupPath, 0L, true, storageType);
            ArrayList<BackupItem> items = new ArrayList<>();
            items.add(item);
            this.finish();
        }

        // The event still goes to super after finish(), so the default back handling runs as well.
        return super.dispatchKeyEvent(event);
    }


    /**
     * Creating an instance is what starts the work: the constructor builds and executes the task
     * at once. backupPath is written on the background thread and read in onPostExecute.
     */
    public final class BackupFolderTask {
        public String backupPath = "";

        public BackupFolderTask() {
            new ProgressDialogTask<Void>(FolderSelectActivity.this) {
                // Set on the UI thread in onPreExecute and read in doInBackground, so the pending
                // flag is checked once, before the background step starts.
                private boolean locked = false;

                @Override
                public final void onPreExecute() {
                    LogUtil.v("FolderSelectActivity", "setBackupFolder: onPreExecute[start]");

                    // While a backup is pending, only the alert is shown and the base pre-execute
                    // step is skipped. The background step then returns without saving.
                    if (true == WebAccessApplication.backupPending) {
                        locked = true;
                        AlertHelper.show(FolderSelectActivity.this, FolderSelectActivity.this.getString(R.string.process_auto_lock_add_folder));
                        LogUtil.v("FolderSelectActivity", "setBackupFolder: " + FolderSelectActivity.this.getString(R.string.process_auto_lock_add_folder));
                    } else {
                        super.onPreExecute();
                    }

                    LogUtil.v("FolderSelectActivity", "setBackupFolder: onPreExecute[end]");
                }

                @Override
                public final Integer doInBackground(Void... params) {
                    LogUtil.v("FolderSelectActivity", "setBackupFolder: doInBackground[start]");
                    if (locked) {
                        // Result 1 means blocked; onPostExecute then dismisses the dialog and
                        // leaves the activity open.
                        return 1;
                    }

                    BackupConfig storage = FolderSelectActivity.this.nasAccount;
                    NasProtocol protocol;
                    // Only storage types with ordinal 0 get a NasProtocol; for any other the
                    // controller receives null.
                    if (((Nas) storage).storageType.ordinal() != 0) {
                        protocol = null;
                    } else {
                        Nas nas = (Nas) storage;
                        // The returned code is ignored; the call is made because it resolves
                        // serverUrl and may set secure on this Nas before NasProtocol is built
                        // from it.
                        nas.getRedirectStatus();
                        protocol = new NasProtocol(nas);
                    }

                    FolderSelectActivity activity = FolderSelectActivity.this;
                    BackupController controller = new BackupController(activity.nasAccount, protocol);
                    int setBackupPathResult;
                    // On a failed login nothing is saved and logout is skipped; -1 leaves the
                    // activity open with nothing returned.
                    if (!controller.login()) {
                        LogUtil.e("FolderSelectActivity", "ログイン失敗");
                        setBackupPathResult = -1;
                    } else {
                        FolderEntry folder = activity.folders.get(activity.selectedIndex);
                        // Collapsing "//" handles a root currentPath: "/" plus "Photos" gives
                        // "//Photos", then "/Photos"; "/a" plus "b" gives "/a/b" unchanged.
                        BackupFolderTask.this.backupPath = (activity.currentPath + "/" + folder.name).replace("//", "/");

                        // backup folder setting
                        // Settings are built from the account's path and storage type, but saved
                        // under the backupStorage path.
                        AutoBackupSettings.AutoBackupSettingsBuilder settings = AutoBackupSettings.load(activity, activity.nasAccount.fileName, ((Nas) activity.nasAccount).storageType);
                        settings.backup = BackupFolderTask.this.backupPath;
                        // The file id is cleared, and the empty value is copied into
                        // backupStorage.folderFileId below, so only the path identifies the new
                        // folder.
                        settings.backupFileId = "";

                        PrefsSaver.savePrefs(WebAccessApplication.backupStorage.fileName, settings);

                        // backupPath is static, so every BackupConfig sees the new folder,
                        // including the back-key handler, which reads it.
                        BackupConfig.backupPath = settings.backup;

                        // The in-memory backupStorage is updated from the same settings just
                        // saved, so it matches the stored values without a reload.
                        BackupConfig backupStorage = WebAccessApplication.backupStorage;
                        backupStorage.folderFileId = settings.backupFileId;
                        backupStorage.serviceId = settings.backupServiceId;
                        backupStorage.deviceKey = settings.backupDeviceId;
                        backupStorage.serviceName = settings.backupServiceName;
                        backupStorage.deviceName = settings.backupDeviceName;
                        Log.d("FolderSelectActivity", "mBackupPath:" + settings.backup);
                        Log.d("FolderSelectActivity", "mBackupFolderFileId:" + settings.backupFileId);
                        Log.d("FolderSelectActivity", "mBackupFolderSerivceId:" + settings.backupServiceId);
                        Log.d("FolderSelectActivity", "mBackupFolderDeviceId:" + settings.backupDeviceId);
                        Log.d("FolderSelectActivity", "mBackupFolderServiceName:" + settings.backupServiceName);
                        Log.d("FolderSelectActivity", "mBackupFolderDeviceName:" + settings.backupDeviceName);

                        // Logout runs only on this success branch, after all settings are stored.
                        controller.logout();
                        LogUtil.v("FolderSelectActivity", "setBackupFolder: doInBackground[end]");
                        setBackupPathResult = 0;
                    }

                    return setBackupPathResult;
                }

                @Override
                public final void onPostExecute(Integer result) {
                    int code = result.intValue();
                    LogUtil.v("FolderSelectActivity", "setBackupFolder: onPostExecute[start]");
                    // The dialog is dismissed for every result before deciding whether to finish.
                    super.dismissDialog();
                    // This reduces to code == 0. The activity closes only when the folder was
                    // saved, handing the folder back as SELECT_PATH; after -1 it stays open.
                    if (code != -1 && code != 1 && code == 0) {
                        FolderSelectActivity.this.setResult(RESULT_OK, new Intent().putExtra("SELECT_PATH", BackupFolderTask.this.backupPath));
                        FolderSelectActivity.this.finish();
                    }
                    LogUtil.v("FolderSelectActivity", "setBackupFolder: onPostExecute[end]");
                }
            }.execute(new Void[]{null});
        }
    }
}
