package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import app.prefs.PrefsAccessor;
import app.ui.toggle.PasswordVisibilityListener;
import app.ui3.DialogClickListener;
import jp.co.belviren.WebAccess.FileExplorer.util.ValidationUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import listener.ActionClickListener;

/**
 * Registration screen the NAS list shows while nothing is registered: the NAS name (reached
 * through the lookup service), the user and the password. Register saves the NAS as the next free
 * nas_preference file; Cancel or back leaves the NAS screen.
 */
public final class FileExplorerScreen {

    /** Told when the registration is done (DialogClickListener action 4 reloads the list). */
    public interface ResultCallback {
    }

    /** Leaving the screen closes the activity, since there is no NAS to show. */
    public static final class DismissListener implements DialogInterface.OnCancelListener {
        public final FileExplorerScreen screen;

        public DismissListener(FileExplorerScreen screen) {
            this.screen = screen;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            screen.activity.finish();
        }
    }

    public final Activity activity;
    public final ResultCallback callback;
    public Dialog dialog;
    public EditText nasNameInput;
    public EditText userInput;
    public EditText passwordInput;
    public CheckBox rememberPassword;

    public FileExplorerScreen(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        dialog = new Dialog(activity, R.style.Theme_OpenDialog);
        dialog.setContentView(R.layout.nas_regist_dialog);
        nasNameInput = dialog.findViewById(R.id.NasNameEditText);
        userInput = dialog.findViewById(R.id.userNameEditText);
        passwordInput = dialog.findViewById(R.id.passwordEditText);
        rememberPassword = dialog.findViewById(R.id.checkbox_password);
        ((CheckBox) dialog.findViewById(R.id.password_disp)).setOnCheckedChangeListener(new PasswordVisibilityListener(1, this));
        DismissListener dismissListener = new DismissListener(this);
        dialog.findViewById(R.id.btnBack).setOnClickListener(new ActionClickListener(5, dismissListener));
        dialog.findViewById(R.id.btnNext).setOnClickListener(v -> register());
        dialog.setOnCancelListener(dismissListener);
        dialog.show();
    }

    /**
     * Spaces are removed from the name, which must pass the same checks as the NAS settings
     * screen. The remember box sets the remember-user, remember-password and auto-login flags.
     */
    public void register() {
        String nasName = nasNameInput.getText().toString().replace(" ", "");
        if (!ValidationUtil.isValidForLengthOfNasComName(nasName)
                || !ValidationUtil.isValidateForInputCharPatternOfNasComName(nasName)) {
            new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog)
                    .setMessage(R.string.text_setting_buffaloname_alert_fail)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }
        boolean remember = rememberPassword.isChecked();
        File file;
        for (int i = 0; ; i++) {
            file = new File(PrefsAccessor.getPrefsPath(activity) + "nas_preference" + i + ".xml");
            if (!file.exists()) {
                break;
            }
        }
        Nas nas = new Nas(nasName, "");
        nas.deviceType = -1;
        nas.iconName = "";
        nas.deviceId = remember ? userInput.getText().toString() : "";
        nas.mountPath = remember ? passwordInput.getText().toString() : "";
        nas.encrypted = remember;
        nas.passiveMode = remember;
        nas.verifySsl = remember;
        Log.d("FileExplorerScreen", "register : " + file.getPath());
        nas.save(activity, file.getPath());
        dialog.dismiss();
        new AlertDialog.Builder(activity, R.style.Theme_WebAxs_AlertDialog)
                .setTitle(R.string.complete)
                .setMessage(R.string.nas_regist_complete_message)
                .setPositiveButton(R.string.ok, new DialogClickListener(4, this))
                .setCancelable(false)
                .show();
    }
}
