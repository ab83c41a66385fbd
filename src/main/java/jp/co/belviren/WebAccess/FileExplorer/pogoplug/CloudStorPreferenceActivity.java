/*
 * Edits the email and password of one cloud storage account, kept in its own XML file in the
 * preference directory. onCreate either opens the file named by the FILE_NAME extra or, for a new
 * registration, picks the first pogo_preference<N>.xml that does not exist yet. Fields are edited
 * through a shared temporary preferences file, and the values present at start are saved by backUp
 * so that restore can put them back. Leaving by Back or the OK button goes through finishConfirm,
 * which saves, discards or keeps editing. Leaving any other way reaches onStop, which deletes the
 * file at mPath for a registration or restores the fields otherwise.
 */
package jp.co.belviren.WebAccess.FileExplorer.pogoplug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.FileExplorer.PasswordPreference;
import jp.co.belviren.WebAccess.FileExplorer.nas.ButtonPreference;
import jp.co.belviren.WebAccess.FileExplorer.util.CloudStorUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor;
import jp.co.belviren.WebAccess.Storage.accessor.pogoplug.CloudStorPreferenceAccessor;

public class CloudStorPreferenceActivity extends PreferenceActivity {

	private static final String TAG = "CloudStorPreferenceActivity";

	String mEmail;
	String mPassword;
	String mPath;
	EditTextPreference mEmailPreference;
	PasswordPreference mPasswordPreference;
	private int mType;
	private int mIcon;
	/**
	 * Set just before finish() on the save and cancel-registration paths, so that onStop does not
	 * revert or delete a second time.
	 */
	private boolean mFinish = false;
	Activity mActivity = this;

	/**
	 * True when no file path was passed in and a new account file is being created.
	 */
	boolean mRegist = false;
	/**
	 * Set by either field's change listener and cleared once the initial values are in place.
	 */
	boolean mChanged = false;
	/**
	 * Stays -1 for a new registration; otherwise it is loaded from the file and written back
	 * unchanged.
	 */
	private int mIndex = -1;
	
	@Override
	protected void onStop() {
		// onStop also runs when the activity is only hidden, so unsaved edits are reverted, or the
		// new registration's file is deleted, in that case too.
		if (mFinish == false) {
			if (mRegist) {
		        File file = new File(mPath);
		        file.delete();
			} else {
				restore();
			}
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		// Back never finishes directly and always goes through the confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishConfirm();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Finish
	 */
	public void finishConfirm() {

		// With no edits on an existing account, the activity closes without a dialog and without
		// saving; onStop then calls restore, which sets the same values back.
		if (!mChanged && !mRegist) {
			finish();
		} else {

			AlertDialog.Builder editDialogBuilder = new AlertDialog.Builder(
					this);
			editDialogBuilder.setTitle(getString(R.string.nas_edit_exit));

			String message = "";
			// A summary equal to the error text means the last entered email failed the address
			// pattern, so it counts as missing.
			if (mEmailPreference.getSummary().toString().equals(getString(R.string.pogo_display_emai_error))) {
				message += "\n\n *";
				message += getString(R.string.pogo_display_email);
			} else if (mEmailPreference.getText().length() == 0) {
				message += "\n\n *";
				message += getString(R.string.pogo_display_email);
			}

			if (mPasswordPreference.getText().length() == 0) {
				message += "\n\n *";
				message += getString(R.string.pogo_display_password);
			}

			// If any field is missing or invalid, the dialog gets no OK button, leaving only
			// discard or keep editing. For example, an empty password builds the message "\n\n *"
			// plus the password label.
			if (message.length() > 0) {
				String insert = getString(R.string.nas_edit_exit_message_start);
				insert += message;
				insert += "\n\n";
				insert += getString(R.string.nas_edit_exit_message_end);
				editDialogBuilder.setMessage(insert);
			} else {
				editDialogBuilder.setMessage(getString(R.string.nas_edit_msg));

				editDialogBuilder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Save and finish
								mFinish = true;
								// mFinish is set before finish(), so that onStop does not undo
								// what was just written.
								outputPrefFile();
								finish();
							}
						});
			}
			editDialogBuilder.setNeutralButton(
					getString(R.string.cancel_regist),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Regist cancel
							if (mRegist) {
								File file = new File(mPath);
								file.delete();
							} else {
								restore();
							}
							mFinish = true;
							finish();
						}
					});

			// The null listener just closes the dialog, and editing continues.
			editDialogBuilder.setNegativeButton(getString(R.string.cancel), null);

			editDialogBuilder.setCancelable(true);

			AlertDialog alertDialog = editDialogBuilder.create();
			alertDialog.show();
		}
	 }

	/**
	 * Empties both fields for a new registration, so values left in the shared temporary
	 * preferences are not shown.
	 */
	private void init(){
		mEmailPreference.setText("");
		mPasswordPreference.setText("");
	}

	private void backUp() {
		mEmail = mEmailPreference.getText();
		mPassword = mPasswordPreference.getText();
	}

	private void restore() {
		mEmailPreference.setText(mEmail);
		mPasswordPreference.setText(mPassword);
	}

	private void loadPreferenceFile() {
		// If loading returns null, the fields keep what the temporary preferences hold, and mType,
		// mIcon and mIndex keep their defaults.
		CloudStorPreferenceAccessor.CloudStorPreference pref = CloudStorPreferenceAccessor.loadPrefFile(this, mPath);

		if (pref != null) {
			mEmailPreference.setText(pref.mEmail);
			mEmailPreference.setSummary(pref.mEmail);
			mPasswordPreference.setText(pref.mPassword);
			mType = pref.mType;
			mIcon = pref.mIcon;
			mIndex = pref.mIndex;
		}
	}

	private void outputPrefFile() {
		Log.d(TAG, "outputPrefFile : path = " + mPath);

		// A fresh object is filled rather than the loaded one, so only these five values are set
		// from this screen.
		CloudStorPreferenceAccessor.CloudStorPreference pref = new CloudStorPreferenceAccessor.CloudStorPreference(this);
		pref.mEmail = mEmailPreference.getText();
		pref.mPassword = mPasswordPreference.getText();
		pref.mType = mType;
		pref.mIcon = mIcon;
		pref.mIndex = mIndex;		

		CloudStorPreferenceAccessor.outputPrefFile(mPath, pref);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mPath = intent.getStringExtra("FILE_NAME");

		if (mPath == null) {
			// Pick the first unused preference file name for a new registration
			int index = 0;
			// Probes 0, 1, 2 and so on until a name is free. For example, with
			// pogo_preference0.xml and pogo_preference1.xml present, the new path ends in
			// pogo_preference2.xml. The file itself is not created here.
			while (true) {
		        File listfile = new File(PreferencesAccessor.getPrefDir(this)
		        		+ "pogo_preference" + Integer.toString(index)
		        		+ ".xml");
				if (!listfile.exists()) {

					mRegist = true;
					mPath = listfile.getPath();
					mType = intent.getIntExtra("CLOUD_STOR_TYPE", 0);
					// A new account's icon starts out equal to its storage type.
					mIcon = mType;
					break;

				}
				index++;
			}
		}

		// The preference widgets persist into this shared temporary file; the account file is
		// written only by outputPrefFile.
		getPreferenceManager().setSharedPreferencesName(
				"preference_temp.xml");
		addPreferencesFromResource(R.xml.pogo_pref);

		mEmailPreference = (EditTextPreference) findPreference("Email");
		mPasswordPreference = (PasswordPreference) findPreference("password");

		if (mRegist) {
			init();
			mEmailPreference.setSummary("");
		} else {
			loadPreferenceFile();
			String mailpattern = "[\\w\\.\\-]+@(?:[\\w\\-]+\\.)+[\\w\\-]+";
			Pattern pattern = Pattern.compile(mailpattern);

			// An existing account with an invalid address shows the error text as its summary, and
			// finishConfirm later treats that as a missing email.
			if (!pattern.matcher(mEmailPreference.getText()).matches()) {
				mEmailPreference.setSummary(getString(R.string.pogo_display_emai_error));
			} else {
				mEmailPreference.setSummary(mEmailPreference.getText());
			}
		}
		String title = CloudStorUtil.getReplacedCloudStorText(R.string.cloudstor_infomation, mType);
		Preference infomationcategory = (Preference) findPreference("main");
		infomationcategory.setTitle(title);

		// The snapshot is taken after loading, so restore returns to the file's values, or to
		// empty ones for a new registration.
		backUp();
		mChanged = false;

		// Listeners are attached only after the initial setText calls, so those calls do not count
		// as changes.
		mPasswordPreference
				.setOnPreferenceChangeListener(new PasswordPreference.OnPreferenceChangeListener() {

					@Override
					public void onPasswordDispChanged(boolean pwdDisp) {
						mChanged = true;
					}

					@Override
					public void onPasswordChanged(String newValue) {
						mChanged = true;
					}
				});

		mEmailPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			private String mMailpattern = "[\\w\\.\\-]+@(?:[\\w\\-]+\\.)+[\\w\\-]+";
			Pattern mPattern = Pattern.compile(mMailpattern);

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				// The text is kept even when it is invalid; only the summary shows the error.
				if (!mPattern.matcher(newValue.toString()).matches()) {
					mEmailPreference.setText(newValue.toString());
					mEmailPreference.setSummary(getString(R.string.pogo_display_emai_error));
				} else {
					mEmailPreference.setText(newValue.toString());
					mEmailPreference.setSummary(newValue.toString());
				}

				mChanged = true;
				// Returns false because the text was already set above, so the preference does not
				// store newValue a second time.
				return false;
			}
		});

		// The OK button leads to the same confirmation as Back.
		ButtonPreference biv = (ButtonPreference) findPreference("nas_ok");
		biv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishConfirm();
			}
		});
	}
}
