/*
 * Edits a PasswordPreference's password in a custom dialog with a show-password checkbox.
 * onPrepareDialogBuilder fills the view from the preference's password and its passwordChanged
 * flag, which serves as the visibility setting. onDialogClosed writes both back on OK, so the
 * preference object carries this state between openings.
 */
package app.nas.preference2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import jp.co.belviren.WebAccess.FileExplorer.preference.PasswordPreference;
import jp.co.belviren.WebAccess.R;
import app.ui.toggle.PasswordVisibilityListener;

public class PasswordPreferenceDialog extends PreferenceDialogFragmentCompat {
    public static final int DEFAULT_FLAG;

    /** 表示/非表示チェックボックス */
    public CheckBox showPasswordBox;
    public View dialogView;
    public EditText passwordInput;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    protected final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        PasswordPreference preference = (PasswordPreference) getPreference();

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dialogView = layoutInflater.inflate(R.layout.pref_password, (ViewGroup) null);

        // passwordChanged is read here as the starting state of the show-password box.
        boolean showPassword = preference.passwordChanged;
        String password = preference.password;

        CheckBox checkBox = (CheckBox) this.dialogView.findViewById(R.id.checkDispPass);
        checkBox.setOnCheckedChangeListener(new PasswordVisibilityListener(3, this));
        checkBox.setChecked(showPassword);

        EditText editText = this.dialogView.findViewById(R.id.password);
        editText.setText(password);
        editText.setTypeface(Typeface.DEFAULT);

        this.passwordInput = editText;
        this.showPasswordBox = checkBox;

        EditText passwordEditText = this.dialogView.findViewById(R.id.password);
        // The input type follows the checkbox's starting state. The typeface is reset afterwards
        // because a password input type switches the EditText to a monospace font.
        passwordEditText.setInputType(showPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTypeface(Typeface.DEFAULT);

        // The cursor starts after the last character of the stored password.
        editText.setSelection(password.length());
        builder.setView(this.dialogView);
        // Both buttons use this fragment as listener, so the base class can tell onDialogClosed
        // which one was pressed.
        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setPositiveButton(android.R.string.ok, this);
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        PasswordPreference preference = (PasswordPreference) getPreference();
        if (positiveResult) {
            String password = this.passwordInput.getText().toString();
            // The text is kept as typed, with no trimming, and is stored only when the change
            // listener accepts it. On OK the visibility flag is saved either way.
            if (preference.callChangeListener(password)) {
                preference.password = password;
            }
            preference.passwordChanged = this.showPasswordBox.isChecked();
        }
    }
}
