/*
 * Handles dialog buttons on the NAS list screen, chosen by the action code. Action 0 opens the
 * selected storage entry, 1 deletes it from the storage list, and 2 deletes it from the
 * shared-storage list. Every branch works on listFragment.selectedPosition, so that position must
 * be valid for the list it indexes before the click. Deleting the last entry of a list also leaves
 * edit mode and updates the title and menu.
 */
package app.ui3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import storage.BackupTarget;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.FileExplorer.preference.NasPrefActivity;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class NasListDialogListener implements DialogInterface.OnClickListener {

    /**
     * Values other than 0, 1 and 2 make the click do nothing.
     */
    public final int action;
    public final NasListFragment listFragment;

    public NasListDialogListener(NasListFragment nasListFragment, int action) {
        this.action = action;
        this.listFragment = nasListFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        NasListFragment nasListFragment = this.listFragment;
        switch (this.action) {
            case 0:
                // While a backup configuration change is pending, the user must first confirm
                // abandoning it. Yes goes to NasListClickListener action 3, and No only closes the
                // dialog.
                if (WebAccessApplication.backupPending) {
                    // Without an active activity no dialog is shown and the click ends.
                    FragmentActivity activity = nasListFragment.getActiveActivity();
                    if (activity != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
                        String message = nasListFragment.getString(R.string.autoup_config_change_cancel_dialog);
                        builder.setMessage(message);
                        builder.setPositiveButton(nasListFragment.getString(R.string.yes), new NasListClickListener(nasListFragment, 3));
                        builder.setNegativeButton(nasListFragment.getString(R.string.no), null);
                        builder.setCancelable(false);
                        Dialog dialog = builder.create();
                        try {
                            dialog.show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (WebAccessApplication.getStorageList().get(nasListFragment.selectedPosition).getConfig().backupState == 2) {
                    nasListFragment.startNasLogin(WebAccessApplication.getStorageList().get(nasListFragment.selectedPosition).getFileName());
                    return;
                } else {
                    Intent intent = new Intent(nasListFragment.requireContext(), NasPrefActivity.class);
                    // The settings activity finds the entry by its file under the "FILE_NAME"
                    // extra.
                    intent.putExtra("FILE_NAME", WebAccessApplication.getStorageList().get(nasListFragment.selectedPosition).getFileName());
                    // The settings screen opens through nasPrefLauncher, so its result returns to
                    // the fragment.
                    nasListFragment.nasPrefLauncher.launch(intent);
                    return;
                }
            case 1:
                WebAccessApplication.deleteStorage(nasListFragment.selectedPosition);
                // The size is checked after the deletion, so removing the only entry gives 0 and
                // ends edit mode.
                if (WebAccessApplication.getStorageList().size() == 0) {
                    nasListFragment.exitEditMode();
                    nasListFragment.updateTitle();
                    nasListFragment.invalidateMenu();
                }
                // refreshLists runs after every delete, whether or not the list is now empty.
                nasListFragment.refreshLists();
                return;
            case 2:
                WebAccessApplication.deleteShareStorage(nasListFragment.selectedPosition);
                if (WebAccessApplication.getShareStorageList().size() == 0) {
                    nasListFragment.exitEditMode();
                    nasListFragment.updateTitle();
                    nasListFragment.invalidateMenu();
                }
                nasListFragment.refreshLists();
                return;
            default:
                return;
        }
    }
}
