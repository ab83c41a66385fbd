/*
 * Dialog preference holding a public password string, empty at construction, and a passwordChanged
 * flag, false at construction.
 */
package jp.co.belviren.WebAccess.FileExplorer.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/*
 * プリファレンスのカスタマイズ
 */
public class PasswordPreference extends DialogPreference {
    public String password;
    public boolean passwordChanged;

    // --------------------------------------------------------------------------------------------------
    public PasswordPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.password = "";
        this.passwordChanged = false;
    }
}
