/*
 * Screen for server-side settings updates. It shows the current preference and image versions, a
 * switch that saves the auto-update flag, and a button that starts a server check. A click opens a
 * progress dialog, points the NasPreferenceUpdater at this activity and a main-looper handler, and
 * fetches the version file. The updater then calls showResult with a state, which refreshes the
 * version texts, closes the dialog and shows a message. The progressDialog field is the state
 * shared between the click path and showResult.
 */
package jp.co.belviren.WebAccess.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.bottomappbar.SetClickableRunnable;
import app.nas.preference.NasPreferenceUpdater;
import app.nas.preference.UpdateListener;
import settings.Version;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class PreferenceUpdateActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UpdateListener {
    public static final int RESULT_NONE = 0;

    public TextView versionText;
    public TextView imageVersionText;
    public SwitchCompat uploadSwitch;
    public Button updateButton;
    public NasPreferenceUpdater versionChecker;
	
    public Dialog progressDialog;

    // --------------------------------------------------------------------------------------------------
    @Override
    public final void onCreate(final Bundle bundle) {
		Log.d("PrefUpdateActivity", "onCreate");

        final boolean uploadOnStart = WebAccessApplication.settings.autoPreferenceUpdateEnabled;

        super.onCreate(bundle);
        this.setContentView(R.layout.preference_update_config);
       
        // version & image-version readonly
        this.versionText = this.findViewById(R.id.preference_version);
        this.imageVersionText = this.findViewById(R.id.preference_image_version);
      
        this.uploadSwitch = this.findViewById(R.id.switch_upload_start);
        // The listener is attached after setChecked, so this initial value does not call
        // onCheckedChanged and nothing is saved.
        this.uploadSwitch.setChecked(uploadOnStart);
        this.uploadSwitch.setOnCheckedChangeListener(this);

        this.updateButton = this.findViewById(R.id.preference_update_now);
        this.updateButton.setOnClickListener(this);
        this.updateButton.setClickable(true);
        // Runs after both text views are found, so both null checks inside pass here.
        this.updateVersionTexts();
        // Created with this activity; callback and handler are set on each click, not here.
        this.versionChecker = new NasPreferenceUpdater(this);
    }

    // --------------------------------------------------------------------------------------------------
    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        Log.d("PrefUpdateActivity", isChecked ? "preference update on" : "preference update off");
        // Settings are reloaded first, then only the auto-update flag is changed before saving.
        WebAccessApplication.loadAppSettings(this);
        WebAccessApplication.settings.autoPreferenceUpdateEnabled = isChecked;
        WebAccessApplication.saveAppSettings();
    }

    // --------------------------------------------------------------------------------------------------
    @Override
    public void onClick(final View v) {
        // ボタン連打防止
        v.setClickable(false);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A SetClickableRunnable for the same view is posted to the main looper 1000 ms later; the
        // code below still runs for this click.
        mainHandler.postDelayed(new SetClickableRunnable(v), 1000);

        if (v == this.updateButton) {
            Log.d("PrefUpdateActivity", "update now");

			// The progress dialog is shown before the fetch. Callback and handler are set again on
			// every click before fetchServerInfo, so the result comes back to showResult.
			this.onPreExecute();
            this.versionChecker.callback = this;
            this.versionChecker.handler = new Handler(this.getMainLooper());
			
            // The address of the version definition file comes from a string resource rather than
            // being written in code.
            final String versionDefinitionFileUrl = this.getString(R.string.preference_update_version_definition_file_url);
			this.versionChecker.fetchServerInfo(versionDefinitionFileUrl);
        }
    }

    // --------------------------------------------------------------------------------------------------
    /*
		サーバから設定取得開始
	*/
    private void onPreExecute() {
        Log.d("PrefUpdateActivity", "onPreExecute[start]");
		
		// プログレスダイアログの生成
		final LayoutInflater inflater = this.getLayoutInflater();
		// Inflated without a parent because the dialog takes it as its whole content.
		final View layout = inflater.inflate(R.layout.spinner_dialog, null);
        final TextView waitMessageText = layout.findViewById(R.id.wait_message_text);
        waitMessageText.setText(this.getString(R.string.now_processing));
        // Kept in a field so that showResult, called later by the updater, can close this same
        // dialog.
        this.progressDialog = new Dialog(this, R.style.Theme_SpinnerDialog);
        this.progressDialog.setContentView(layout);
        // Neither a touch outside nor the back key closes it; showResult dismisses it.
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(false);
		this.progressDialog.show();
	}

    @Override
    public final void showResult(final int state) {
        // Refreshed first, so the texts show whatever versions the update left, whatever the
        // outcome.
        this.updateVersionTexts();

        if (this.progressDialog != null) {
            // Any exception from dismiss is printed, and the result message is still shown.
            try {
                this.progressDialog.dismiss();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        int messageId = 0;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_WebAxs_AlertDialog);
        builder.setTitle(R.string.preference_update_title);
        // States 1 to 4 map to check failed, update failed, no update needed and update completed.
        // Any other value leaves messageId at 0, so the dialog has only its title and the OK
        // button.
        switch (state) {
            case 0:
                throw new NullPointerException();
            case 1:
                messageId = R.string.preference_update_message_check_failed;
                break;
            case 2:
                messageId = R.string.preference_update_message_update_failed;
                break;
            case 3:
                messageId = R.string.preference_update_message_not_need_update;
                break;
            case 4:
                messageId = R.string.preference_update_message_update_completed;
                break;
            default:
                break;
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        // A null listener means OK just closes the dialog.
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void updateVersionTexts() {
        if (this.versionText != null) {
            final Version nowVersion = WebAccessApplication.preferenceManager.getVersion();
            this.versionText.setText(nowVersion.value);
        }

        if (this.imageVersionText != null) {
            {
                final Version imageVersion;
                final Version latestVersion = WebAccessApplication.iconLoader.imageVersion;
                // When no image version has been loaded yet, "0.0.0" is shown instead.
                if (latestVersion == null) {
                    imageVersion = new Version("0.0.0");
                } else {
                    imageVersion = latestVersion;
                }
                this.imageVersionText.setText(imageVersion.value);
            }
        }
    }
}
