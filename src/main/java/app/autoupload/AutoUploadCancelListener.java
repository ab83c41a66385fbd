/*
 * Handles button clicks of the auto-upload configuration dialogs, choosing the action from the
 * which value fixed at construction. Value 0 closes the configuration screen, and first clears all
 * backup storage if upload is disabled. Value 1 turns auto backup off and advances the screen to
 * the next flipper page. Any other value opens the navigator through the activity.
 */
package app.autoupload;

import android.content.DialogInterface;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class AutoUploadCancelListener implements DialogInterface.OnClickListener {

    public final AutoUploadConfigureActivity activity;
    /**
     * Selects the branch in onClick. The button index passed to onClick is ignored, so one
     * instance always performs the same action.
     */
    public final int which;

    public AutoUploadCancelListener(AutoUploadConfigureActivity autoUploadConfigureActivity1, int which) {
		this.which = which;
        this.activity = autoUploadConfigureActivity1;
    }

	@Override
	public final void onClick(DialogInterface dialogInterface1, int n) {
		switch (which) {
			case 0:
				// Backup storage is wiped only when upload was left disabled; with upload enabled
				// the activity just closes and its storage stays.
				if (activity.uploadDisabled) {
					WebAccessApplication.cleanAllBackupStorage(activity.activity);
				}
				activity.finish();
				break;
			case 1:
				activity.getClass();
				LogUtil.v("DialogUtil", "\u30ad\u30e3\u30f3\u30bb\u30eb\u5b9f\u884c");
				// The pending flag is cleared and the storage is loaded before it is disabled and
				// the scheduled auto backup is cancelled.
				WebAccessApplication.backupPending = false;
				WebAccessApplication.loadBackupStorage(activity.activity);
				WebAccessApplication.disableBackupStorage(activity.activity);
				WebAccessApplication.cancelAutoBackup(activity.activity);
				// Shows the disabled state in the UI: the switch is unchecked and the start-now
				// controls are greyed out with the disabled text colours.
				activity.uploadSwitch.setChecked(false);
				activity.startRightNowLayout.setEnabled(false);
				activity.startRightNowText.setEnabled(false);
				activity.startRightNowText.setTextColor(activity.disabledTextColors);
				activity.startRightNowOptionText.setEnabled(false);
				// The adapter gets the current storage list before the flipper advances, and
				// currentView is set to 2 alongside that page change.
				activity.nasListAdapter.items = WebAccessApplication.getStorageList();
				activity.viewFlipper.showNext();
				activity.setTitleText(activity.activity.getResources()
						.getString(R.string.autoupload_setting_config_title));
				activity.currentView = 2;
				break;
			default:
				AutoUploadConfigureActivity.launchSmartphoneNavigator(activity);
				break;
		}
	}
}
