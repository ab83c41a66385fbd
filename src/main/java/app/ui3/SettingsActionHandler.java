package app.ui3;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import alert.WarningDialog;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.WebAccessApplication;
import settings.AppSettings;

/**
 * One handler serves several preferences, chosen by id: 0 auto-upload setup, 1 SD card root
 * removal dialog, 2 licence list, any other the version dialog. It also receives the activity
 * result carrying an SD card URI. onPreferenceClick always returns false.
 */
public final class SettingsActionHandler implements Preference.OnPreferenceClickListener, androidx.activity.result.b_2 {
   public final int id;
   public final AppPreferenceFragment fragment;

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      int id = this.id;
      androidx.fragment.app.p fragment = this.fragment;
      switch (id) {
         case 0: {
            String tag = AppPreferenceFragment.TAG;
            FragmentActivity activity = fragment.p();
            if (activity != null) {
               // An empty network name means Wi-Fi is not connected
               if (androidx.activity.n_2.G(activity).equals("")) {
                  Log.d("AppPreferenceFragment", "Wifi not connected");
                  WarningDialog.show(activity, fragment.A(R.string.warn_wifi_connected_backto_portal));
               } else {
                  fragment.l0(new Intent(activity.getBaseContext(), AutoUploadConfigureActivity.class));
               }
            }
            return false;
         }
         case 1: {
            String tag = AppPreferenceFragment.TAG;
            FragmentActivity activity = fragment.p();
            if (activity != null) {
               androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(activity,
                       R.style.Theme_WebAxs_AlertDialog);
               builder.h(fragment.A(R.string.remove_sdcard_root_directory_save_alert_positive_button), new PositiveClickListener(0, fragment));
               builder.f(fragment.A(R.string.remove_sdcard_root_directory_save_alert_negative_button), new NegativeClickListener(0, fragment));
               builder.a.n = false;
               androidx.appcompat.app.d dialog = builder.a();
               dialog.setTitle(fragment.A(R.string.remove_sdcard_root_directory_save_alert_title));
               String summary = fragment.A(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized);
               // The message embeds the authorized summary when an SD card path is saved, and the
               // unauthorized summary otherwise.
               dialog.j(fragment.B(R.string.remove_sdcard_root_directory_save_alert_message,
                       !WebAccessApplication.settings.sdCardPath.isEmpty()
                       ? fragment.A(R.string.remove_sdcard_root_directory_save_label_summary_authorized) : summary));
               dialog.setOnKeyListener(new ActivityKeyListener(0, dialog));
               // A failure to show the dialog is only printed, so the click never throws.
               try {
                  dialog.show();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            return false;
         }
         case 2: {
            String tag = AppPreferenceFragment.TAG;
            FragmentActivity activity = fragment.p();
            if (activity != null) {
               // The title is passed through a static field, so it must be set before the activity
               // starts.
               OssLicensesMenuActivity.F = fragment.A(R.string.oss_list_title);
               fragment.l0(new Intent(activity, OssLicensesMenuActivity.class));
            }
            return false;
         }
         default: {
            String tag = AppPreferenceFragment.TAG;
            FragmentActivity activity = fragment.p();
            if (activity != null) {
               androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(activity,
                       R.style.Theme_WebAxs_AlertDialog);
               builder.h(fragment.A(R.string.ok), null);
               builder.a.n = false;
               androidx.appcompat.app.d dialog = builder.a();
               dialog.setTitle(fragment.A(R.string.setting_version));
               // The version text is a literal and does not follow the package version.
               dialog.j("1.79\u201313");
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
   public final void b(Object result) {
      androidx.activity.result.a_2 activityResult = (androidx.activity.result.a_2) result;
      String tag = AppPreferenceFragment.TAG;
      AppPreferenceFragment fragment = this.fragment;
      // -1 is Activity.RESULT_OK. Cancelled or failed results are ignored.
      if (activityResult != null && activityResult.b == -1) {
         Intent data = activityResult.c;
         if (data != null) {
            FragmentActivity activity = fragment.p();
            if (activity != null) {
               Log.d("AppPreferenceFragment", "data:" + data);
               Uri uri = data.getData();
               if (uri != null) {
                  // 3 is read and write. The permission is taken as persistable so access survives
                  // restarts.
                  activity.getBaseContext().grantUriPermission(activity.getPackageName(), uri, 3);
                  activity.getBaseContext().getContentResolver().takePersistableUriPermission(uri, 3);
                  if (AppPreferenceFragment.hasSdCardAccess(activity.getBaseContext(), uri.toString(), AppPreferenceFragment.sdCardPath)) {
                     String rootPath = WebAccessApplication.getRootPath(activity);
                     String savePath = WebAccessApplication.getSavePath(activity);
                     WebAccessApplication application = WebAccessApplication.instance;
                     Thread thread = application.createMigrationThread(uri.toString(), rootPath, savePath);
                     // A null thread means there is nothing to migrate, so the URI is applied at
                     // once. Otherwise a non-cancelable spinner is shown, and a separate thread
                     // waits on the migration with a main-looper handler and the dialog.
                     if (thread != null) {
                        LayoutInflater inflater = fragment.L;
                        // When L is null, the inflater comes from b0(null).
                        View view = (inflater == null ? fragment.b0(null) : inflater)
                                .inflate(R.layout.spinner_dialog, null);
                        ((TextView) view.findViewById(R.id.wait_message_text))
                                .setText(fragment.A(R.string.now_processing));
                        Dialog dialog = new Dialog(activity, R.style.Theme_SpinnerDialog);
                        dialog.setContentView(view);
                        dialog.setCancelable(false);
                        dialog.show();
                        Handler handler = new Handler(Looper.getMainLooper());
                        new Thread(new MigrationWaitRunnable(fragment, thread, handler, dialog, uri, rootPath, savePath)).start();
                     } else {
                        fragment.handleSdCardUri(uri, savePath);
                     }
                  } else {
                     fragment.showSdCardRootError(activity);
                  }
               } else {
                  // An OK result without a URI clears the saved SD card URI and path and saves the
                  // settings. It then resets the summary to unauthorized and dismisses any showing
                  // error dialog.
                  AppSettings settings = WebAccessApplication.settings;
                  settings.sdCardUri = "";
                  settings.sdCardPath = "";
                  activity.getBaseContext();
                  WebAccessApplication.saveAppSettings();
                  fragment.c("remove_sdcard_root")
                          .x(fragment.y()
                          .getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized));
                  Dialog errorDialog = fragment.sdCardErrorDialog;
                  if (errorDialog != null && errorDialog.isShowing()) {
                     try {
                        fragment.sdCardErrorDialog.dismiss();
                        // The field is cleared only if dismiss did not throw.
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
