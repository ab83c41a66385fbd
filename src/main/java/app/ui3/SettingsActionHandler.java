/*
 * Handles clicks on several settings preferences and the result of a folder picker for SD card
 * access, using the id given at construction to choose the action. Ids 0, 1 and 2 start
 * auto-upload setup when Wi-Fi is connected, show the SD card save confirmation dialog, or open
 * the open-source licence list; any other id shows a version dialog. The result callback, on an OK
 * result with a URI, persists read and write access to it, checks that it reaches the SD card and
 * then either starts a migration check or applies the URI directly; an OK result without a URI
 * clears the stored SD card settings.
 */
package app.ui3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import alert.AlertHelper;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.WebAccessApplication;
import app.prefs.AppSettings;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;

public final class SettingsActionHandler implements Preference.OnPreferenceClickListener, ActivityResultCallback<ActivityResult> {
   /**
    * Selects the branch taken in onPreferenceClick.
    */
   public final int id;
   public final AppPreferenceFragment fragment;

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      switch (id) {
         case 0: {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
               // An empty network name means Wi-Fi is not connected
               if (MobileUtil.getEssId(activity).equals("")) {
                  Log.d("AppPreferenceFragment", "Wifi not connected");
                  AlertHelper.show(activity, fragment.getString(R.string.warn_wifi_connected_backto_portal));
               } else {
                  fragment.startActivity(new Intent(activity.getBaseContext(), AutoUploadConfigureActivity.class));
               }
            }
            return false;
         }
         case 1: {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
               AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                       R.style.Theme_WebAxs_AlertDialog);
               builder.setPositiveButton(fragment.getString(R.string.remove_sdcard_root_directory_save_alert_positive_button), new DialogClickListener(0, fragment));
               builder.setNegativeButton(fragment.getString(R.string.remove_sdcard_root_directory_save_alert_negative_button), new NegativeClickListener(0, fragment));
               // With setCancelable(false), back and outside touches do not close the dialog; only
               // the buttons or the key listener set below can.
               builder.setCancelable(false);
               AlertDialog dialog = builder.create();
               dialog.setTitle(fragment.getString(R.string.remove_sdcard_root_directory_save_alert_title));
               String summary = fragment.getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized);
               // The message is filled with the authorised summary when an SD card save path is
               // stored, otherwise with the unauthorised one.
               dialog.setMessage(fragment.getString(R.string.remove_sdcard_root_directory_save_alert_message,
                       !WebAccessApplication.settings.sdCardSavePath.isEmpty()
                       ? fragment.getString(R.string.remove_sdcard_root_directory_save_label_summary_authorized) : summary));
               dialog.setOnKeyListener(new ActivityKeyListener(0, dialog));
               // A failing show() is logged instead of propagating out of the click handler.
               try {
                  dialog.show();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            return false;
         }
         case 2: {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
               // The title is set on the licence screen class before it starts, so the screen
               // opens with it.
               OssLicensesMenuActivity.setActivityTitle(fragment.getString(R.string.oss_list_title));
               fragment.startActivity(new Intent(activity, OssLicensesMenuActivity.class));
            }
            return false;
         }
         default: {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
               AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                       R.style.Theme_WebAxs_AlertDialog);
               builder.setPositiveButton(fragment.getString(R.string.ok), null);
               builder.setCancelable(false);
               AlertDialog dialog = builder.create();
               dialog.setTitle(fragment.getString(R.string.setting_version));
               dialog.setMessage("1.79\u201313");
               try {
                  dialog.show();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            return false;
         }
      }
   }

   @Override
   public final void onActivityResult(ActivityResult result) {
      // Cancelled or failed results are ignored.
      if (result != null && result.getResultCode() == Activity.RESULT_OK) {
         Intent data = result.getData();
         if (data != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
               Log.d("AppPreferenceFragment", "data:" + data);
               Uri uri = data.getData();
               if (uri != null) {
                  // Takes a persistable grant so access to the picked folder survives process
                  // restarts, then checks that the URI reaches the SD card path before using it.
                  activity.getBaseContext().grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                  activity.getBaseContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                  if (AppPreferenceFragment.hasSdCardAccess(activity.getBaseContext(), uri.toString(), AppPreferenceFragment.sdCardPath)) {
                     String rootPath = WebAccessApplication.getSecondaryExternalDir(activity);
                     String savePath = WebAccessApplication.getSdCardBackupPath(activity);
                     Thread thread = WebAccessApplication.instance.createMigrationJudgeThread(uri.toString(), rootPath, savePath);
                     // A non-null thread means a migration check must run first: a non-cancelable
                     // spinner dialog is shown and a separate thread runs MigrationRunnable with
                     // the check thread, a main-looper Handler, the dialog and the paths. A null
                     // thread goes straight to handleSdCardUri.
                     if (thread != null) {
                        View view = fragment.getLayoutInflater()
                                .inflate(R.layout.spinner_dialog, null);
                        ((TextView) view.findViewById(R.id.wait_message_text))
                                .setText(fragment.getString(R.string.now_processing));
                        Dialog dialog = new Dialog(activity, R.style.Theme_SpinnerDialog);
                        dialog.setContentView(view);
                        dialog.setCancelable(false);
                        dialog.show();
                        Handler handler = new Handler(Looper.getMainLooper());
                        new Thread(new MigrationRunnable(fragment, thread, handler, dialog, uri, rootPath, savePath)).start();
                     } else {
                        fragment.handleSdCardUri(uri, savePath);
                     }
                  } else {
                     fragment.showSdCardRootError(activity);
                  }
               } else {
                  // An OK result without a URI clears both stored SD card fields, saves settings,
                  // resets the preference summary to unauthorised and dismisses any open SD card
                  // error dialog.
                  AppSettings settings = WebAccessApplication.settings;
                  settings.sdCardRootDirectory = "";
                  settings.sdCardSavePath = "";
                  activity.getBaseContext();
                  WebAccessApplication.saveAppSettings();
                  fragment.findPreference("remove_sdcard_root")
                          .setSummary(fragment.getResources()
                          .getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized));
                  Dialog errorDialog = fragment.sdCardErrorDialog;
                  if (errorDialog != null && errorDialog.isShowing()) {
                     // The field is set to null only when dismiss succeeds; on an exception it
                     // keeps the dialog reference.
                     try {
                        fragment.sdCardErrorDialog.dismiss();
                        fragment.sdCardErrorDialog = null;
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }
            }
         }
      }
   }

   public SettingsActionHandler(AppPreferenceFragment fragment, int id) {
      this.id = id;
      this.fragment = fragment;
   }
}
