package app.click;

import android.view.View;

import app.autoupload.BackupPreferenceFragment;
import jp.co.belviren.WebAccess.FileExplorer.fileview.NasLoginFragment;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.FolderSelectActivity;

/**
 * Button listener of the backup screens and the NAS login screen; type selects what target is.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ButtonClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 4: {
                // "Remember user" box of the login screen: remembering the password needs a
                // remembered user, and auto-login needs both.
                NasLoginFragment fragment = (NasLoginFragment) target;
                if (fragment.userCheckBox.isChecked()) {
                    if (fragment.passInput.getText().length() > 0) {
                        fragment.passwordCheckBox.setEnabled(true);
                    }
                } else {
                    fragment.passwordCheckBox.setChecked(false);
                    fragment.passwordCheckBox.setEnabled(false);
                    fragment.autoLoginCheckBox.setChecked(false);
                    fragment.autoLoginCheckBox.setEnabled(false);
                }
                break;
            }
            case 5:
                // Save button of the backup settings.
                ((BackupPreferenceFragment) target).onSaveClicked();
                break;
            case 6:
            default:
                // Select button of the folder picker: the chosen folder is saved in the background.
                FolderSelectActivity activity = (FolderSelectActivity) target;
                activity.new BackupFolderTask();
                break;
        }
    }
}
