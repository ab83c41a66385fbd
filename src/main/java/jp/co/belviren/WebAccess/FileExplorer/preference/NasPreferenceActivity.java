/*
 * Provides the screen for registering a new NAS entry or editing an existing one, backed by one
 * preference XML file per entry. onCreate picks the file path, either from the intent or as the
 * first free numbered name. It fills the widgets with defaults or from the file, snapshots them
 * for rollback, and wires listeners that apply each change by hand. Each listener then re-runs
 * checkName, checkNasDnsName and checkEnable to keep summaries, enabled states and dependent
 * checkboxes consistent. The widgets persist into a shared temporary store; only outputPrefFile,
 * reached from the confirm dialog in finishConfirm, writes the entry file. Leaving without
 * confirming deletes the file at a new path or restores the snapshot, through onStop or the
 * discard button, and mFinish marks an exit that was already handled.
 */
package jp.co.belviren.WebAccess.FileExplorer.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.PasswordPreference;
import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.FileExplorer.util.ValidationUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor;
import jp.co.belviren.WebAccess.Setting.data.CallaRelInfo;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

// NAS登録/編集画面
public class NasPreferenceActivity extends PreferenceActivity {
	private static final String TAG = "NasPreferenceActivity";

	/**
	 * Holds the activity itself so the anonymous listeners below, where this refers to the
	 * listener, can pass it as a Context.
	 */
	Activity		mActivity = this;

	NasListPreference		mListPreference; 			// アイコン選択
	EditTextPreference		mNasNamePreference; 		// NAS名 or URL
	EditTextPreference	 	mNamePreference; 			// 表示名
	CheckBoxPreference	 	mDnsCheckPreference; 	// 外部アクセスの設定
	EditTextPreference	 	mDnsNamePreference; 	// DNS名（外部アクセスの設定ON時）
	EditTextPreference	 	mDnsPortPreference; 	// DNS-PORT（外部アクセスの設定ON時）
	CheckBoxPreference	 	mBuffaloMessageFlgPreference; 	// バッファローからのお知らせ取得の設定
	CheckBoxPreference	 	mLoginFlgPreference; 		// ログイン情報の記憶
	EditTextPreference		mLoginPreference; 			// ユーザ名
	PasswordPreference  	mPasswordPreference; 	// パスワード
	CheckBoxPreference		mPasswordFlgPreference; // パスワードの記憶
	CheckBoxPreference	 	mAutoLoginFlgPreference; // 自動ログイン
	Preference				mNasUrlPreference;		// アクセスするURLの表示
	
	
	/**
	 * Set only in onCreate when no FILE_NAME extra is given. It chooses between init and
	 * loadPreferenceFile at start, and between deleting the file and restoring the snapshot on
	 * exit.
	 */
	boolean					mRegist = false; 			// (true)新規作成 (false)既存
	/**
	 * Raised by checkEnable and most listeners. finishConfirm skips its dialog only when this is
	 * false and the entry is not new, so onCreate clears it after its setup calls.
	 */
	boolean					mChanged = false; 		// (true)変更あり (false)無し
	
	/**
	 * Snapshot fields filled by backUp right after the widgets are loaded, and written back by
	 * restore when an edit of an existing entry is abandoned.
	 */
	String 				mName; 											// キャンセル時のデータ保持用
	String					mNasName; 									// キャンセル時のデータ保持用
	String				 	mLogin; 										// キャンセル時のデータ保持用
	String					mPassword; 									// キャンセル時のデータ保持用
	int							mIconIndex;									// キャンセル時のデータ保持用
	boolean					mBuffaloMessageFlg;						// キャンセル時のデータ保持用
	boolean					mLoginFlg; 									// キャンセル時のデータ保持用
	boolean					mPasswordFlg; 							// キャンセル時のデータ保持用
	boolean					mAutoLoginFlg; 							// キャンセル時のデータ保持用
	boolean					mDnsCheck; 							// キャンセル時のデータ保持用
	String					mDnsHost; 									// キャンセル時のデータ保持用
	String					mDnsPort; 									// キャンセル時のデータ保持用

	/**
	 * Filled by loadPreferenceFile from the entry file, and on save by outputPrefFile before
	 * savePref writes it back to mPath.
	 */
	private Nas				mNas = new Nas(); 							// NAS設定保持
	/**
	 * Set just before finish in the save and discard dialog buttons so onStop does not delete or
	 * restore a second time.
	 */
	private boolean	mFinish = false; 							// 設定完了フラグ
	/**
	 * Stays -1 until onCreate sets it to the storage list size for a new entry or
	 * loadPreferenceFile reads it from the file; saved as the entry's list index.
	 */
	private int					mIndex = -1; 								// リスト位置

	/**
	 * Path of the entry file, taken from the FILE_NAME extra or generated in onCreate.
	 */
	String					mPath; 										// ファイルパス
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// テーマ設定
		WebAccessApplication.loadSettings(this);
		// The theme must be set before super.onCreate to take effect; a nonzero background setting
		// selects the light theme.
		if(WebAccessApplication.getAppSetting().getBackground() != 0){
			setTheme(R.style.Theme_AppCompat_Light);
		}else{
			setTheme(R.style.Theme_AppCompat);
		}
		super.onCreate(savedInstanceState);
		
		// A missing extra means a new entry. The loop probes nas_preference0.xml,
		// nas_preference1.xml and so on and takes the first name with no file, so with files 0 and
		// 1 present it picks nas_preference2.xml.
		mPath = getIntent().getStringExtra("FILE_NAME");
		if (mPath == null)
		{
			// パスを生成
			for (int i = 0; ; i++)
			{
				File f = new File(PreferencesAccessor.getPrefDir(this) +  "nas_preference" + Integer.toString(i) + ".xml");
				if (!f.exists())
				{
					mRegist = true;	// 新規登録
					mPath = f.getPath();
					// Indexを最大値に
					mIndex = WebAccessApplication.getStorageList().size();
					break;
				}
			}
		}

		// Must run before addPreferencesFromResource so every widget reads and persists its value
		// in this shared temporary store rather than the default preferences; the entry file is
		// written separately.
		getPreferenceManager().setSharedPreferencesName("preference_temp.xml");
		//Preference設定を読み込む
		addPreferencesFromResource(R.xml.nas_pref);

		int orientation = mActivity.getResources().getConfiguration().orientation;

		mListPreference 			= (NasListPreference)findPreference("Icon");
		
		mNamePreference 			= (EditTextPreference)findPreference("Name");
		mNasNamePreference			= (EditTextPreference)findPreference("NasName");
		
		mDnsCheckPreference			= (CheckBoxPreference)findPreference("external_dns_check");
		mDnsNamePreference			= (EditTextPreference)findPreference("external_dns_name");
		mDnsPortPreference			= (EditTextPreference)findPreference("external_dns_port");
		// 外部アクセスのチェックボックスは起動毎にチェックを外す
		mDnsCheckPreference.setChecked(false);
		
		mLoginPreference			= (EditTextPreference)findPreference("login");
		mPasswordPreference			= (PasswordPreference)findPreference("password");
		
		mBuffaloMessageFlgPreference	= (CheckBoxPreference)findPreference("buffalo_message_flg");
		mBuffaloMessageFlgPreference.setChecked(true);
		
		mLoginFlgPreference			= (CheckBoxPreference)findPreference("login_flg");
		mPasswordFlgPreference		= (CheckBoxPreference)findPreference("password_flg");
		mAutoLoginFlgPreference		= (CheckBoxPreference)findPreference("autologin_flg");
		mNasUrlPreference			= (Preference)findPreference("URL");
		
		// Sets the edit dialog titles for the current orientation; onConfigurationChanged repeats
		// this on rotation.
		changePreferenceDialogLabel(orientation);

		if (mRegist) init();
		else loadPreferenceFile();
		
		// backUp must follow init or loadPreferenceFile so the snapshot holds the starting values.
		// The two check calls then set summaries and enabled states, which also set mChanged,
		// hence the reset after them.
		backUp();
		checkName(); 							// ラベル更新
		checkNasDnsName(); // ボタン表示更新
		
		mChanged = false;
		
		// Returning false keeps the framework from storing newValue through this listener; only
		// the icon summary label is refreshed here.
		mListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				checkName();
				return false;
			}
		});


		// ステータスバーお知らせ有無のチェックボックスはONのとき、「取得しない」を選択する。
		// 取得しない場合はダイアログ表示
		mBuffaloMessageFlgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				Log.d(TAG,"mImportantMessageFlag touch" );
				
				// Because this listener returns false, the checkbox keeps its old state, so
				// checkBuffaloMessage flips it by hand and isChecked afterwards reads the new
				// state.
				checkBuffaloMessage();
				final boolean issendGoogleAnalytics = mBuffaloMessageFlgPreference.isChecked();
         // Unchecking opens a confirmation: the positive button leaves the box unchecked, while
         // the negative button re-checks it and refreshes enabled states.
         if (issendGoogleAnalytics == false) {

						String message = getString(R.string.setting_buffalo_message_uncheck_alert_message);
						// アラート表示
		    		AlertDialog.Builder builder;
		    		WebAccessApplication.loadSettings(mActivity);
		    		int background = WebAccessApplication.getAppSetting().getBackground();
		    		// Background value 1 picks the light dialog theme; 0 and any other value use
		    		// the dark one.
		    		switch (background) {
		    		case 1:
		    			builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog);
		    			break;
		    		case 0:
		    			builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
		    			break;
		    		default:
		    			builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
		    			break;
		    		}
		    		builder.setMessage(message);

		    		// OKボタンのクリックイベントの登録
		    		builder.setPositiveButton(getString(R.string.setting_buffalo_message_alert_ok_button),
		    				new DialogInterface.OnClickListener() {
		    							public void onClick(DialogInterface dialog, int which) {
		    								//「取得しない」
		    								}
		    			});
		    		// Cancelボタンのクリックイベントの登録
		    		builder.setNegativeButton(getString(R.string.setting_buffalo_message_alert_cancel_button),
		    				new DialogInterface.OnClickListener() {
		    							public void onClick(DialogInterface dialog, int which) {
		        						mBuffaloMessageFlgPreference.setChecked(true);
                        checkEnable(); 							// ボタン表示更新
		    								}
		    					});
		    		builder.setCancelable(true);
		    		AlertDialog alert = builder.create();
		    		alert.show();
         }
							return false;
			}
		});
		
		// Like the other change listeners here, this applies newValue itself and returns false.
		// Clearing the login flag also clears the password and auto-login flags.
		mLoginFlgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mLoginFlgPreference.setChecked(Boolean.valueOf(true).equals(newValue));
				checkEnable(); 							// ボタン表示更新
				if (!mLoginFlgPreference.isChecked()) {
					mPasswordFlgPreference.setChecked(false);
					mAutoLoginFlgPreference.setChecked(false);
				}
				return false;
			}
		});
		
		// Stores the typed user name, then runs checkEnable, which enables the login flag only
		// while the name is non-empty.
		mLoginPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mLoginPreference.setText(newValue.toString());
				checkEnable(); 
				return false;
			}
		});
		
		// Moves the cursor to the end of the current text when the edit dialog opens; the same
		// pattern repeats for the display name, NAS name, DNS host and port fields.
		mLoginPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				mLoginPreference.getEditText().setSelection(mLoginPreference.getText().length());
				return false;
			}
		});
		
		// Unchecking password memory also clears auto-login, which needs both memory flags.
		mPasswordFlgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mPasswordFlgPreference.setChecked(Boolean.valueOf(true).equals(newValue));
				checkEnable(); 								// ボタン表示更新
				if (!mPasswordFlgPreference.isChecked()) {
					mAutoLoginFlgPreference.setChecked(false);
				}
				return false;
			}
		});
		
		// 非表示・変更時
		mPasswordPreference.setOnPreferenceChangeListener(new PasswordPreference.OnPreferenceChangeListener() {
			// PasswordPreference reports both a visibility toggle and a text change; each
			// refreshes enabled states and marks the form changed.
			@Override
			public void onPasswordDispChanged(boolean checked) {
				checkEnable(); 					
				mChanged = true;
			}
			@Override
			public void onPasswordChanged(String passwod) {
				checkEnable(); 								// ボタン表示更新
				mChanged = true;
			}
		});
		
		// 表示名
		mNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The text must be applied before checkName, because checkName reads it back to
				// set the summary or to copy the NAS name into an empty display name.
				mNamePreference.setText(newValue.toString());
				checkName(); 							// ラベル更新
				return false;
			}
		});
		
		mNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				mNamePreference.getEditText().setSelection(mNamePreference.getText().length());
				return false;
			}
		});
		
		// NAS名or URL
		mNasNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// checkNasDnsName rebuilds the URL summary from this text. When the text passes
				// FileUtil.isURL and the display name is empty, it also copies the text into the
				// display name.
				mNasNamePreference.setText(newValue.toString());
				checkNasDnsName(); 			 		// 表示名更新
				return false;
			}
		});
		
		mNasNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				mNasNamePreference.getEditText().setSelection(mNasNamePreference.getText().length());
				return false;
			}
		});
		
		mAutoLoginFlgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mAutoLoginFlgPreference.setChecked(Boolean.valueOf(true).equals(newValue));
				checkEnable(); 									// ボタン表示
				return false;
			}
		});			

		
		// Switching between NAS-name mode and external DNS mode rebuilds the URL preview and swaps
		// which address fields are enabled.
		mDnsCheckPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mDnsCheckPreference.setChecked(Boolean.valueOf(true).equals(newValue));
				checkNasDnsName();
				checkEnable(); // ボタン表示更新
				mChanged = true;
				return false;
			}
		});
		
		// DNS名
		mDnsNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The summary shows the raw input at once; checkNasDnsName then replaces it with
				// the http-prefixed form when DNS mode is on.
				mDnsNamePreference.setText(newValue.toString());
				mDnsNamePreference.setSummary(newValue.toString());
				mChanged = true;
				checkNasDnsName(); 						// 表示名更新
				return false;
			}
		});
		mDnsNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				mDnsNamePreference.getEditText().setSelection(mDnsNamePreference.getText().length());
				return false;
			}
		});
		
		// DNSポート
		mDnsPortPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The port feeds the URL preview built by checkNasDnsName, so that method reruns
				// after the port is stored.
				mDnsPortPreference.setText(newValue.toString());
				mDnsPortPreference.setSummary(newValue.toString());
				mChanged = true;
				
				checkNasDnsName(); 						// 表示名更新
				return false;
			}
		});
		mDnsPortPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				mDnsPortPreference.getEditText().setSelection(mDnsPortPreference.getText().length());
				
				return false;
			}
		});
		
		// The OK button and the back key both route to finishConfirm, so the entry file is written
		// only through its dialog.
		ButtonPreference okBtn = (ButtonPreference)findPreference("nas_ok");
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishConfirm();
			}
		});
		
		
		// Titles are set from string resources at runtime, replacing the titles from the XML, so
		// they follow the current locale.
		Locale locale = Locale.getDefault();
		Log.d(TAG,"Locale : " +  locale.toString() );
		findPreference("Name").setTitle(R.string.nas_display_name);
		findPreference("NasName").setTitle(R.string.nas_name);
		findPreference("Icon").setTitle(R.string.nas_icon);
		findPreference("external_dns_check").setTitle(R.string.setting_external_dns_check);
		findPreference("external_dns_name").setTitle(R.string.setting_external_dns_host_name);
		findPreference("external_dns_port").setTitle(R.string.setting_external_dns_port_number);
		findPreference("buffalo_message_flg").setTitle(R.string.setting_buffalo_message_check_label);
		findPreference("login_flg").setTitle(R.string.user_regist_check);
		findPreference("login").setTitle(R.string.nas_user_name);
		findPreference("password_flg").setTitle(R.string.pass_regist_check);
		findPreference("password").setTitle(R.string.nas_password);
		findPreference("autologin_flg").setTitle(R.string.autologin);
		
		
		// An unchecked memory flag makes the field start empty; this runs after backUp, so the
		// snapshot keeps whatever value was loaded.
		if(!mLoginFlgPreference.isChecked()){
			mLoginPreference.setText("");
		}
		
		if(!mPasswordFlgPreference.isChecked()){
			mPasswordPreference.setText("");
		}
		
	}

	/**
	 * isFinishing separates a real exit from the activity only being hidden. With mFinish still
	 * false, nothing was saved or discarded yet, so a new entry's file is deleted and an existing
	 * entry's widgets are restored from the snapshot.
	 */
	@Override
	protected void onStop() {
		// 完了を押さずに終了した場合は初期状態に戻す
		if (!mFinish && isFinishing()) {
			if (mRegist) {
				// 新規の場合は作成された設定を削除
				File f = new File(mPath);
				// File.delete returns false without throwing when no file exists, as when a new
				// entry was never saved.
				f.delete();
			} else {
				// 既存の場合はバックアップから復元
				restore();
			}
		}
		
		super.onStop();
	}
	
	
	// バックキー
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Consuming the back key means the activity never closes here directly; finishConfirm
		// decides whether to finish or to ask first.
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			finishConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = 0;

		itemId = item.getItemId();
		
		// The action bar home button becomes a back key press and release, so it follows the same
		// path through onKeyDown and finishConfirm.
		if (itemId == android.R.id.home) {
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 完了ボタン押下時の処理
	 */
	public void finishConfirm() {

		// An existing entry with no edits closes without a dialog; a new entry always gets one,
		// even if untouched.
		if (!mChanged && !mRegist) {
			// 変更がない場合でNAS既存の場合
			// 確認なしで終了
			finish();
			
		} else {
			
			WebAccessApplication.loadSettings(this);

			AlertDialog.Builder builder;
			if(WebAccessApplication.getAppSetting().getBackground() != 0){
				builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
			}
			else{
				builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
			}

			builder.setTitle(getString(R.string.nas_edit_exit));

			boolean bDns = false;
			if(mDnsCheckPreference.isChecked()) {
				if (mDnsNamePreference.getText().length() > 0 && !mDnsNamePreference.getText().equals("http://") && mDnsPortPreference.getText().length() > 0 && mNamePreference.getText().length() > 0) {
					bDns = true;
				}
			} else {
				if (mNasNamePreference.getText().length() > 0 && mNamePreference.getText().length() > 0) {
					bDns = true;
				}
			}
			if (bDns) {
				Log.d(TAG,"buffalonas.com");
				
				// Spaces are removed before validation, and in DNS mode the NAS name is not
				// validated at all. Only a passing case gets a positive button, which sets
				// mFinish, writes the file and closes.
				String nasName = mNasNamePreference.getText().replace(" ", "");
				if (mDnsCheckPreference.isChecked() || (ValidationUtil.isValidForLengthOfNasComName(nasName) && ValidationUtil.isValidateForInputCharPatternOfNasComName(nasName))) {
			
					builder.setMessage(getString(R.string.nas_edit_msg));
					builder.setPositiveButton(getString(R.string.nas_edit_positive_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mFinish = true;
									outputPrefFile();
									finish();
								}
							});
				} else {
					// Without a positive button the dialog offers only discard and cancel, so an
					// invalid NAS name cannot be saved from here.
					builder.setMessage(getString(R.string.text_setting_buffaloname_alert_fail) + "\n\n" + getString(R.string.nas_edit_exit_message_end));
				}
			} else {
				// Lists each missing required field on its own starred line, with the fields
				// chosen by mode; in DNS mode with an empty display name and an empty port, two
				// lines are added.
				String message = getString(R.string.nas_edit_exit_message_start);
				if(mDnsCheckPreference.isChecked()) {
					if(mNamePreference.getText().equals("")) {
						message += "\n\n" + " *" + getString(R.string.nas_display_name);
					}
					if(mDnsNamePreference.getText().equals("") || mDnsNamePreference.getText().equals("http://")) {
						message += "\n\n" + " *" + getString(R.string.setting_external_dns_host_name);
					}
					if(mDnsPortPreference.getText().equals("")) {
						message += "\n\n" + " *" + getString(R.string.setting_external_dns_port_number);
					}
				} else {
					if(mNasNamePreference.getText().equals("")) {
						message += "\n\n" + " *" + getString(R.string.nas_name);
					}
				}
				message += "\n\n" + getString(R.string.nas_edit_exit_message_end);
				builder.setMessage(message);
			}
			// 破棄ボタン
			builder.setNeutralButton(getString(R.string.cancel_regist), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Does the same cleanup as onStop, then sets mFinish so onStop does not repeat
					// it.
					if (mRegist) {
						// 新規の場合は作成された設定を削除
						File f = new File(mPath);
						f.delete();
					} else {
						// 既存の場合はバックアップから復元
						restore();
					}
			
					mFinish = true;
					finish();
				}
			});
			// A null listener just closes the dialog and leaves the screen open for more edits.
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setCancelable(true);
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	 
	/**********************************************
	 * private部分
	 **********************************************/
	
	
	// 初期化
	private void init() {
		mNamePreference.setText(""); 	// 表示名
		mNasNamePreference.setText(""); 	// NAS名orURL
		mDnsNamePreference.setText("http://"); 	// DNS名（外部アクセスの設定ON時）
		mDnsPortPreference.setText(""); 	// DNS-PORT（外部アクセスの設定ON時）
		mLoginPreference.setText(""); 	// ユーザ名
		mPasswordPreference.setText(""); 			// パスワード
		mDnsCheckPreference.setChecked(false); 		// 外部アクセス
		mBuffaloMessageFlgPreference.setChecked(true); 	// バッファローからのお知らせ取得の設定
		mLoginFlgPreference.setChecked(false); 			// ログイン情報の記憶
		mPasswordFlgPreference.setChecked(false);		// パスワードの記憶
		mAutoLoginFlgPreference.setChecked(false); 		// 自動ログイン
		mListPreference.init(); 										// アイコン
	}
	
	// バックアップ
	private void backUp() {
		// Must run after the widgets hold their starting values; restore writes these same twelve
		// values back into the same widgets.
		mName = mNamePreference.getText();
		mNasName = mNasNamePreference.getText();
		mLogin = mLoginPreference.getText();
		mPassword = mPasswordPreference.getText();
		mIconIndex = mListPreference.getIndex();
		mBuffaloMessageFlg = mBuffaloMessageFlgPreference.isChecked();
		mLoginFlg = mLoginFlgPreference.isChecked();
		mPasswordFlg = mPasswordFlgPreference.isChecked();
		mAutoLoginFlg = mAutoLoginFlgPreference.isChecked();
		mDnsCheck = mDnsCheckPreference.isChecked();
		mDnsHost = mDnsNamePreference.getText();
		mDnsPort = mDnsPortPreference.getText();
	}
	
	// 復元
	private void restore() {
		// Writes the snapshot back into the widgets, which persist it to the temporary store; the
		// entry file is not touched here.
		mNamePreference.setText(mName);
		mNasNamePreference.setText(mNasName);
		mLoginPreference.setText(mLogin);
		mPasswordPreference.setText(mPassword);
		mListPreference.setIndex(mIconIndex);
		mBuffaloMessageFlgPreference.setChecked(mBuffaloMessageFlg);
		mLoginFlgPreference.setChecked(mLoginFlg);
		mPasswordFlgPreference.setChecked(mPasswordFlg);
		mAutoLoginFlgPreference.setChecked(mAutoLoginFlg);
		mDnsCheckPreference.setChecked(mDnsCheck);
		mDnsNamePreference.setText(mDnsHost);
		mDnsPortPreference.setText(mDnsPort);
	}
	
	// ファイルから設定読み込み
	private void loadPreferenceFile() {
		// Reads the entry file into mNas first, then sets every widget from it. User name and
		// password are shown only when their memory flag is stored as set; otherwise they stay
		// empty.
		mNas.loadPref(mActivity, mPath);
		mListPreference.setKeyName(mNas.getIconName());
		mNamePreference.setText(mNas.getName());
		mNasNamePreference.setText(mNas.getNasName());
		mBuffaloMessageFlgPreference.setChecked(mNas.getBuffaloMessageCheck());
		mDnsCheckPreference.setChecked(mNas.getDnsCheck());
		mDnsNamePreference.setText(mNas.getDnsHost());
		mDnsPortPreference.setText(mNas.getDnsPort());
		
		if (mNas.getUserFlg())
		{
			mLoginPreference.setText(mNas.getUser());
		}
		else
		{
			mLoginPreference.setText("");
		}
		
		if (mNas.getPassFlg())
		{
			mPasswordPreference.setText(mNas.getPassword());
		}
		else
		{
			mPasswordPreference.setText("");
		}
		
		mLoginFlgPreference.setChecked(mNas.getUserFlg());
		mPasswordFlgPreference.setChecked(mNas.getPassFlg());
		
		mAutoLoginFlgPreference.setChecked(mNas.getAutoLogin());
		// Keeps the stored list index so a later save writes the same position back.
		mIndex = mNas.getListIndex();
	}
	
	// ファイルに設定保存
	private void outputPrefFile() {
		Log.d(TAG, "outputPrefFile : path = " + mPath);

		// Copies every widget into mNas. User name and password are saved as empty strings when
		// their memory flag is off, so unchecking the flag erases the stored value on save.
		mNas.setName(mNamePreference.getText());
		mNas.setNasName(mNasNamePreference.getText());
		mNas.setIcon(mListPreference.getIndex());
		mNas.setIconName(mListPreference.getKeyName());
		if (mLoginFlgPreference.isChecked()) {
			mNas.setUser(mLoginPreference.getText());
		} else {
			mNas.setUser("");
		}
		if (mPasswordFlgPreference.isChecked()) {
			mNas.setPassword(mPasswordPreference.getText());
		} else {
			mNas.setPassword("");
		}
		mNas.setUserFlg(mLoginFlgPreference.isChecked());
		mNas.setPassFlg(mPasswordFlgPreference.isChecked());
		mNas.setAutoLogin(mAutoLoginFlgPreference.isChecked());
		mNas.setBuffaloMessageCheck(mBuffaloMessageFlgPreference.isChecked());
		mNas.setDnsCheck(mDnsCheckPreference.isChecked());
		mNas.setDnsHost(mDnsNamePreference.getText());
		mNas.setDnsPort(mDnsPortPreference.getText());
		mNas.setListIndex(mIndex);
		
		// The registration time is built as year/month/day hour:minute:second with no zero
		// padding, so minute 5 is written as 5, not 05.
		Calendar calendar = Calendar.getInstance();

		// 年を取得
		String strYear = String.valueOf(calendar.get(Calendar.YEAR));
		// 月を取得 0が1月となるので+1する
		String strMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		// 日を取得
		String strDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		// 時を取得
		String strHour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		// 分を取得
		String strMinute = String.valueOf(calendar.get(Calendar.MINUTE));
		// 秒を取得
		String strSecond = String.valueOf(calendar.get(Calendar.SECOND));

		mNas.setRegisteredDate(strYear + "/" + strMonth + "/" + strDay + " " + strHour + ":" + strMinute + ":" + strSecond);
		
		// ファイル保存
		mNas.savePref(mActivity, mPath);
	}
	
	
	// 表示名ラベル更新
	private void checkName() {
		
		// アイコン表示
		String keyName = mListPreference.getKeyName();
		// Looks up the selected icon key in the application's NAS info list; an unknown key leaves
		// the icon summary empty.
		CallaRelInfo callaRelInfo = (CallaRelInfo) WebAccessApplication.mNASPrefList.getNASInfo(keyName);
		String label = "";
		if (callaRelInfo != null) {
			label = callaRelInfo.mIconCaption;
		}

		mListPreference.setSummary(label);

		String dispName = mNamePreference.getText().toString();

		// An empty display name is filled from a non-empty NAS name, so NAS name abc makes the
		// display name abc. With both empty, the summary shows an input prompt.
		if (dispName.length()> 0) {
			mNamePreference.setSummary(dispName);
		} else {

				String tmpNASName = mNasNamePreference.getText().toString();
				if (!mNasNamePreference.getText().equals("")) {
					mNamePreference.setText(tmpNASName);
					mNamePreference.setSummary(tmpNASName);
				} else
				{
					mNamePreference.setSummary(getString(R.string.nas_display_name_input));
				}
		}
		
		// checkEnable also sets mChanged, so every label refresh counts as a change.
		checkEnable(); // ボタン表示更新
	}


	private void checkNasDnsName() {

		String nasName = mNasNamePreference.getText().toString();
		String dnsHost = mDnsNamePreference.getText().toString();
		String dnsPort = mDnsPortPreference.getText().toString();
		
		// NAS or DNS
		if(mDnsCheckPreference.isChecked()) {
			
			if(dnsHost.indexOf("://") == -1){
				dnsHost = String.format(Locale.ROOT,"http://%s", dnsHost);
			}

			if (!mDnsNamePreference.getText().equals("http://")) {
				try {
					String[] splitTmp = dnsHost.split("://");
					if(splitTmp[1] != null){
						if(splitTmp[1].indexOf("/") != -1){
							String showTxt = splitTmp[0] + "://";
							String[] splitNasName = splitTmp[1].split("/");
							for(int i = 0; i < splitNasName.length; i++){
								if(i == 0){
									showTxt += splitNasName[0] + ":" + mDnsPortPreference.getText() + "/";
								}else{
									showTxt += splitNasName[i] + "/";
								}
							}
							mNasUrlPreference.setSummary(showTxt);
						}else{
							mNasUrlPreference.setSummary(dnsHost + ":" + mDnsPortPreference.getText() + "/");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mNasUrlPreference.setSummary("");
			}

		}
		else
		{
			String domain = getString(R.string.buffalonas_url);
			mNasUrlPreference.setSummary("http://" + domain + "/" + nasName);
		}
		
		// Set before the checks below, which may replace the NAS name summary with an error or a
		// prompt; in DNS mode the host summary shows the prefixed form.
		mNasNamePreference.setSummary(nasName);
		mDnsNamePreference.setSummary(dnsHost);
		mDnsPortPreference.setSummary(dnsPort);

		if (nasName.length() > 0) {
			// A NAS name accepted by FileUtil.isURL is copied into an empty display name, and
			// checkName refreshes the labels; checkName does not call back here, so no loop
			// results.
			if (FileUtil.isURL(nasName)) {
				mLoginFlgPreference.setSummary("");
				if (mNamePreference.getText().toString().length() == 0) {
					mNamePreference.setText(nasName);
					mNamePreference.setSummary(nasName);
					checkName(); 							// ラベル更新
				}
			} else {
				mNasNamePreference.setSummary(getString(R.string.format_error_url));
			}
		} else {
			mNasNamePreference.setSummary(getString(R.string.nas_name_input));
		}
		
		checkEnable();
	}

	
	/*****************************
	 * 入力項目の活性/非活性更新
	 ****************************/
	private void checkEnable() {
		// DNS mode disables the NAS name field and the notice checkbox and enables host and port;
		// the other mode does the reverse.
		if(mDnsCheckPreference.isChecked()) {
			// NAS名->非活性
			mNasNamePreference.setEnabled(false);
			// DNS名->活性
			mDnsNamePreference.setEnabled(true);
			// DNSポート->活性
			mDnsPortPreference.setEnabled(true);
			
			mBuffaloMessageFlgPreference.setEnabled(false);
		} else {
			// NAS名->活性
			mNasNamePreference.setEnabled(true);
			// DNS名->非活性
			mDnsNamePreference.setEnabled(false);
			// DNSポート->非活性
			mDnsPortPreference.setEnabled(false);
			
			mBuffaloMessageFlgPreference.setEnabled(true);
		}
		
		mPasswordPreference.setSummary("");
    
		// いったん非活性させる
		mLoginFlgPreference.setEnabled(false);
		// Both memory flags start disabled and are re-enabled below only when their conditions
		// hold.
		mPasswordFlgPreference.setEnabled(false);
		// The user name and password fields are enabled once a display name and the address for
		// the current mode are present.
		if (mNamePreference.getText().length() > 0) {
			// ＤＮＳの場合、ＤＮＳが入力された場合に、ユーザーの入力を有効化させる
			if(mDnsCheckPreference.isChecked()) {
				if(mDnsNamePreference.getText().length() > 0 && mDnsPortPreference.getText().length() > 0 ) {
					mLoginPreference.setEnabled(true);
					mPasswordPreference.setEnabled(true);
				}				
			} else {
				if(mNasNamePreference.getText().length() > 0 ) {
					mLoginPreference.setEnabled(true);
					mPasswordPreference.setEnabled(true);
				}				
			} 
		}	
		
		// Flag chain: login memory needs a non-empty user name, and password memory needs login
		// memory plus a non-empty password. A failed step unchecks and disables the password flag.
		// Auto-login is enabled only while both flags stay checked.
		if (mLoginPreference.getText().toString().length() > 0) {
			mLoginPreference.setSummary(mLoginPreference.getText());
			mLoginFlgPreference.setEnabled(true);
		} else {
			mLoginPreference.setSummary("");
			mLoginFlgPreference.setChecked(false);
		
			mLoginFlgPreference.setEnabled(false);
			mPasswordFlgPreference.setChecked(false);
			mPasswordFlgPreference.setEnabled(false);
		}
		
		if (mLoginFlgPreference.isChecked() && mPasswordPreference.getText().toString().length() > 0) {
			mPasswordFlgPreference.setEnabled(true);
		} else {
			mPasswordFlgPreference.setChecked(false);
			mPasswordFlgPreference.setEnabled(false);
		}

		mAutoLoginFlgPreference.setEnabled(mLoginFlgPreference.isChecked() && mPasswordFlgPreference.isChecked());
		
		// Every call marks the form as changed, including the calls made during setup in onCreate.
		mChanged = true;
	}
	
	/**
	 * Needed because the change listener returns false, so the checkbox would otherwise keep its
	 * old state.
	 */
	private void checkBuffaloMessage() {
		// チェック状態を反転
		if (mBuffaloMessageFlgPreference.isChecked()) {
			mBuffaloMessageFlgPreference.setChecked(false);
		} else {
			mBuffaloMessageFlgPreference.setChecked(true);
		}

		mChanged = true;
	}
	
    
	 /*****************************
	   * 画面回転時の処理
	   ****************************/
  @SuppressWarnings("deprecation")
	@Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      int orientation = newConfig.orientation;
      // Re-applies the edit dialog titles for the new orientation; onCreate makes the same call
      // with the starting orientation.
      changePreferenceDialogLabel(orientation);

  }

  @SuppressWarnings("deprecation")
	public void changePreferenceDialogLabel(int orientation){
    	
      // Only API level 23 and below are affected. Landscape switches every text dialog title to
      // the none string resource, and portrait restores the input prompts; on newer levels the
      // titles are left unchanged.
      int api_level = Build.VERSION.SDK_INT;
			if(api_level <= 23){
	      if(Configuration.ORIENTATION_LANDSCAPE == orientation){
					Log.d(TAG, "landscape" );
					mNamePreference.setDialogTitle(getString(R.string.none));
					mNasNamePreference.setDialogTitle(getString(R.string.none));
	        mDnsNamePreference.setDialogTitle(getString(R.string.none));
	        mDnsPortPreference.setDialogTitle(getString(R.string.none));
		  		mLoginPreference.setDialogTitle(getString(R.string.none));
		  		mPasswordPreference.setDialogTitle(getString(R.string.none));
	
	      }else{
	      	Log.d(TAG, "portrait" );
					mNamePreference.setDialogTitle(getString(R.string.nas_display_name_input));
					mNasNamePreference.setDialogTitle(getString(R.string.nas_name_input));
					mDnsNamePreference.setDialogTitle(R.string.setting_external_dns_host_name);
					mDnsPortPreference.setDialogTitle(getString(R.string.setting_external_dns_port_number));
		  		mLoginPreference.setDialogTitle(getString(R.string.nas_user_name_input));
		  		mPasswordPreference.setDialogTitle(getString(R.string.nas_password_input));
	
	      }
			}
  }
	    
}
