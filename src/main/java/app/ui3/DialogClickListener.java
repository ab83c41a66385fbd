/*
 * Dispatches a dialog button press to one of thirteen branches, chosen by the action code given at
 * construction, with the target object cast to the type that branch needs. Each branch reads and
 * writes fields on its target directly. The branches build the SD-card permission dialog, request
 * permissions, reload storage lists, clear history, save NAS login settings, open app settings,
 * cancel a backup sync or auto-upload, or save backup preferences. The listener holds no state
 * beyond the code and target, so one instance serves one button.
 */
package app.ui3;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import java.util.Locale;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.content.res.AppCompatResources;

import listener.ActionClickListener;
import app.fileexplorer.ui.EditMenu;
import app.util.PermissionUtils;
import app.history.HistoryManager;
import app.nas2.NasSettings;
import app.prefs.PrefsSaver;
import app.sync.BackupSyncTask;
import app.autoupload.BackupPreferenceFragment;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.FileExplorer.FileExplorerScreen;
import jp.co.belviren.WebAccess.FileExplorer.FileViewFragment;
import jp.co.belviren.WebAccess.FileExplorer.LocalFileSelect;
import jp.co.belviren.WebAccess.FileExplorer.NasListFragment;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessHistoryActivity;
import jp.co.belviren.WebAccess.FileExplorer.WebAccessService;
import jp.co.belviren.WebAccess.FileExplorer.fileview.NasLoginFragment;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the switch branch in onClick. Codes 0 to 11 have their own cases, and every other
     * value falls to the default, which saves backup preferences.
     */
    public final int action;
    /**
     * Cast inside onClick to the type its action expects; for example, action 5 needs a
     * WebAccessHistoryActivity. A mismatched pair throws ClassCastException on click.
     */
    public final Object target;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Fetched once for all branches, although only actions 1 and 3 read it.
        String[] permissions = PermissionUtils.storagePermissions;
        Object target = this.target;
        switch (this.action) {
            // Action 0 replaces the fragment's sdCardErrorDialog with a newly built,
            // non-cancelable dialog about granting SD-card root access. A fragment with no
            // activity gets nothing.
            case 0: {
                final AppPreferenceFragment fragment = (AppPreferenceFragment) target;
                FragmentActivity context = fragment.getActivity();
                if (context == null) {
                    return;
                }
                fragment.sdCardErrorDialog = new AppCompatDialog(context, R.style.Theme_WebAxs_AlertDialog);
                fragment.sdCardErrorDialog.setContentView(R.layout.sdcard_permission_dialog);
                fragment.sdCardErrorDialog.setTitle(R.string.permission_get_sdcard_root_directory_alert_title);
                TextView messageView = (TextView) fragment.sdCardErrorDialog.findViewById(R.id.sdcard_permission_dialog_message);
                // Drops one leading slash and keeps the first two segments, so
                // /storage/1234-5678/Android is shown as /storage/1234-5678. The root needs at
                // least two segments for pathSegments[1] to exist.
                String[] pathSegments = AppPreferenceFragment.sdCardRoot.replaceFirst("^/", "").split("/");
                messageView.setText(fragment.getString(R.string.permission_get_sdcard_root_directory_alert_message, "/" + pathSegments[0] + "/" + pathSegments[1]));
                Button negativeButton = (Button) fragment.sdCardErrorDialog.findViewById(R.id.sdcard_permission_dialog_no_permission_button);
                negativeButton.setText(fragment.getString(R.string.permission_get_sdcard_root_directory_alert_negative_button));
                negativeButton.setOnClickListener(new ActionClickListener(3, fragment));
                // The grant button is kept on the fragment and starts disabled, and nothing in
                // this method enables it. PreferenceClickListener action 1 handles its press.
                fragment.navButton = (Button) fragment.sdCardErrorDialog.findViewById(R.id.sdcard_permission_dialog_permission_button);
                fragment.navButton.setText(fragment.getString(R.string.permission_get_sdcard_root_directory_alert_positive_button));
                fragment.navButton.setOnClickListener(new PreferenceClickListener(fragment, 1));
                fragment.navButton.setEnabled(false);
                ImageView info1Image = (ImageView) fragment.sdCardErrorDialog.findViewById(R.id.sdcard_permission_dialog_info1_image);
                ImageView info2Image = (ImageView) fragment.sdCardErrorDialog.findViewById(R.id.sdcard_permission_dialog_info2_image);
                int info2Drawable;
                // Locales whose string form starts with ja, such as ja_JP, get the Japanese pair
                // of instruction images, and every other locale gets the English pair.
                if (Locale.getDefault().toString().startsWith("ja")) {
                    info1Image.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.sd_permission1ja));
                    info2Drawable = R.drawable.sd_permission2ja;
                } else {
                    info1Image.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.sd_permission1en));
                    info2Drawable = R.drawable.sd_permission2en;
                }
                info2Image.setImageDrawable(AppCompatResources.getDrawable(context, info2Drawable));
                ViewFlipper viewFlipper = (ViewFlipper) fragment.sdCardErrorDialog.findViewById(R.id.sdcard_permission_dialog_flipper_view);
                // Both info panes are passed to an inner FlipTouchListener bound to this fragment,
                // which then receives the touches on the flipper.
                AppPreferenceFragment.FlipTouchListener flipListener = fragment.new FlipTouchListener(viewFlipper, fragment.sdCardErrorDialog.findViewById(R.id.sdcard_permission_dialog_info1), fragment.sdCardErrorDialog.findViewById(R.id.sdcard_permission_dialog_info2));
                viewFlipper.setOnTouchListener(flipListener);
                // Because the dialog is not cancelable, back presses and outside taps do not close
                // it, and the key listener decides what the back key does.
                fragment.sdCardErrorDialog.setOnKeyListener(new DialogBackKeyListener(fragment));
                fragment.sdCardErrorDialog.setCancelable(false);
                // show() can throw, for instance once the activity window is gone. The exception
                // is only printed and the click still completes.
                try {
                    fragment.sdCardErrorDialog.show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Action 1 requests the first storage permission through the given launcher. A null
            // launcher makes the click do nothing.
            case 1: {
                ActivityResultLauncher<String> launcher = (ActivityResultLauncher) target;
                if (launcher != null) {
                    launcher.launch(permissions[0]);
                    return;
                }
                return;
            }
            // Action 2 turns on original-size display in the image adapter. It then calls getView
            // for the current photoIndex with a null convertView, so the view is built afresh with
            // the flag in effect.
            case 2: {
                FileViewFragment fileViewFragment = (FileViewFragment) target;
                fileViewFragment.imageAdapter.originalSizeFlag = true;
                Log.d("FileViewFragment", "show original image");
                fileViewFragment.imageAdapter.getView(fileViewFragment.photoIndex, null, fileViewFragment.viewSwitcher);
                return;
            }
            // Action 3 requests the storage permissions with request code 2, so the outcome
            // reaches the activity's permission callback under that code.
            case 3: {
                final LocalFileSelect fragmentActivity = (LocalFileSelect) target;
                fragmentActivity.requestPermissions(permissions, 2);
                return;
            }
            // Action 4 reaches the NasListFragment through the screen's callback, which must be a
            // NasListResultCallback. It reloads the storage and shared-storage lists and points
            // the adapter at the fresh storage list before redrawing.
            case 4: {
                NasListResultCallback listener = (NasListResultCallback) ((FileExplorerScreen) target).callback;
                NasListFragment fragment = listener.fragment;
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    WebAccessApplication.loadStorageList(activity);
                    WebAccessApplication.loadShareStorage(activity);
                    fragment.nasAdapter.items = WebAccessApplication.getStorageList();
                    // An IllegalStateException from the notify is printed and swallowed, so the
                    // empty message, FAB listeners and menu are still updated.
                    try {
                        fragment.nasAdapter.notifyDataSetChanged();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    fragment.emptyMessage.setVisibility(View.INVISIBLE);
                    fragment.setupFabListeners();
                    fragment.invalidateMenu();
                    return;
                }
                return;
            }
            // Action 5 empties the shared HistoryManager log, writes it out through the service,
            // then notifies the service's listeners. Without a service nothing is cleared.
            case 5: {
                WebAccessHistoryActivity activity = (WebAccessHistoryActivity) target;
                WebAccessService service = activity.service;
                if (service != null) {
                    HistoryManager historyManager = HistoryManager.instance;
                    LogUtil.v("HistoryManager", "removeAllLog");
                    historyManager.entries.clear();
                    HistoryManager.saveToFile(service);
                    WebAccessService webAccessService = activity.service;
                    if (webAccessService != null) {
                        webAccessService.notifyListeners();
                    }
                    Log.d("WebAccessHistoryActivity", "calcel dialog ok click end");
                    return;
                }
                return;
            }
            // Action 6 adds the item's source file to the edit menu's pendingFiles list and does
            // nothing else.
            case 6: {
                EditMenu.PasteClickListener.OverwriteItem overwriteItem = (EditMenu.PasteClickListener.OverwriteItem) target;
                overwriteItem.pasteListener.editMenu.pendingFiles.add(overwriteItem.sourceFile);
                return;
            }
            // Action 7 saves the typed login into the NAS settings file, hides the keyboard,
            // reports loginSucceeded to the parent under NasLoginFragmentKey, and pops the login
            // screen. With no activity it does nothing.
            case 7: {
                NasLoginFragment nasLoginFragment = (NasLoginFragment) target;
                Context context = nasLoginFragment.getActivity();
                if (context != null) {
                    String userName = nasLoginFragment.userInput.getText().toString();
                    String password = nasLoginFragment.passInput.getText().toString();
                    Log.d("NasLoginFragment", "[setNasXML] user=" + userName);
                    String nasXMLPath = nasLoginFragment.nas.fileName;
                    Log.d("NasLoginFragment", "[setNasXML] xml path = " + nasXMLPath);
                    // loadConfig may return null. In that case nothing is saved or copied onto the
                    // Nas object, but the keyboard, result and navigation steps still run.
                    NasSettings.Config config = NasSettings.loadConfig(context, nasXMLPath);
                    if (config != null) {
                        config.login = userName;
                        config.password = password;
                        config.loginFlag = nasLoginFragment.userCheckBox.isChecked();
                        config.passwordFlag = nasLoginFragment.passwordCheckBox.isChecked();
                        config.autoLoginFlag = nasLoginFragment.autoLoginCheckBox.isChecked();
                        Log.d("NasLoginFragment", "mIcon = " + config.icon);
                        Log.d("NasLoginFragment", "mName = " + config.name);
                        Log.d("NasLoginFragment", "mNasname = " + config.nasName);
                        Log.d("NasLoginFragment", "mLoginFlg = " + config.loginFlag);
                        Log.d("NasLoginFragment", "mPassFlg = " + config.passwordFlag);
                        Log.d("NasLoginFragment", "mAutoFlg = " + config.autoLoginFlag);
                        Log.d("NasLoginFragment", "mRegisteredDate = " + config.registeredDate);
                        // The edited config is written back to the same path it was loaded from.
                        PrefsSaver.savePrefs(nasXMLPath, config);
                        Nas nas = nasLoginFragment.nas;
                        nas.deviceId = userName;
                        nas.mountPath = password;
                        nas.encrypted = nasLoginFragment.userCheckBox.isChecked();
                        nasLoginFragment.nas.passiveMode = nasLoginFragment.passwordCheckBox.isChecked();
                        nasLoginFragment.nas.verifySsl = config.autoLoginFlag;
                    }
                    ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(nasLoginFragment.userInput.getWindowToken(), 0);
                    Bundle resultMap = new Bundle();
                    // The parent receives changeFileListMode in this bundle through the fragment
                    // result set under NasLoginFragmentKey.
                    resultMap.putBoolean("changeFileListMode", nasLoginFragment.loginSucceeded);
                    nasLoginFragment.getParentFragmentManager().setFragmentResult("NasLoginFragmentKey", resultMap);
                    try {
                        // popBackStack throws IllegalStateException when the fragment has no
                        // NavController, and that case is only logged.
                        NavHostFragment.findNavController(nasLoginFragment).popBackStack();
                        return;
                    } catch (IllegalStateException e) {
                        Log.e("NasLoginFragment", "cannot found navController", e);
                        return;
                    }
                }
                return;
            }
            // Action 8 dismisses the dialog fragment and opens the system app-details settings
            // screen for this package, started in a new task.
            case 8: {
                PermissionUtils.ApplicationSettingsDialogFragment dialogFragment = (PermissionUtils.ApplicationSettingsDialogFragment) target;
                dialogFragment.dismiss();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + dialogFragment.getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogFragment.getActivity().startActivity(intent);
                return;
            }
            // Action 9 switches the task's progress dialog to the cancelling message and sets the
            // task's running state to false.
            case 9: {
                BackupSyncTask task = (BackupSyncTask) target;
                task.progressDialog.setMessage(task.context.getString(R.string.process_cancel));
                task.setRunning(false);
                return;
            }
            // Action 10 clears the global backupPending flag, then opens the backup settings
            // through the button listener.
            case 10: {
                AutoUploadConfigureActivity.ButtonClickListener buttonClickListener = (AutoUploadConfigureActivity.ButtonClickListener) target;
                LogUtil.v("DialogUtil", "キャンセル実行");
                WebAccessApplication.backupPending = false;
                buttonClickListener.openBackupSettings();
                return;
            }
            // Action 11 clears backupPending, then loads, disables and cancels auto backup on the
            // configure activity's activity, in that order.
            case 11: {
                AutoUploadConfigureActivity.StartSwitchListener startSwitchListener = (AutoUploadConfigureActivity.StartSwitchListener) target;
                LogUtil.v("DialogUtil", "キャンセル実行");
                WebAccessApplication.backupPending = false;
                AutoUploadConfigureActivity configureActivity = startSwitchListener.activity;
                WebAccessApplication.loadBackupStorage(configureActivity.activity);
                WebAccessApplication.disableBackupStorage(configureActivity.activity);
                WebAccessApplication.cancelAutoBackup(configureActivity.activity);
                return;
            }
            // Every action outside 0 to 11 lands here, so its target must be a
            // BackupPreferenceFragment.
            default: {
                BackupPreferenceFragment preferenceFragment = (BackupPreferenceFragment) target;
                preferenceFragment.onSaveClicked();
                return;
            }
        }
    }
}
