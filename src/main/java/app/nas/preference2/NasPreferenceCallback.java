package app.nas.preference2;

import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

/**
 * Listener for fields of NasPreferenceFragment. Kinds 4 and 5 put the cursor at the end of the
 * text when an edit dialog opens. Kind 0 (password) and 6 (icon) let the value be stored; the others
 * take the new value themselves (returning false): 1 NAS name, 2 custom host on/off, 3 port,
 * 7 remember user, 8 remember password.
 */
public final class NasPreferenceCallback implements Preference.OnPreferenceChangeListener, EditTextPreference.OnBindEditTextListener {
    public final NasPreferenceFragment fragment;
    public final int kind;

    public NasPreferenceCallback(NasPreferenceFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onBindEditText(@NonNull EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        switch (kind) {
            case 0:
                fragment.passwordPreference.password = newValue.toString();
                fragment.updateDependentPreferences();
                return true;
            case 1:
                fragment.nasNamePreference.setText(newValue.toString());
                fragment.updateNasUrl();
                return false;
            case 3:
                fragment.externalDnsPortPreference.setText(newValue.toString());
                fragment.externalDnsPortPreference.setSummary(newValue.toString());
                fragment.updateNasUrl();
                return false;
            case 6:
                fragment.ensureDisplayName();
                return true;
            default:
                // 2 custom host, 7 remember user, 8 remember password: check boxes
                ((CheckBoxPreference) preference).setChecked(Boolean.TRUE.equals(newValue));
                fragment.updateNasUrl();
                return false;
        }
    }
}
