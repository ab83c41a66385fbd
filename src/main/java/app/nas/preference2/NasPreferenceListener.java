package app.nas.preference2;

import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

/**
 * Listener for fields of NasPreferenceFragment. Kinds 0, 4 and 5 put the cursor at the end of the
 * text when an edit dialog opens; the others take the new value of a field themselves (returning
 * false) and refresh the dependent fields: 1 display name, 2 auto-login, 3 custom host,
 * 6 notices, 7 user name.
 */
public final class NasPreferenceListener implements Preference.OnPreferenceChangeListener, EditTextPreference.OnBindEditTextListener {
    public final NasPreferenceFragment fragment;
    public final int kind;

    public NasPreferenceListener(NasPreferenceFragment fragment, int kind) {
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
            case 1:
                fragment.namePreference.setText(newValue.toString());
                fragment.ensureDisplayName();
                break;
            case 3:
                fragment.externalDnsNamePreference.setText(newValue.toString());
                fragment.externalDnsNamePreference.setSummary(newValue.toString());
                fragment.updateNasUrl();
                break;
            case 7:
                fragment.loginPreference.setText(newValue.toString());
                fragment.updateDependentPreferences();
                break;
            default:
                // 2 auto-login, 6 notices: check boxes
                ((CheckBoxPreference) preference).setChecked(Boolean.TRUE.equals(newValue));
                fragment.updateDependentPreferences();
                break;
        }
        return false;
    }
}
