/*
 * Dialog preference that edits a password and lets the user show it in clear text. The text and
 * the show flag are held in fields that the owner seeds through setText and setChecked before the
 * dialog opens. Building the dialog view copies them into the layout. The show checkbox and the OK
 * button copy changes back into the fields and report them to the registered listener.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import jp.co.belviren.WebAccess.R;

public class NasPasswordPreference extends DialogPreference {

    public interface OnNasPreferenceChangeListener {
        public void onPasswordDispChanged(boolean disp);
        public void onPasswordChanged(String password);
    }

    private View mView;
    private OnNasPreferenceChangeListener mOnNasPreferenceChangeListener;
    private String mText = "";
    /**
     * Whether the password is shown in clear text; it also decides the input type when the dialog
     * view is built.
     */
    private boolean mChecked = false;

    public NasPasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNasPreferenceChangeListener(OnNasPreferenceChangeListener listener) {
        mOnNasPreferenceChangeListener = listener;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void setText(String text) {
        mText = text;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public String getText() {
        return mText;
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pref_password, null);

        CheckBox checkbox = (CheckBox) mView.findViewById(R.id.checkDispPass);
        // Switches the field between plain text and masked password input. The new state is saved
        // to mChecked only when a listener is registered, so without one the choice is not kept
        // for the next dialog.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                EditText edit = (EditText) mView.findViewById(R.id.password);
                if (isChecked) {
                    edit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                if (mOnNasPreferenceChangeListener != null) {
                    mChecked = isChecked;
                    mOnNasPreferenceChangeListener.onPasswordDispChanged(isChecked);
                }
            }
        });
        // Set after the listener is attached, so if this changes the box's state the listener runs
        // as well.
        checkbox.setChecked(mChecked);

        EditText edit = (EditText) mView.findViewById(R.id.password);
        edit.setText(mText);
        // The input type is also set here, because setChecked does not call the listener when the
        // box already has that state.
        if (mChecked) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        return mView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel, or OK with no listener set, leaves mText unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) { // OK
            if (mOnNasPreferenceChangeListener != null) {
                EditText view = (EditText) mView.findViewById(R.id.password);
                // The saved text becomes the value shown the next time the dialog view is built.
                mText = view.getText().toString();
                mOnNasPreferenceChangeListener.onPasswordChanged(view.getText().toString());
            }
        }
    }
}
