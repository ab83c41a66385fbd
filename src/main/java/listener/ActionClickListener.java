/*
 * Runs one of several click actions chosen by the integer type given at construction, each acting
 * on a target whose class depends on that type. The target is cast inside the matching case, so a
 * target of the wrong class fails with ClassCastException on click. Type 0 and every type without
 * its own case from 3 to 8 cancel and close a folder selection screen.
 */
package listener;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import items.BackupItem;
import app.nas.preference2.NasPreferenceFragment;
import app.filebrowser.FragmentUtils;
import app.ui3.AppPreferenceFragment;
import storage.BackupConfig;

import jp.co.belviren.WebAccess.FileExplorer.FileExplorerScreen;
import jp.co.belviren.WebAccess.FileExplorer.FileViewActivity;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessMusicPlayer;
import jp.co.belviren.WebAccess.FileExplorer.fileview.NasLoginFragment;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.FolderSelectActivity;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Action selector; only 3 to 8 have their own case.
     */
    public final int type;
    /**
     * Object the action works on; the class it must have depends on type.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch(type) {
            case 0:
            default:
                FolderSelectActivity activity = (FolderSelectActivity)target;
                LogUtil.v("FolderSelectActivity", "Cancel Button was pushed.");
                BackupItem item = new BackupItem(BackupConfig.backupPath, 0L, true, ((Nas)activity.nasAccount).storageType);
                List<BackupItem> outList = new ArrayList<>();
                outList.add(item);
                // The screen closes with RESULT_CANCELED, so its caller sees a cancellation.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 3:
                AppPreferenceFragment fragment = (AppPreferenceFragment)target;
                Activity hostActivity = fragment.getActivity();
                // A fragment that is no longer attached has no activity, so nothing is finished.
                if (hostActivity != null) {
                    hostActivity.finish();
                }
                break;
            case 4:
                View.OnClickListener listener = (View.OnClickListener)target;
                // The wrapped click runs only if the lock is free at that moment; a click while it
                // is held is dropped, not queued.
                if (FileViewActivity.fileLock.tryAcquire()) {
                    listener.onClick(view);
                    FileViewActivity.fileLock.release();
                }
                break;
            case 5:
                FileExplorerScreen screen = ((FileExplorerScreen.DismissListener)target).screen;
                try {
                    screen.dialog.dismiss();
                }
                catch (Exception e) {
                    // A failed dismiss is printed so the activity still finishes.
                    e.printStackTrace();
                }
                screen.activity.finish();
                break;
            case 6:
                WebAccessMusicPlayer player = (WebAccessMusicPlayer)target;
                int playMode = player.service.repeatMode;
                Log.d("WebAccessMusicPlayer", "play mode clicked : now play mode is ".concat(FragmentUtils.repeatModeName(playMode)));
                // cycles the play mode 1 -> 2 -> 3 -> 4 -> 1
                if (playMode == 4) {
                    player.service.repeatMode = 1;
                }
                else if (playMode == 2) {
                    player.service.repeatMode = 3;
                }
                else if (playMode == 3) {
                    player.service.repeatMode = 4;
                }
                else if (playMode == 1) {
                    player.service.repeatMode = 2;
                }
                // Any other mode value is left as it is, but the icon is still refreshed.
                player.updatePlayModeIcon();
                break;
            case 7:
                NasLoginFragment loginFragment = (NasLoginFragment)target;
                // A checked password box enables auto-login; otherwise the boxes reset to user
                // checked, password unchecked but enabled, and auto-login unchecked and disabled.
                if (loginFragment.passwordCheckBox.isChecked()) {
                    loginFragment.autoLoginCheckBox.setEnabled(true);
                }
                else {
                    loginFragment.userCheckBox.setChecked(true);
                    loginFragment.passwordCheckBox.setChecked(false);
                    loginFragment.autoLoginCheckBox.setChecked(false);

                    loginFragment.passwordCheckBox.setEnabled(true);
                    loginFragment.autoLoginCheckBox.setEnabled(false);
                }
                break;
            case 8:
                NasPreferenceFragment nasFragment = (NasPreferenceFragment)target;
                // Exit confirmation is left to the fragment.
                nasFragment.confirmExit();
                break;
        }

    }

    public ActionClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }
}
