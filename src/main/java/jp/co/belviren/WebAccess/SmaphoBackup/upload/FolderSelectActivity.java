package jp.co.belviren.WebAccess.SmaphoBackup.upload;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.activity.n_2;

import java.util.ArrayList;

import app.ui2.ActionClickListener;
import alerts.AlertHelper;
import app.activity.FolderSelectBaseActivity;
import controller.BackupController;
import folders.BackupFolder;
import folders.FolderEntry;
import items.BackupItem;
import listeners.ButtonClickListener;
import app.nas.NasProtocol;
import app.prefs.PrefsSaver;
import settings.AutoBackupSettings;
import storage.BackupConfig;
import storage.BackupTarget;
import app.sync.ProgressDialogTask;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Lets the user pick a remote folder as the backup destination. The picked path is written to both
 * saved prefs and the shared static state.
 */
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
        button.setOnClickListener(new ButtonClickListener(6, this));

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new ActionClickListener(9, this));
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Key code 4 is KEYCODE_BACK and action 0 is ACTION_DOWN, so this runs once per back
        // press, not again on release.
        if (event.getKeyCode() == 4 && event.getAction() == 0) {
            Log.d("FolderSelectActivity", "dispatch back");
            // Result 0 is RESULT_CANCELED, set before finish() so the caller sees a cancel rather
            // than a chosen folder.
            setResult(0);
            String rpath = BackupConfig.backupPath;
            String folderFileId = nasAccount.folderFileId;
            BackupTarget.ConnectionMode storageType = ((Nas) nasAccount).storageType;
            BackupItem item = new BackupItem(rpath, 0L, true, storageType);
            ArrayList<BackupItem> items = new ArrayList<>();
            items.add(item);
            this.finish();
        }

        // The event still goes to super, so normal back handling happens after the cancel result
        // is set.
        return super.dispatchKeyEvent(event);
    }


    /**
     * Creating an instance starts the background save at once. The constructor does not return the
     * task.
     */
    public final class BackupFolderTask {
        public String backupPath = "";

        public BackupFolderTask() {
            new ProgressDialogTask(FolderSelectActivity.this) {

                @Override
                public final void onPreExecute() {
                    n_2.v("FolderSelectActivity", "setBackupFolder: onPreExecute[start]");

                    // While a backup is pending, only the alert is shown and the base pre-execute
                    // step is skipped. This override does not stop the background step from
                    // running.
                    if (true == WebAccessApplication.backupPending) {
                        AlertHelper.show(FolderSelectActivity.this, FolderSelectActivity.this.getString(R.string.process_auto_lock_add_folder));
                        n_2.v("FolderSelectActivity", "setBackupFolder: " + FolderSelectActivity.this.getString(R.string.process_auto_lock_add_folder));
                    } else {
                        super.onPreExecute();
                    }

                    n_2.v("FolderSelectActivity", "setBackupFolder: onPreExecute[end]");
                }

                @Override
                public final Object doInBackground(Object[] params) {
                    n_2.v("FolderSelectActivity", "setBackupFolder: doInBackground[start]");

                    BackupConfig storage = FolderSelectActivity.this.nasAccount;
                    NasProtocol protocol;
                    // Only the first ConnectionMode constant gets a NasProtocol. Every other mode
                    // passes a null protocol to the controller.
                    if (((Nas) storage).storageType.ordinal() != 0) {
                        protocol = null;
                    } else {
                        Nas nas = (Nas) storage;
                        nas.serverUrl = nas.serverUrl;
                        // URL resolution must run before NasProtocol is built from this Nas,
                        // because it updates serverUrl and secure on the same object.
                        nas.getRedirectStatus();
                        protocol = new NasProtocol(nas);
                    }

                    FolderSelectActivity activity = FolderSelectActivity.this;
                    BackupController controller = new BackupController(activity.nasAccount, protocol);
                    int setBackupPathResult;
                    // Result codes: -1 means login failed and nothing was saved, 0 means the
                    // folder was saved.
                    if (!controller.login()) {
                        n_2.z0("FolderSelectActivity", "ログイン失敗");
                        setBackupPathResult = -1;
                    } else {
                        FolderEntry folder = (BackupFolder) activity.folders.get(activity.selectedIndex2);
                        // Joining can double the slash at the root: currentPath "/" plus "photos"
                        // gives "//photos", which becomes "/photos".
                        BackupFolderTask.this.backupPath = (activity.currentPath + "/" + folder.name).replace("//", "/");

                        // backup folder setting
                        BackupConfig account = activity.nasAccount;
                        // Settings are built from the account's path and storage type, but saved
                        // under the backupStorage path.
                        AutoBackupSettings.AutoBackupSettingsBuilder settings = AutoBackupSettings.create(activity, account.path, ((Nas) account).storageType);
                        settings.backupPath = BackupFolderTask.this.backupPath;
                        // A folder chosen here has no file id, so any earlier id is cleared.
                        settings.folderFileId = "";

                        // The settings are saved before the in-memory copies below are updated. If
                        // the save throws, the static state is left unchanged.
                        PrefsSaver.savePrefs(WebAccessApplication.backupStorage.path, settings);

                        // backupPath is static, so every reader of BackupConfig sees the new
                        // folder.
                        BackupConfig.backupPath = settings.backupPath;

                        // Keeps the in-memory backup storage in step with what was just saved.
                        BackupConfig backupStorage = WebAccessApplication.backupStorage;
                        backupStorage.folderFileId = settings.folderFileId;
                        backupStorage.serviceId = settings.serviceId;
                        backupStorage.deviceKey = settings.deviceId;
                        backupStorage.serviceName = settings.serviceName;
                        backupStorage.deviceName = settings.deviceName;
                        Log.d("FolderSelectActivity", "mBackupPath:" + settings.backupPath);
                        Log.d("FolderSelectActivity", "mBackupFolderFileId:" + settings.folderFileId);
                        Log.d("FolderSelectActivity", "mBackupFolderSerivceId:" + settings.serviceId);
                        Log.d("FolderSelectActivity", "mBackupFolderDeviceId:" + settings.deviceId);
                        Log.d("FolderSelectActivity", "mBackupFolderServiceName:" + settings.serviceName);
                        Log.d("FolderSelectActivity", "mBackupFolderDeviceName:" + settings.deviceName);

                        // Logout runs only on the success path. After a failed login there is no
                        // session to close.
                        controller.logout();
                        n_2.v("FolderSelectActivity", "setBackupFolder: doInBackground[end]");
                        setBackupPathResult = 0;
                    }

                    return setBackupPathResult;
                }

                @Override
                public final void onPostExecute(Object result) {
                    int code = ((Integer) result).intValue();
                    n_2.v("FolderSelectActivity", "setBackupFolder: onPostExecute[start]");
                    super.dismissDialog();
                    // This reduces to code == 0. The activity closes only when the folder was
                    // saved; after -1 it stays open.
                    if (code != -1 && code != 1 && code == 0) {
                        FolderSelectActivity.this.finish();
                    }
                    n_2.v("FolderSelectActivity", "setBackupFolder: onPostExecute[end]");
                }
            }.execute(new Void[]{null});
        }
    }
}
