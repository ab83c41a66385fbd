/*
 * Receives activity results for the auto-upload configuration screen and branches on the mode
 * given at construction. Mode 0 handles the folder picker: a cancelled or failed pick reopens the
 * folder dialog. A successful pick saves the storage name, extends the global backup path with the
 * upload folder name and shows the final summary page. Mode 4 turns the return from the all-files
 * access settings into a storage permission result. Any other mode reschedules auto backup when
 * the upload switch is on.
 */
package app.autoupload;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.prefs.AppSettings;
import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.WebAccessApplication;
import storage.BackupConfig;

public final class AutoUploadResultCallback implements ActivityResultCallback<ActivityResult> {

	public final int mode;
    public final AutoUploadConfigureActivity activity;

	@Override
	public final void onActivityResult(final ActivityResult activityResult) {
		switch(mode) {
			case 0:
				activity.getClass();
				// A null result counts as a cancel, so the user is asked to pick a folder again
				// instead of going on.
				if (activityResult == null || activityResult.getResultCode() != Activity.RESULT_OK)
				{
					Log.d("AutoUploadConfigureActivity", "folder not select");
					activity.showFolderSelectDialog();
					break;
				}
				Log.d("AutoUploadConfigureActivity", "folder select");
				final AppSettings settings = WebAccessApplication.settings;
				// Both values are read from BackupConfig.backupPath before it is reassigned below.
				// With backupPath /x and folder name Up, the saved storage name is /x and the new
				// backup path is /x/Up. The folder name is read before loadAppSettings reloads the
				// settings.
				String localFolder = BackupConfig.backupPath + "/" + WebAccessApplication.settings.autoUploadFolderName;
				String storageName = BackupConfig.backupPath;
				Log.d("AutoUploadConfigureActivity", "storageName:" + storageName);
				// Settings are reloaded before the storage name is set, so the save writes the
				// reloaded values plus this one field.
				WebAccessApplication.loadAppSettings(activity);
				WebAccessApplication.settings.autoUploadStorageName = storageName;
				WebAccessApplication.saveAppSettings();
				WebAccessApplication.backupStorage.getClass();
				BackupConfig.backupPath = localFolder;
				final int childCount = activity.viewFlipper.getChildCount();
				// The summary is the flipper's last child, so it is selected by child count rather
				// than by a fixed index.
				activity.viewFlipper.setDisplayedChild(childCount - 1);
				activity.setTitleText(activity.activity.getResources()
						.getString(R.string.autoupload_setting_config_title3));
				activity.currentView = 5;
				activity.finishMessage.setVisibility(View.VISIBLE);
				activity.finishDisableMessage.setVisibility(View.GONE);
				activity.startRightNowText.setVisibility(View.VISIBLE);
				activity.finishNasName.setText(activity.selectedNas.getDisplayName());
				activity.finishPath.setText(localFolder);
				activity.findViewById(R.id.upload_finish_nas_info).setVisibility(View.VISIBLE);
				final ImageView imageView = (ImageView)activity
						.findViewById(R.id.upload_finish_nas_icon);
				// Falls back to the anyone icon when the NAS icon name is null or empty.
				String callaRel = activity.selectedNas.getIconName();
				if (callaRel == null || callaRel.equals("")) {
					callaRel = "anyone";
				}
				imageView.setImageDrawable(WebAccessApplication.iconLoader
						.getIcon(activity, callaRel));
				break;

			case 4:
				// Back from the all-files access screen: the result goes on like a runtime
				// storage permission result under the pending request code.
				activity.onRequestPermissionsResult(activity.storageCode, PermissionUtils.storagePermissions,
						new int[]{Environment.isExternalStorageManager() ? 0 : -1});
				break;

			default:
				activity.getClass();
				Log.d("AutoUploadConfigureActivity", "back from detail settings");

				// Only a checked switch re-enables storage and schedules both the regular and the
				// Wi-Fi auto backup. An unchecked switch leaves scheduling untouched, and a null
				// switch is only logged.
				if (activity.uploadSwitch != null)
				{
					if (activity.uploadSwitch.isChecked()) {
						WebAccessApplication.loadBackupStorage(activity);
						WebAccessApplication.enableBackupStorage(activity);
						WebAccessApplication.scheduleAutoBackup(activity);
						WebAccessApplication.scheduleAutoBackupWifi(activity);
					}
				} else {
					Log.e("AutoUploadConfigureActivity", "start Switch null");
				}
				break;
		}
	}

    public AutoUploadResultCallback(AutoUploadConfigureActivity activity, int mode) {
		this.mode = mode;
        this.activity = activity;
    }

}
