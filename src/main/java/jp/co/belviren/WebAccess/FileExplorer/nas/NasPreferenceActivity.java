/*
 * Edits one stored NAS connection entry, kept in its own XML file, through a preference screen
 * whose widgets are backed by a shared temporary preferences file. onCreate either uses the file
 * named in the launching intent or picks the first unused file name. It then loads or blanks the
 * widgets, snapshots them with backUp, and attaches listeners. Each listener applies its new value
 * itself and reruns checkName, checkNasDnsName or checkEnable, which refresh summaries and the
 * cascade of enabled fields. The back key, the up button and the OK preference all lead to
 * finishConfirm, which saves through outputPrefFile, discards by deleting a new file or restoring
 * the snapshot, or keeps editing.
 */
package jp.co.belviren.WebAccess.FileExplorer.nas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.PasswordPreference;
import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.FileExplorer.util.ValidationUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.util.StringUtil;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public class NasPreferenceActivity extends PreferenceActivity {
	
	private static final String TAG = "NasPreferenceActivity";

	NasListPreference mListPreference;       // アイコン選択
	EditTextPreference mNamePreference;      // 表示名  
	EditTextPreference mNasNamePreference;   // NAS名

	EditTextPreference mLoginPreference;     // ログインユーザー名
	PasswordPreference mPasswordPreference;  // ログインパスワード
	Preference mNasUrlPreference;            // URL表示( Preference )
			
	CheckBoxPreference mLoginFlgPreference;        // ユーザー登録済みフラグ
	CheckBoxPreference mPasswordFlgPreference;     // パスワード記録済みフラグ
	CheckBoxPreference mAutoLoginFlgPreference;    // 自動ログインフラグ
	
	CheckBoxPreference mDnsCheckPreference;        // DNSチェック
	EditTextPreference mDnsNamePreference;         // 外部DNS名
		
	/**
	 * Filled once in onCreate after loading or blanking, so these hold the values the screen
	 * opened with, not the values of the last save.
	 */
	String mName;													// 変更を破棄ボタンのときに保存前に戻す
	String mNasName;
	String mLogin;
	String mPassword;
	int    mIcon;
	boolean mLoginFlg;
	boolean mPasswordFlg;
	boolean mAutoLoginFlg;
	boolean mDnsCheck;
	String  mDnsName;
	
	/**
	 * Filled by loadPref for an existing entry; outputPrefFile copies every widget value into it
	 * before savePref writes it to mPath.
	 */
	private Nas mNas = new Nas();            // 接続機器情報
	/**
	 * Set true only by the OK and discard dialog buttons, just before finish, so that onStop does
	 * not undo a save or repeat a discard.
	 */
	private boolean mFinish = false;         // 終了処理済みフラグ
	/**
	 * Read from the loaded file and written back unchanged on save; a new entry keeps -1.
	 */
	private int mIndex = -1;
	
	Activity  mActivity = this;              // 自身のActivity
	String  mPath;										 // 読み出し対象のパス
	/**
	 * True only when no FILE_NAME extra was given, so the file at mPath does not exist yet and
	 * discarding means deleting it.
	 */
	boolean mRegist = false;              	 // 登録 or 編集
	/**
	 * checkEnable sets this on every call, and onCreate clears it after its initial checks, so any
	 * later listener that reruns checkEnable counts as a change even if the value is the same.
	 */
	boolean mChanged = false;                // preferenceを変更したか
	
	/**
	 * onStop
	 * 終了処理前であれば編集内容を破棄
	 */
	@Override
	protected void onStop() {
		// Discard edits when the screen closes without a confirmed save or discard; mFinish is set
		// only by the dialog buttons. A new entry loses its file; an existing one gets its
		// snapshot written back. A screen that only goes to the background keeps its edits.
		if (mFinish == false && isFinishing()) {
			if (mRegist) {
				new File(mPath).delete();			// ファイル削除
			} else {
				restore();									// Preference復元				
			}
		}
		super.onStop();
	}

	/**
	 * onKeyDown
	 * キーイベント処理
	 * @param keyCode キーコード
	 * @param event イベント
	 * @return true：処理済、false：未処理
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is always consumed here and sent to finishConfirm; returning true keeps the
    	// default back handling from closing the screen.
    	boolean result = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finishConfirm();
        	result = true;
    	} else {
    		result = super.onKeyDown(keyCode,event);
    	}
    	return result;
    }

    /**
     * Finishes at once for an unchanged existing entry; otherwise shows a dialog whose message and
     * OK button depend on whether the input is complete and valid.
     */
    public void finishConfirm() {
		if ( mChanged || mRegist ) {
			AlertDialog.Builder editDialogBuilder = new AlertDialog.Builder(this);
			editDialogBuilder.setTitle(getString(R.string.nas_edit_exit));
			// checkEnable enables the user-registration checkbox only when the display name and
			// the active address field are filled, so disabled here means required input is
			// missing and no OK button is added.
			if ( mLoginFlgPreference.isEnabled() == false ) {
				String dispStr = getString(R.string.nas_edit_exit_message_start);
				// Example: external DNS on, display name and DNS name both empty gives the start
				// text, two starred lines, then the end text. With DNS off only the NAS name is
				// listed, because checkName copies a non-empty NAS name into an empty display
				// name.
				if ( mDnsCheckPreference.isChecked() ) {
					if (mNamePreference.getText().equals("")) {
						dispStr += "\n\n *" + getString(R.string.nas_display_name);
					}
					if (mDnsNamePreference.getText().equals("")) {
						dispStr += "\n\n *" + getString(R.string.setting_external_dns_name);
					}
				} else {
					if (mNasNamePreference.getText().equals("")) {
						dispStr += "\n\n *" + getString(R.string.nas_name);
					}
				}
				dispStr += "\n\n" + getString(R.string.nas_edit_exit_message_end);
				editDialogBuilder.setMessage(dispStr);
			} else {
	    		// NAS名無害文字チェック
	    		String nasName = mNasNamePreference.getText().replace(" ", "");
	    		// The NAS name field is enabled only while external DNS is off, so an external DNS
	    		// entry skips both NAS name checks.
	    		if( (mNasNamePreference.isEnabled() == true) && ( 
	    			( !ValidationUtil.isValidForLengthOfNasComName(nasName) ) ||
	    			( !ValidationUtil.isValidateForInputCharPatternOfNasComName(nasName) ) ) ){
	    			
					String message = getString(R.string.text_setting_buffaloname_alert_fail);
					message += "\n\n" + getString(R.string.nas_edit_exit_message_end);
					editDialogBuilder.setMessage(message);
	    		} else {
	    			editDialogBuilder.setMessage(getString(R.string.nas_edit_msg));
	    			// The flag is set before saving and finishing so that onStop sees a confirmed
	    			// exit and leaves the written file alone.
	    			editDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					mFinish = true;
	    					outputPrefFile();
	    					finish();
	    				}
	    			});
	    		}	    		
			}
			// Same discard rule as onStop: a new entry loses its file, and an existing one gets
			// the opening snapshot back in its widgets.
			editDialogBuilder.setNeutralButton(getString(R.string.cancel_regist), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (mRegist) {
						new File(mPath).delete(); 
					} else {
						restore();
					}
					mFinish = true;
					finish();
				}
			});
			// With a null listener the dialog just closes; edits, mChanged and mFinish stay as
			// they are.
			editDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
			editDialogBuilder.setCancelable(true);
			editDialogBuilder.create().show();		
		} else {
			finish();
		}
    }
    
	/**
	 * The widgets persist into the shared temporary preferences file, so a new entry must be
	 * blanked or it would show whatever that file holds.
	 */
	private void init() {	
		mNamePreference.setText("");
		mNasNamePreference.setText("");
		mDnsNamePreference.setText("");
		mLoginPreference.setText("");
		mPasswordPreference.setText("");	
		mDnsCheckPreference.setChecked(false);
		mLoginFlgPreference.setChecked(false);
		mPasswordFlgPreference.setChecked(false);
		mAutoLoginFlgPreference.setChecked(false);
		mListPreference.init();
	}

	private void backUp() {
		mName = mNamePreference.getText();
		mNasName = mNasNamePreference.getText();
		mLogin = mLoginPreference.getText();
		mPassword = mPasswordPreference.getText();
		
		mIcon = mListPreference.getIndex();
		mLoginFlg = mLoginFlgPreference.isChecked();
		mPasswordFlg = mPasswordFlgPreference.isChecked();
		mAutoLoginFlg = mAutoLoginFlgPreference.isChecked();
		mDnsCheck = mDnsCheckPreference.isChecked();
		mDnsName = mDnsNamePreference.getText();
	}
	
	/**
	 * Writes the snapshot back into the widgets and so into the temporary preferences file; the
	 * entry's own file is written only by outputPrefFile in this class.
	 */
	private void restore() {
		mNamePreference.setText(mName);
		mNasNamePreference.setText(mNasName);
		mLoginPreference.setText(mLogin);
		mPasswordPreference.setText(mPassword);

		mListPreference.setIndex(mIcon);
		mLoginFlgPreference.setChecked(mLoginFlg);
		mPasswordFlgPreference.setChecked(mPasswordFlg);
		mAutoLoginFlgPreference.setChecked(mAutoLoginFlg);
		mDnsCheckPreference.setChecked(mDnsCheck);
		mDnsNamePreference.setText(mDnsName);
	}
	

	/**
	 * loadPreferenceFile
	 * 設定ファイル読み込み
	 */
	private void loadPreferenceFile() {
		// loadPref fills mNas from the entry file; each widget is then set from it.
		mNas.loadPref(mActivity, mPath);
		mListPreference.setIndex(mNas.getIcon());
		mNamePreference.setText(mNas.getName());
		mNasNamePreference.setText(mNas.getNasName());
		mDnsCheckPreference.setChecked(mNas.getDnsCheck());
		mDnsNamePreference.setText(mNas.getDnsName());
		mLoginPreference.setText(mNas.getUser());
		mPasswordPreference.setText(mNas.getPassword());
		mLoginFlgPreference.setChecked(mNas.getUserFlg());
		mPasswordFlgPreference.setChecked(mNas.getPassFlg());
		mAutoLoginFlgPreference.setChecked(mNas.getAutoLogin());
		mIndex = mNas.getListIndex();
	}
	
	/**
	 * outputPrefFile 設定ファイル保存
	 */
	private void outputPrefFile() {
		Log.d(TAG, "outputPrefFile : path = " + mPath);
		mNas.setName(mNamePreference.getText());
		mNas.setNasName(mNasNamePreference.getText());
		mNas.setIcon(mListPreference.getIndex());
		mNas.setIconName(mListPreference.getName());
		mNas.setUser(mLoginPreference.getText());
		mNas.setPassword(mPasswordPreference.getText());
		mNas.setUserFlg(mLoginFlgPreference.isChecked());
		mNas.setPassFlg(mPasswordFlgPreference.isChecked());
		mNas.setAutoLogin(mAutoLoginFlgPreference.isChecked());
		mNas.setDnsCheck(mDnsCheckPreference.isChecked());
		mNas.setDnsName(mDnsNamePreference.getText());
		mNas.setListIndex(mIndex);
		
		Calendar cal = Calendar.getInstance();
		String y = String.valueOf( cal.get( Calendar.YEAR) );
		// Calendar.MONTH counts from zero, hence the +1. No part is zero-padded, so minute 7 gives
		// "7", not "07".
		String m = String.valueOf( cal.get( Calendar.MONTH) + 1 );
		String d = String.valueOf( cal.get( Calendar.DAY_OF_MONTH) );
		String h = String.valueOf( cal.get( Calendar.HOUR_OF_DAY) );
		String min = String.valueOf( cal.get( Calendar.MINUTE) );
		String s = String.valueOf( cal.get( Calendar.SECOND) );		
		mNas.setRegisteredDate(y + "/" + m + "/" + d + " " + h + ":" + min + ":" + s);
		mNas.savePref(mActivity, mPath);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A given file name means editing an existing entry; without one a new entry is being
		// registered.
		mPath = getIntent().getStringExtra("FILE_NAME");     // 選択されたファイル名
		if (mPath == null) {
			// Probes nas_preference0.xml, nas_preference1.xml and so on; if 0 and 1 exist, the new
			// path is nas_preference2.xml. Nothing is created here.
			int i = 0;
			while (true) {
				File listfile = new File(PreferencesAccessor.getPrefDir(this) + "nas_preference" 
						+ Integer.toString(i) + ".xml");
				if (listfile.exists() == false) {
					mRegist = true;
					mPath = listfile.getPath();
					break;
				}
				i++;
			}
		}
		
		// All widgets read and write this one temporary file, not the entry's file at mPath.
		getPreferenceManager().setSharedPreferencesName("preference_temp.xml");
		addPreferencesFromResource(R.xml.nas_pref);
		mListPreference = (NasListPreference) findPreference("Icon");
		mNamePreference = (EditTextPreference) findPreference("Name");
		mNasNamePreference = (EditTextPreference) findPreference("NasName");
		mDnsCheckPreference = (CheckBoxPreference) findPreference("external_dns_check");
		mDnsCheckPreference.setChecked(false);
		mDnsNamePreference = (EditTextPreference) findPreference("external_dns_name");
		mLoginPreference = (EditTextPreference) findPreference("login");
		mPasswordPreference = (PasswordPreference) findPreference("password");
		mLoginFlgPreference = (CheckBoxPreference) findPreference("login_flg");
		mPasswordFlgPreference = (CheckBoxPreference) findPreference("password_flg");
		mAutoLoginFlgPreference = (CheckBoxPreference) findPreference("autologin_flg");
		mNasUrlPreference = (Preference) findPreference("URL");
		
		
		// The snapshot is taken before checkName, which may copy the NAS name into an empty
		// display name, so a discard returns to the raw loaded values.
		if (mRegist) {
			init();
		} else {
			loadPreferenceFile();
		}
		backUp();
		checkName();
		checkNasDnsName();									  // 画面初期設定
		// Cleared after the initial checks because checkEnable always sets it.
		mChanged = false;
		
		// NAS機器変更イベント
		mListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// Returning false keeps the framework from storing newValue; this handler only
			// refreshes the summaries through checkName.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				checkName();
				return false;
			}
		});
		
		// ユーザー登録チェックイベント
		mLoginFlgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only Boolean.TRUE counts as checked; any other value unchecks. The value is
				// applied by hand because the listener returns false.
				mLoginFlgPreference.setChecked(Boolean.valueOf(Boolean.valueOf(true).equals(newValue)));
				checkEnable();
				// Clearing user registration also clears the password and auto-login flags below
				// it in the cascade.
				if ( mLoginFlgPreference.isChecked() == false ) {
					mPasswordFlgPreference.setChecked(false);
					mAutoLoginFlgPreference.setChecked(false);
				}
				return false;
			}
		});
		
		// ユーザー名変更イベント
		mLoginPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The text is set by hand, since returning false stops the framework from storing
				// it, and then checkEnable updates the summary and the fields below.
				mLoginPreference.setText(newValue.toString());
				checkEnable();
				return false;
			}
		});
		
		// パスワード登録チェックイベント
		mPasswordFlgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mPasswordFlgPreference.setChecked(Boolean.valueOf(Boolean.valueOf(true).equals(newValue)));
				checkEnable();
				if ( mPasswordFlgPreference.isChecked() == false ) {
					mAutoLoginFlgPreference.setChecked(false);
				}
				return false;
			}
		});
		
		// パスワード変更イベント
		mPasswordPreference.setOnPreferenceChangeListener(new PasswordPreference.OnPreferenceChangeListener() {

			// PasswordPreference reports through its own two callbacks, and both recheck the
			// cascade and mark the screen changed.
			@Override
			public void onPasswordDispChanged(boolean isDisp) {
				checkEnable();
				mChanged = true;
			}

			@Override
			public void onPasswordChanged(String newPassword) {
				checkEnable();
				mChanged = true;
			}
		});
		
		// 表示名変更イベント
		mNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Setting the text before checkName lets an emptied display name be refilled from
				// the NAS name.
				mNamePreference.setText(newValue.toString());
				checkName();
				return false;
			}
		});
		
		// NAS名変更イベント
		mNasNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// checkNasDnsName rebuilds the URL summary from the new name and validates it.
				mNasNamePreference.setText(newValue.toString());
				checkNasDnsName();
				return false;
			}
		});

		// 自動ログイン登録イベント
		mAutoLoginFlgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mAutoLoginFlgPreference.setChecked(Boolean.valueOf(Boolean.valueOf(true).equals(newValue)));
				checkEnable();
				return false;
			}
		});

		// 外部DNSチェックイベント
		mDnsCheckPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Toggling external DNS swaps which of the NAS name and DNS name fields is enabled
				// and which URL form is shown.
				mDnsCheckPreference.setChecked(Boolean.valueOf(Boolean.valueOf(true).equals(newValue)));
				checkNasDnsName();
				checkEnable();
				mChanged = true;
				return false;
			}
		});

		// 外部DNS書き込みイベント
		mDnsNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mDnsNamePreference.setText(newValue.toString());
				mDnsNamePreference.setSummary(newValue.toString());
				mChanged = true;
				checkNasDnsName();
			return false;
			}
		});
		
		// OKボタンイベント
		ButtonPreference okEdit = (ButtonPreference) findPreference("nas_ok");
		okEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishConfirm();
			}
		});
		
		// 各項目のタイトルを設定
    	Log.d(TAG, "Locale : " + Locale.getDefault().toString());
    	String title = null;
    	// Each item's title is built by StringUtil.getPreferenceTitle from its string resource.
    	title = StringUtil.getPreferenceTitle(this, R.string.nas_display_name);
    	(findPreference("Name")).setTitle(title);
    	title = StringUtil.getPreferenceTitle(this, R.string.nas_name);
    	(findPreference("NasName")).setTitle(title);
    	title = StringUtil.getPreferenceTitle(this, R.string.nas_icon);
    	(findPreference("Icon")).setTitle(title);

		title = StringUtil.getPreferenceTitle(this, R.string.setting_external_dns_check);
    	(findPreference("external_dns_check")).setTitle(title);

		title = StringUtil.getPreferenceTitle(this, R.string.setting_external_dns_name);
    	(findPreference("external_dns_name")).setTitle(title);

		title = StringUtil.getPreferenceTitle(this, R.string.user_regist_check);
    	(findPreference("login_flg")).setTitle(title);
    	
		title = StringUtil.getPreferenceTitle(this, R.string.nas_user_name);
    	(findPreference("login")).setTitle(title);
    	
		title = StringUtil.getPreferenceTitle(this, R.string.pass_regist_check);
    	(findPreference("password_flg")).setTitle(title);
    	
		title = StringUtil.getPreferenceTitle(this, R.string.nas_password);
    	(findPreference("password")).setTitle(title);

		title = StringUtil.getPreferenceTitle(this, R.string.autologin);
    	(findPreference("autologin_flg")).setTitle(title);
	}
	
	/**
	 * checkName NAS機器名、表示名チェック処理
	 */
	private void checkName() {
		
	 	// NAS機器名セット
	 	String[] listArray = getResources().getStringArray(R.array.nas_model_list);
	 	// An index outside the model list, for example -1, shows the first model name as the
	 	// summary; the stored index is not changed.
	 	int selectIndex = mListPreference.getIndex();
	 	if (listArray.length > selectIndex && selectIndex > -1) {
	 		mListPreference.setSummary(listArray[selectIndex]);
	 	} else {
				mListPreference.setSummary(listArray[0]);
	 	}
	 	
		// 表示名が空の場合はNAS名が設定されることの通知
	 	String name = ((mNamePreference.getText()).toString());
	 	// Example: display name "" and NAS name "mynas" makes the display name "mynas". If both
	 	// are empty, a prompt is shown instead.
	 	if (name.length() > 0) {
			mNamePreference.setSummary(name);
	 	} else {
			// 表示名解除時の動作
	 		String nasName = ((mNasNamePreference.getText()).toString());
            if (!mNasNamePreference.getText().equals("")) {
            	mNamePreference.setText(nasName);
                mNamePreference.setSummary(nasName);
            } else {
            	// 表示名未入力の場合
                mNamePreference.setSummary(getString(R.string.nas_display_name_input));
            }
	 	}
     	checkEnable();
	}
	
	/**
	 * checkNasDnsName NAS名、外部DNSチェック処理
	 */
	private void checkNasDnsName() {
	 	// NAS名セット
		String nasName = ((mNasNamePreference.getText()).toString());
		String dnsName = ((mDnsNamePreference.getText()).toString());

		// URL表示
		if ( mDnsCheckPreference.isChecked() ) {
			// With external DNS the URL is the DNS name as the host; otherwise it is the fixed
			// host from the string resource with the NAS name as the path.
			mNasUrlPreference.setSummary("http://" + mDnsNamePreference.getText() + "/");
		} else {
			String urlBuffaloNas = getString(R.string.buffalonas_url);
			mNasUrlPreference.setSummary("http://" + urlBuffaloNas + "/" + nasName);
		}
		// These plain summaries may be replaced just below by an error or prompt for the NAS name.
		mNasNamePreference.setSummary(nasName);
		mDnsNamePreference.setSummary(dnsName);

		if (nasName.length() > 0) {
			// A NAS name that fails FileUtil.isURL shows a format error in place of its summary.
			if (FileUtil.isURL(nasName)) {
				mLoginFlgPreference.setSummary("");
				// 表示名が空の場合にNAS名が設定されることの通知
		        String name = ((mNamePreference.getText()).toString());
		     	// Fills an empty display name from the NAS name, then reruns checkName, which now
		     	// finds it filled and reruns checkEnable.
		     	if (name.length() == 0) {
		            mNamePreference.setText(nasName);
		            mNamePreference.setSummary(nasName);
		     		checkName();
		     	}
			} else {
				mNasNamePreference.setSummary(getString(R.string.format_error_url));
			}
		} else {
			mNasNamePreference.setSummary(getString(R.string.nas_name_input));
		}
		checkEnable();
	}

	/**
	 * Recomputes which fields may be used, top down: address fields, user registration, user name,
	 * password flag, password, auto-login. Each level is enabled only when the one above is
	 * enabled, checked or filled.
	 */
	private void checkEnable() {
		
		boolean loginFlgPreferenceFlg = false;
		boolean passwordFlgPreferenceFlg = false;
		boolean passwordPreferenceFlg = false;
		boolean autoLoginFlgPreferenceFlg = false;

		// 外部DNS用Preference表示
		if (mDnsCheckPreference.isChecked()) {
			mNasNamePreference.setEnabled(false);
			mDnsNamePreference.setEnabled(true);
		} else {
			mNasNamePreference.setEnabled(true);
			mDnsNamePreference.setEnabled(false);
		}

		mLoginPreference.setSummary("");
		mPasswordPreference.setSummary("");

		// User registration stays disabled unless the display name and the address field chosen by
		// the DNS checkbox are both non-empty.
		mLoginFlgPreference.setEnabled(false);
		// 	入力情報の有無に応じてユーザー登録の有効無効を設定
		if (mNamePreference.getText().length() > 0) {
			if (mDnsCheckPreference.isChecked()) {
				if (mDnsNamePreference.getText().length() > 0) {
					mLoginFlgPreference.setEnabled(true);
				}				
			} else {
				if (mNasNamePreference.getText().length() > 0) {
					mLoginFlgPreference.setEnabled(true);
				}
			}			
		}

		// 	入力情報の有無に応じてログイン情報の有効無効を設定
		if (mLoginFlgPreference.isEnabled() && mLoginFlgPreference.isChecked()) {

			loginFlgPreferenceFlg = true;

			if (mLoginPreference.getText().toString().length() > 0) {
				mLoginPreference.setSummary(mLoginPreference.getText());

				passwordFlgPreferenceFlg = true;

				if (mPasswordFlgPreference.isChecked()) {
					passwordPreferenceFlg = true;

					if (mPasswordPreference.getText().toString().length() > 0) {
						autoLoginFlgPreferenceFlg = true;
					} else {
				        mPasswordPreference.setSummary(getString(R.string.nas_password_input));						
					}					
				}
			} else {
		        mLoginPreference.setSummary(getString(R.string.nas_user_name_input));
			}
		} 
		// The collected flags are applied at the end, so any level not reached stays disabled.
		mLoginPreference.setEnabled(loginFlgPreferenceFlg);
		mPasswordFlgPreference.setEnabled(passwordFlgPreferenceFlg);
		mPasswordPreference.setEnabled(passwordPreferenceFlg);
		mAutoLoginFlgPreference.setEnabled(autoLoginFlgPreferenceFlg);
		mChanged = true;
	}
	 
	/** 
	 * onOptionsItemSelected
	 * 戻るボタン処理 
	 * @param item 選択されたメニュー項目
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button sends a synthetic back key down and up; the down event reaches onKeyDown
        // and so finishConfirm, and the result then falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
			// 戻るキーイベント生成
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			// キーイベント送信
			dispatchKeyEvent(keyEvent);
			keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			dispatchKeyEvent(keyEvent);
        }
        return super.onOptionsItemSelected(item);
    }
 }
