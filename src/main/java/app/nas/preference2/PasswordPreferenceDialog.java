package app.nas.preference2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.belviren.WebAccess.FileExplorer.preference.PasswordPreference;
import jp.co.belviren.WebAccess.R;
import app.ui.toggle.PasswordVisibilityListener;

/**
 * Password editor dialog. The checkbox chooses whether the text is shown, and its state is stored
 * back on the preference.
 */
public class PasswordPreferenceDialog extends androidx.preference.b_2 {
    public static final int DEFAULT_FLAG;

    /** 表示/非表示チェックボックス */
    public CheckBox showPasswordBox;
    public View dialogView;
    public EditText passwordInput;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final void t0(androidx.appcompat.app.d.a_2 builder) {
        PasswordPreference preference = (PasswordPreference) q0();

        LayoutInflater layoutInflater = (LayoutInflater) v().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dialogView = layoutInflater.inflate(R.layout.pref_password, (ViewGroup) null);

        // The field opens in the visibility state saved from the previous OK.
        boolean showPassword = preference.passwordChanged;
        String str = preference.password;

        CheckBox checkBox = (CheckBox) this.dialogView.findViewById(R.id.checkDispPass);
        checkBox.setOnCheckedChangeListener(new PasswordVisibilityListener(3, this));
        checkBox.setChecked(showPassword);

        EditText editText = this.dialogView.findViewById(R.id.password);
        editText.setText(str);
        editText.setTypeface(Typeface.DEFAULT);

        this.passwordInput = editText;
        this.showPasswordBox = checkBox;

        EditText passwordEditText = this.dialogView.findViewById(R.id.password);
        // The input type follows the same visibility flag as the checkbox.
        passwordEditText.setInputType(showPassword ? 145 : 129);
        // The typeface is set again after the input type, because changing the input type can
        // replace it.
        passwordEditText.setTypeface(Typeface.DEFAULT);

        // The cursor starts at the end of the existing password.
        editText.setSelection(str.length());
        builder.a.s = this.dialogView;
        builder.e(android.R.string.cancel, this);
        builder.g(android.R.string.ok, this);
    }

    @Override
    public final void s0(boolean z) {
        PasswordPreference preference = (PasswordPreference) q0();
        if (z) {
            String trim = this.passwordInput.getText().toString();
            // The text is kept as typed, with no trimming, and is stored only when preference.a
            // accepts it. On OK the visibility flag is saved either way.
            if (preference.a(trim)) {
                preference.password = trim;
            }
            preference.passwordChanged = this.showPasswordBox.isChecked();
        }
    }
}
