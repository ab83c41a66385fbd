/*
 * Dialog preference for entering a password, with a check box that switches the field between
 * hidden and plain text. Callers seed mText and mChecked with setText and setChecked, and
 * onCreateDialogView copies them into the inflated view. Changes leave only through the
 * OnPreferenceChangeListener: toggling the box reports onPasswordDispChanged, and the positive
 * button reports onPasswordChanged.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import jp.co.belviren.WebAccess.R;

public class PasswordPreference extends DialogPreference {
	
	private String mText = "";
	private boolean mChecked = false;
	
	private OnPreferenceChangeListener mOnPreferenceChangeListener;

	private View mView;
	
	public PasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
		mOnPreferenceChangeListener = onPreferenceChangeListener;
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
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.pref_password, null);
		
		CheckBox checkBox = (CheckBox) mView.findViewById(R.id.checkDispPass);
		// The listener is attached before setChecked below, so restoring the saved state fires it
		// whenever that call changes the box.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EditText passText = (EditText) mView.findViewById(R.id.password);
				if (isChecked) {
					passText.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					passText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// mChecked follows the box only while a listener is set; without one a toggle
				// changes just the input type.
				if (mOnPreferenceChangeListener != null) {
					mChecked = isChecked;
					mOnPreferenceChangeListener.onPasswordDispChanged(isChecked);
				}
			}
		});
		checkBox.setChecked(mChecked);
		
		EditText passText = (EditText) mView.findViewById(R.id.password);
		passText.setText(mText);
		// Set here as well, because the listener runs only if setChecked actually changed the box.
		if (mChecked) {
			passText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			passText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Puts the cursor after the existing text, so mText must not be null here.
		passText.setSelection(mText.length());
		
		return mView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button stores the text, and only when a listener is set; any other
		// button leaves mText unchanged.
		if (which == Dialog.BUTTON_POSITIVE) {
			if (mOnPreferenceChangeListener != null) {
				EditText passText = (EditText) mView.findViewById(R.id.password);
				mText = passText.getText().toString();
				mOnPreferenceChangeListener.onPasswordChanged(passText.getText().toString());
			}
		}
	}
	
	public interface OnPreferenceChangeListener {
		public void onPasswordChanged(final String password);
		public void onPasswordDispChanged(final boolean visible);
	}
}
