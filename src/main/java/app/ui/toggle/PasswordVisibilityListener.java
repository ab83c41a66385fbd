/*
 * Switches a password field between masked and plain text when a toggle changes. kind chooses
 * where the field lives: 1 is FileExplorerScreen.passwordInput, 2 is NasLoginFragment.passInput,
 * and any other value is the R.id.password view inside a PasswordPreferenceDialog's dialogView.
 * Each branch sets the input type and then the default typeface.
 */
package app.ui.toggle;

import android.graphics.Typeface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.belviren.WebAccess.FileExplorer.FileExplorerScreen;
import jp.co.belviren.WebAccess.FileExplorer.fileview.NasLoginFragment;
import jp.co.belviren.WebAccess.R;
import app.nas.preference2.PasswordPreferenceDialog;

public final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
    public final int kind;
    /**
     * Must be of the type that kind selects; a mismatch makes the cast in onCheckedChanged throw
     * ClassCastException.
     */
    public final Object target;
    
    public PasswordVisibilityListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        // 145 shows the password as plain text, 129 masks it
        final int hiddenInputType = 129;
        // Any kind other than 1 or 2 falls to default, which expects a PasswordPreferenceDialog.
        switch (this.kind) {
            default: {
                final PasswordPreferenceDialog dialog = (PasswordPreferenceDialog)this.target;
                // Looked up in dialogView on each change rather than held in a field.
                final TextView password_input = (EditText)dialog.dialogView.findViewById(R.id.password);
                int inputType;
                if (checked) {
                    inputType = 145;
                }
                else {
                    inputType = 129;
                }
                password_input.setInputType(inputType);
                // Password input types can switch a TextView to a monospace typeface. Restoring
                // Typeface.DEFAULT keeps the font the same whether the text is masked or shown.
                password_input.setTypeface(Typeface.DEFAULT);
                return;
            }
            case 1: {
                final FileExplorerScreen fileExplorerScreen = (FileExplorerScreen)this.target;
                if (checked) {
                    fileExplorerScreen.passwordInput.setInputType(145);
                }
                else {
                    fileExplorerScreen.passwordInput.setInputType(129);
                }
                fileExplorerScreen.passwordInput.setTypeface(Typeface.DEFAULT);
                return;
            }
            case 2: {
                final NasLoginFragment nasLoginFragment = (NasLoginFragment)this.target;
                final boolean showPassword = checked;
                // Starts from the masked value and switches to 145 only when checked, giving the
                // same result as the other branches.
                int inputType2 = hiddenInputType;
                if (showPassword) {
                    inputType2 = 145;
                }
                nasLoginFragment.passInput.setInputType(inputType2);
                nasLoginFragment.passInput.setTypeface(Typeface.DEFAULT);
                return;
            }
        }
    }
}
