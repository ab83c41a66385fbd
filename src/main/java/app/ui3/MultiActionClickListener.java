/*
 * Runs one of five unrelated dialog-button actions, chosen by mode, with target and extra cast to
 * the types that mode expects. Modes 0 to 3 come from the three-argument constructor. Mode 4 comes
 * from the activity-and-flags constructor and lands in the default branch, as does any other
 * value. The branches act on the passed objects and on static fields of WebAccessApplication, such
 * as backupPending, which mode 1 clears and mode 2 reads. Passing the wrong object for a mode
 * fails with ClassCastException at click time, not at construction.
 */
package app.ui3;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import alert.AlertHelper;
import app.autoupload.BackupPreferenceFragment;
import app.backup.BackupSyncTask;
import app.filebrowser.FragmentUtils;
import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.FileExplorer.FileListFragment;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;
import app.prefs.AppSettings;
import storage.BackupConfig;
import storage.BackupTarget;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object extra;
    public final Object target;

    /**
     * target and extra must match the mode: 0 takes a FileListFragment and an Activity, 1 a
     * StorageItemClickListener and a NasListFragment, 2 an AutoUploadConfigureActivity and an
     * Integer, 3 a BackupPreferenceFragment and a String.
     */
    public MultiActionClickListener(Object target, int mode, Object extra) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object extra = this.extra;
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                FileListFragment fileListFragment = (FileListFragment) target;
                Activity activity = (Activity) extra;
                try {
                    // The folder name dialog is closed before CreateFolderTask starts. If
                    // dismissing fails, the error is printed and the task still runs.
                    fileListFragment.folderNameDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fileListFragment.new CreateFolderTask(activity).execute(new Void[0]);
                return;
            }
            case 1: {
                NasListFragment.StorageItemClickListener storageItemClickListener = (NasListFragment.StorageItemClickListener) target;
                NasListFragment nasListFragment = (NasListFragment) extra;
                LogUtil.v("DialogUtil", "\u30ad\u30e3\u30f3\u30bb\u30eb\u5b9f\u884c");
                // Clearing backupPending here means a later mode 2 click no longer shows the
                // backup-already-started alert.
                WebAccessApplication.backupPending = false;
                // The storage opened is the one at the fragment's selectedPosition in the app-wide
                // storage list, so that index must still be valid for that list.
                String name = WebAccessApplication.getStorageList().get(nasListFragment.selectedPosition).getFileName();
                nasListFragment.startNasLogin(name);
                nasListFragment.exitEditMode();
                nasListFragment.updateTitle();
                return;
            }
            case 2: {
                AutoUploadConfigureActivity autoUploadConfigureActivity = (AutoUploadConfigureActivity) target;
                Integer integer = (Integer) extra;
                // Only an extra of 1 does anything; any other value leaves the method with no
                // action.
                if (integer.intValue() == 1) {
                    if (WebAccessApplication.backupPending) {
                        LogUtil.v("AutoUploadConfigureActivity",
                                autoUploadConfigureActivity.getString(R.string.process_started_backup));
                        AlertHelper.show(autoUploadConfigureActivity.activity,
                                autoUploadConfigureActivity.getString(R.string.process_started_backup));
                    } else {
                        boolean hasStoragePermissions = PermissionUtils.hasPermissions(autoUploadConfigureActivity.activity.getBaseContext(), PermissionUtils.storagePermissions);
                        // Both permission requests pass PERMISSION_NEXT_START as the step to
                        // continue with. Storage is checked before location, so a user missing
                        // both is asked for storage first.
                        AutoUploadConfigureActivity.PermissionNextStep permissionNextStep = AutoUploadConfigureActivity.PermissionNextStep.PERMISSION_NEXT_START;
                        if (hasStoragePermissions) {
                            if (PermissionUtils.hasPermissions(autoUploadConfigureActivity.getBaseContext(), PermissionUtils.locationPermissions)) {
                                BackupConfig backupConfig = WebAccessApplication.backupStorage;
                                if (backupConfig.needsSave) {
                                    // Unsaved settings are saved once before the backup starts,
                                    // as PortalActivity.onRequestPermissionsResult does. The cast
                                    // needs backupStorage to be a Nas at runtime.
                                    backupConfig.needsSave = false;
                                    ((Nas) backupConfig).save(autoUploadConfigureActivity.activity, backupConfig.fileName);
                                }
                                Toast.makeText(autoUploadConfigureActivity, autoUploadConfigureActivity.getString(R.string.process_start_backup), Toast.LENGTH_SHORT).show();
                                // Reached only when no backup is pending and both the storage and
                                // location permissions are granted.
                                new BackupSyncTask(autoUploadConfigureActivity, "MANUAL").execute(new Void[0]);
                            } else {
                                autoUploadConfigureActivity.requestLocationPermission(permissionNextStep);
                            }
                        } else {
                            autoUploadConfigureActivity.requestStoragePermission(permissionNextStep);
                        }
                    }
                }
                return;
            }
            case 3: {
                BackupPreferenceFragment backupPreferenceFragment = (BackupPreferenceFragment) target;
                String ssid = (String) extra;
                // The chosen SSID becomes the preference summary, and hasChanges marks the
                // settings as modified before updatePreferenceStates runs.
                backupPreferenceFragment.essidPref.setSummary(ssid);
                backupPreferenceFragment.hasChanges = true;
                backupPreferenceFragment.updatePreferenceStates();
                return;
            }
            default: {
                Activity activity = (Activity) extra;
                boolean[] flags = (boolean[]) target;
                // Logs the remote version, last-modified value and notice period under the
                // WebAccessApplication tag.
                FragmentUtils.appendAndLog(new StringBuilder("varsion:").append(WebAccessApplication.remoteVersion).append(",lastmodified:")
                        .append(WebAccessApplication.lastModified).append(",noticeperiod:"), WebAccessApplication.noticePeriod,
                        "WebAccessApplication");
                // A remote version of 0.0 skips recording the privacy policy. Any other value is
                // written into the settings together with its last-modified value and notice
                // period, then saved, and updateAvailable and privacyPolicyAgreed are cleared.
                if (WebAccessApplication.remoteVersion != 0.0) {
                    WebAccessApplication.updateAvailable = false;
                    WebAccessApplication.privacyPolicyAgreed = false;
                    // The settings are loaded first, so the policy fields are set on the settings
                    // object that saveAppSettings then writes.
                    WebAccessApplication.loadAppSettings(activity);
                    AppSettings appSettings = WebAccessApplication.settings;
                    appSettings.privacyPolicyVersion = WebAccessApplication.remoteVersion;
                    appSettings.privacyPolicyLastModified = WebAccessApplication.lastModified;
                    appSettings.privacyPolicyNoticePeriod = WebAccessApplication.noticePeriod;
                    WebAccessApplication.saveAppSettings();
                }
                if (flags[0]) {
                    WebAccessApplication.enableBackupStorage(activity);
                    // The flag is cleared after use, so a later click sharing the same array does
                    // not enable backup storage again.
                    flags[0] = false;
                }
                if (WebAccessApplication.migrationActive) {
                    WebAccessApplication.showMigrationSdCardAlert(activity, true, null, null, null, null);
                }
                return;
            }
        }
    }

    /**
     * Sets mode 4, which onClick handles in its default branch. A true flags[0] asks for backup
     * storage to be enabled on click.
     */
    public MultiActionClickListener(Activity activity, boolean[] flags) {
        this.mode = 4;
        this.extra = activity;
        this.target = flags;
    }
}
