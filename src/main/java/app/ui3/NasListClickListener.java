/*
 * Handles the buttons of NAS list dialogs for NasListFragment: deleting a registered NAS, deleting
 * a shared entry, logging in after cancelling a pending backup, and adding a shared NAS from a
 * typed URL. Deleting an entry whose backupState is 2 first loads, disables and cancels the backup
 * storage. When a deletion empties its list, the fragment leaves edit mode and updates its title
 * and menu. The lists are then refreshed so the view matches the stored storage.
 */
package app.ui3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.compat.EnumNames;
import app.filebrowser.FragmentUtils;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import storage.BackupTarget;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class NasListClickListener implements DialogInterface.OnClickListener {
	public final NasListFragment fragment;

	public final int mode;

	public NasListClickListener(NasListFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0: {
				// While a backup is pending, nothing is deleted here; a Yes/No confirmation is
				// shown instead, and its Yes button reuses this class in mode 4, which clears the
				// flag and deletes.
				if (WebAccessApplication.backupPending) {
					FragmentActivity activity = fragment.getActiveActivity();
					if (activity != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog);
						String message = fragment.getString(R.string.autoup_config_change_cancel_dialog);
						builder.setMessage(message);
						builder.setPositiveButton(fragment.getString(R.string.yes), new NasListClickListener(fragment, 4));
						builder.setNegativeButton(fragment.getString(R.string.no), null);
						builder.setCancelable(false);
						Dialog alertDialog = builder.create();
						try {
							alertDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// backupState 2 adds the three backup teardown calls before the same delete
					// path used for other entries.
					if (WebAccessApplication.getStorageList().get(fragment.selectedPosition).getConfig().backupState == 2) {
						WebAccessApplication.loadBackupStorage(fragment.requireContext());
						WebAccessApplication.disableBackupStorage(fragment.requireContext());
						WebAccessApplication.cancelAutoBackup(fragment.requireContext());
						WebAccessApplication.deleteStorage(fragment.selectedPosition);
						// Edit mode, menu and title are reset only when the deletion leaves the
						// list empty.
						if (WebAccessApplication.getStorageList().size() == 0) {
							fragment.exitEditMode();
							fragment.invalidateMenu();
							fragment.updateTitle();
						}
					} else {
						WebAccessApplication.deleteStorage(fragment.selectedPosition);
						if (WebAccessApplication.getStorageList().size() == 0) {
							fragment.exitEditMode();
							fragment.invalidateMenu();
							fragment.updateTitle();
						}
					}
					fragment.refreshLists();
				}
			}
				break;

			case 1:
				WebAccessApplication.deleteStorage(fragment.selectedPosition);
				if (WebAccessApplication.getStorageList().size() == 0) {
					fragment.exitEditMode();
					fragment.invalidateMenu();
					fragment.updateTitle();
				}
				fragment.refreshLists();
				break;

			case 2:
				WebAccessApplication.deleteShareStorage(fragment.selectedPosition);
				if (WebAccessApplication.getShareStorageList().size() == 0) {
					fragment.exitEditMode();
					fragment.updateTitle();
					fragment.invalidateMenu();
				}
				fragment.refreshLists();
				break;

			case 3:
				LogUtil.v("DialogUtil", "キャンセル実行");
				WebAccessApplication.backupPending = false;
				// Clears the pending-backup flag, then opens a login to the selected NAS by its
				// stored file name and leaves edit mode.
				fragment.startNasLogin(WebAccessApplication.getStorageList().get(fragment.selectedPosition).getFileName());
				fragment.exitEditMode();
				fragment.updateTitle();
				break;

			case 4:
				LogUtil.v("DialogUtil", "キャンセル実行");
				WebAccessApplication.backupPending = false;
				// Same backup teardown and delete as mode 0 with backupState 2, reached from that
				// mode's confirmation dialog.
				WebAccessApplication.loadBackupStorage(fragment.requireContext());
				WebAccessApplication.disableBackupStorage(fragment.requireContext());
				WebAccessApplication.cancelAutoBackup(fragment.requireContext());
				WebAccessApplication.deleteStorage(fragment.selectedPosition);
				if (WebAccessApplication.getStorageList().size() == 0) {
					fragment.exitEditMode();
					fragment.invalidateMenu();
					fragment.updateTitle();
				}
				fragment.refreshLists();
				break;

			default:
				String enteredUrl = fragment.sharedUrlInput.getText().toString();
                // Splitting on slash makes "http:" part 0, an empty part 1 from the double slash
                // and the host part 2, so the check accepts "axs" as the first or second path
                // segment; any text with fewer than five parts is rejected.
                String[] urlParts = enteredUrl.split("/");
                EnumNames.logAppendInt(new StringBuilder("[checkEditText] ck.length="), urlParts.length, "NasListFragment");
                boolean valid = false;
                if (urlParts.length >= 5) { // NAS共有
                    FragmentUtils.appendAndLog(new StringBuilder("case NAS : ck[0]=").append(urlParts[0]).append("|ck[3]=").append(urlParts[3]).append("|ck[4]="), urlParts[4], "NasListFragment");
                    if (urlParts[0].equals("http:") && (urlParts[3].equals("axs") || urlParts[4].equals("axs")))
                        valid = true;
                }
                if (valid) {
                    try {
                        Log.d("NasListFragment", "nasShareName = " + enteredUrl);
                        Log.d("NasListFragment", "addSharedStorage");
                        // The list is refreshed whether or not registration succeeded; a false
                        // result shows an error naming the entered URL.
                        boolean added = fragment.registerSharedStorage(enteredUrl);
                        fragment.refreshLists();

                        if(!added) {
                            fragment.showSharedStorageError(enteredUrl);
                        } else {
                            Context ctx = fragment.getActiveActivity();
                            // With no attached activity, the completion dialog is simply skipped.
                            if(ctx == null) {
                                return;
                            }
                            String okText = ctx.getString(R.string.ok);
                            String title = ctx.getString(R.string.complete);
                            String message = ctx.getString(R.string.complete_shared_nas_message);
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.Theme_WebAxs_AlertDialog);
                            // NoOpDialogListener in mode 6 is passed for the OK button, which only
                            // closes the dialog.
                            alert.setPositiveButton(okText, new NoOpDialogListener(6));
                            alert.setTitle(title);
                            alert.setMessage(message);

                            Dialog dialog_ = alert.create();
                            try {
                                dialog_.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (ArrayIndexOutOfBoundsException e) {
                        // An index error during registration is only logged, together with the
                        // entered text.
                        Log.e("NasListFragment", "ArrayIndexOutOfBoundsException | enter msg=" + enteredUrl);
                    }
                } else { //無効なURL
                    // An invalid URL leads to showSharedStorageDialog(true) instead of any
                    // registration.
                    fragment.showSharedStorageDialog(true);
                }
				break;

		}
	}
}
