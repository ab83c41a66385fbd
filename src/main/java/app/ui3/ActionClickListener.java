/*
 * Routes the clicks of many unrelated dialog buttons through one DialogInterface.OnClickListener.
 * The mode fixed at construction picks a branch, and target is cast to the type that branch
 * expects. The branches clear the SD card root settings, proceed past an SSL error, retry or clear
 * transfer history, drop a paste item, close a long-tap menu, copy a link, save a NAS preference
 * form, dismiss or finish screens, and check a switch. The dialog and which arguments are never
 * read, so every button built with the same mode acts the same way.
 */
package app.ui3;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import app.activity.LogHistoryActivity;
import app.autoupload.BackupLoginTask;
import app.compat.EnumNames;
import app.filebrowser.FragmentUtils;
import app.fileexplorer.ui.EditMenu;
import app.fileexplorer.ui.LongTapDialog;
import app.nas.preference2.NasDao;
import app.nas.preference2.NasPreferenceFragment;
import settings.AppEntry;
import app.prefs.AppSettings;
import app.util.PermissionUtils;
import jp.co.belviren.WebAccess.FileExplorer.HistoryListFragment;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessHistoryActivity;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class ActionClickListener implements DialogInterface.OnClickListener {
	/**
	 * Receiver of the action; its runtime class must match the branch chosen by mode, or the cast
	 * in onClick throws ClassCastException at click time.
	 */
	public final Object target;

	/**
	 * Selects the branch in onClick; values 0 to 10 and 12 have their own case, and 11 or any
	 * other value takes the default branch, which casts target to BackupLoginTask.
	 */
	public final int mode;
	
	public ActionClickListener(int i, Object o) {
		mode = i;
		target = o;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0: {
				ContextWrapper context;
                AppPreferenceFragment f = (AppPreferenceFragment)target;

                // Nothing is cleared when the fragment has no activity; otherwise both stored SD
                // card paths become empty, the settings are saved, and the preference summary
                // switches to the unauthorized text so the screen shows the cleared state at once.
                if((context = f.getActivity()) != null) {
                    AppSettings settings = WebAccessApplication.settings;
                    settings.sdCardRootDirectory = "";
                    settings.sdCardSavePath = "";
                    context.getBaseContext();
					WebAccessApplication.saveAppSettings();

                    f.findPreference("remove_sdcard_root").setSummary(
							f.getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized));
                }
			}
				break;

			case 1:
				// nothing to do
				break;

			case 2:
				((SslErrorHandler) target).proceed();
				break;

			case 3: {
				HistoryListFragment fragment = (HistoryListFragment) target;
				// Retries a finished transfer: the selected item is taken out of the finished
				// list, its state is reset to 0 and its error text emptied, then it is queued
				// again and the list is redrawn.
				fragment.service.removeFinishedTransfer(fragment.selectedItem);
				WebAccessService service = fragment.service;
				WebAccessService.TransferItem selectedItem = fragment.selectedItem;
				selectedItem.state = 0;
				selectedItem.errorMessage = "";
				service.enqueueTransfer(selectedItem);
				fragment.refresh();
			}
				break;

			case 4: {
				WebAccessHistoryActivity activity = (WebAccessHistoryActivity) target;
				WebAccessService webAccessService = activity.service;
				// With no bound service there is nothing to clear and no listener is notified;
				// otherwise the finished queue is emptied and notifyListeners lets views showing
				// the history update.
				if (webAccessService != null) {
					ArrayList list = webAccessService.finishedQueue;
					Log.d("WebAccessService", "manualHistory getCount" + list.size());
					list.removeAll(Collections.singleton(null));
					list.clear();
				}
				if (activity.service != null) {
					activity.service.notifyListeners();
				}
			}
				break;

			case 5: {
				EditMenu.PasteClickListener.OverwriteItem overwriteItem = (EditMenu.PasteClickListener.OverwriteItem) target;
                EditMenu.PasteClickListener pasteClickListener = overwriteItem.pasteListener;
                // pasteReady is set even when no entry matches, so pasting can go on after the
                // dialog closes.
                pasteClickListener.editMenu.pasteReady = true;
                int i = 0;
				// Linear search by file name only, so the first paste entry with the same name as
				// the overwrite candidate is the one removed; with no match the index ends at size
				// and the next break leaves the switch without removing anything.
				while (i < pasteClickListener.editMenu.pasteList.size()) {
					if (pasteClickListener.editMenu.pasteList.get(i).getName().equals(overwriteItem.sourceFile.getName())) {
						break;
					}
					i++;
				}
				if (i >= pasteClickListener.editMenu.pasteList.size()) {
					break;
				}
				Log.d("EditMenu", "remove : " + pasteClickListener.editMenu.pasteList.get(i).getName());
				pasteClickListener.editMenu.pasteList.remove(i);
			}
				break;

			case 6: {
				LongTapDialog longTapDialog = (LongTapDialog) target;
				longTapDialog.menuOwner.close();
			}
				break;

			case 7: {
				LongTapDialog longTapDialog = ((LongTapDialog.ShareLinkCallback)target).longTapDialog;
				// Copies the last long-tapped link as a single text/uri-list clip labelled url,
				// replacing whatever was on the clipboard.
				ClipboardManager clipboardManager = (ClipboardManager) longTapDialog.context.getSystemService(
						Context.CLIPBOARD_SERVICE);
				clipboardManager.setPrimaryClip(new ClipData("url", 
						new String[] { "text/uri-list" } ,
						new ClipData.Item(longTapDialog.lastLink)));
			}
				break;

			case 8: {
				NasPreferenceFragment fragment = (NasPreferenceFragment)target;
                FragmentActivity fragmentActivity;

                // Every form field is copied into the NAS record only while the fragment is
                // attached; with no activity nothing is saved.
                if ((fragmentActivity = fragment.getActivity()) != null) {
                    FragmentUtils.appendAndLog(new StringBuilder("outputPrefFile : path = "), fragment.fileName, "NasPreferenceFragment");
                    fragment.nas.name = fragment.namePreference.getText();
                    fragment.nas.hostAddress = fragment.nasNamePreference.getText();
                    fragment.nas.deviceType = fragment.iconPreference.getIndex();
                    AppEntry appEntry = NasDao.getEntry(fragment.iconPreference.getIndex());
                    // An icon index with no entry leaves the icon name empty rather than null.
                    fragment.nas.iconName = (appEntry != null ? appEntry.model : "");
                    // Unchecked boxes store empty strings, so the record never keeps text from a
                    // field the user switched off.
                    if (fragment.loginCheck.isChecked()) {
                        fragment.nas.deviceId = fragment.loginPreference.getText();
                    } else {
                        fragment.nas.deviceId = "";
                    }
                    if (fragment.passwordCheck.isChecked()) {
                        fragment.nas.mountPath = fragment.passwordPreference.password;
                    } else {
                        fragment.nas.mountPath = "";
                    }
                    fragment.nas.encrypted = fragment.loginCheck.isChecked();
                    fragment.nas.passiveMode = fragment.passwordCheck.isChecked();
                    fragment.nas.verifySsl = fragment.autoLoginCheck.isChecked();
                    fragment.nas.active = fragment.buffaloMessageCheck.isChecked();
                    fragment.nas.useCustomUrl = fragment.externalDnsCheck.isChecked();
                    fragment.nas.baseUrl = fragment.externalDnsNamePreference.getText();
                    fragment.nas.port = fragment.externalDnsPortPreference.getText();
                    fragment.nas.index = fragment.nasIndex;
                    // Builds the timestamp as year/month/day hour:minute:second with no zero
                    // padding; Calendar.MONTH counts from 0, hence the + 1, so the ninth month is
                    // written 9, not 09.
                    Calendar cal = Calendar.getInstance();
                    String year = String.valueOf(cal.get(Calendar.YEAR));
                    String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                    String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                    String minute = String.valueOf(cal.get(Calendar.MINUTE));
                    String second = String.valueOf(cal.get(Calendar.SECOND));
                    StringBuilder sBuilderDate = new StringBuilder();
                    sBuilderDate.append(year);
                    sBuilderDate.append("/");
                    sBuilderDate.append(month);
                    sBuilderDate.append("/");
                    sBuilderDate.append(day);
                    sBuilderDate.append(" ");
                    sBuilderDate.append(hour);
                    sBuilderDate.append(":");
                    sBuilderDate.append(minute);
                    String dateString = EnumNames.appendAndGet(sBuilderDate, ":", second);
                    fragment.nas.timestamp = dateString;
                    // Writes the record under fragment.fileName, with the activity as context.
                    fragment.nas.save(fragmentActivity, fragment.fileName);
                }
                // The screen is closed whether or not the save above ran, as long as an activity
                // is still attached.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
			}
				break;

			case 9: {
				PermissionUtils.ApplicationSettingsDialogFragment f = (PermissionUtils.ApplicationSettingsDialogFragment) target;
				f.dismiss();
			}
				break;

			case 10: {
				Activity activity = (LogHistoryActivity) target;

				LogUtil.v("LogHistoryActivity", "キャンセル実行");
				// Only an activity opened with the backup-cancel action clears the pending flag;
				// equals is called on getAction, so the launching intent must carry an action.
				if (activity.getIntent().getAction().equals("INTENT_BACKUP_CANCEL")) {
					WebAccessApplication.backupPending = false;
				}
			}
				break;

			case 12: {
				CompoundButton compoundButton = (CompoundButton) target;
			    // Sets the switch back to checked when this button is pressed.
			    compoundButton.setChecked(true);
			}
				break;

			default: {
				// Finishes the activity hosting the login task's fragment; a detached fragment
				// yields null and nothing happens.
				Activity activity = ((BackupLoginTask) target).fragment.getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
				break;
		}
	}
}
