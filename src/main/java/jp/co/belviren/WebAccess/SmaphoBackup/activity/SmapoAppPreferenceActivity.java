/*
 * Shows the app's settings loaded from a preference file and saves them back only when the user
 * confirms. onCreate builds the screen, loadPreferenceFile copies stored values into the widgets,
 * setListener wires handlers, and setSummarys shows the current choices. Every edit handler sets
 * the shared flag isChanged, which onKeyDown reads to decide whether to ask before leaving. Both
 * the exit dialog and the OK button reach finishConfirm only while WebAccessApplication.isRun() is
 * false. finishConfirm writes the widget state into the settings file; network index 0 also clears
 * the Wi-Fi flags of the sync and backup storages.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.accessor.DefinePreferenceAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.data.SmaphoBackupPreference;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.AppPreferenceAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.ButtonPreference;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.PreferenceSBAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.util.DialogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.Storage.accessor.StorageCommonPreferenceAccessor;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * 環境設定クラス。
 */
public class SmapoAppPreferenceActivity extends PreferenceActivity {

	private static String TAG = "AppPreferenceActivity";

	private ListPreference mBackgroundPreference;
	/**
	 * Index of the stored background value within the list, set by loadPreferenceFile.
	 */
	private int mBackground;

	private CheckBoxPreference mOpenDialogShowPreference;
	private boolean mOpenDialogShow;

	private CheckBoxPreference mMobileRunPreference;
	private boolean mMobileRun;

	private ListPreference listNetwork;
	private Preference essId;
	private int mNetwork;
	private String mEssid;

	private int mFileSize;
	private ListPreference listFilesize;

	private CheckBoxPreference checkboxRoming;
	private boolean mRoming;

	private CheckBoxPreference checkboxBattery;
	private boolean mBattery;

	private ListPreference mImageQualityPreference;
	private int mImageQuality;

	private ListPreference mSlideshowIntervalPreference;
	private int mSlideshowInterval;

	/**
	 * Set true by every change handler and by the ESSID confirmation; read only in onKeyDown to
	 * choose between the save prompt and normal key handling.
	 */
	private boolean isChanged = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// With pending edits, either key opens a non-cancelable dialog with three choices. OK
		// tries to save, Cancel stays on the screen, and the neutral button discards the edits by
		// finishing without saving.
		if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) == true){
			if(isChanged == true){
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getString(R.string.setting_edit_msg));
				dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// While a process is running, saving is refused with a notice and the
						// screen stays open, so the user must try again later.
						if(WebAccessApplication.isRun() == true){
							DialogUtil.okDialog(SmapoAppPreferenceActivity.this, getString(R.string.process_auto_lock_change));
						}
						else{
							finishConfirm();
						}
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), null);
				dialog.setNeutralButton(getString(R.string.cancel_edit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
				dialog.setCancelable(false);
				dialog.create().show();
			}
			else{
				// Nothing edited, so the key gets default handling; for Back this closes the
				// screen.
				ret = super.onKeyDown(keyCode, event);
			}
		}
		else{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	

	
	

	private void finishConfirm(){
		// Reloads the stored settings instead of building a new object, so fields this screen does
		// not show keep their saved values.
		SmaphoBackupPreference pref = AppPreferenceAccessor.loadPrefFileWeb(AppPreferenceAccessor.getPrefFilePathWeb(this), this);

		// The background is saved as the integer in R.array.background at the index of the
		// selected value. For example, if the selected value is third in the list, the number
		// parsed from background[2] is stored.
		pref.mBackground = Integer.valueOf(getResources().getStringArray(R.array.background)[mBackgroundPreference.findIndexOfValue(mBackgroundPreference.getValue())]);

		pref.mOpenDialogShow = mOpenDialogShowPreference.isChecked();
		pref.mMobileRun = mMobileRunPreference.isChecked();
		// The network is stored as a list index, not a value, and loadPreferenceFile restores it
		// with setValueIndex. The order of the list entries therefore defines the stored numbers.
		pref.mNetwork = listNetwork.findIndexOfValue(listNetwork.getValue());
		// The ESSID is held on screen only as the summary text, set either at load time or by the
		// ESSID confirmation dialog.
		pref.mEssid = essId.getSummary().toString();
		// The file size is stored as the parsed list value, which matches the
		// setValue(String.valueOf(...)) call in loadPreferenceFile.
		pref.mFileSize = Integer.valueOf(listFilesize.getValue());
		pref.mRoming = checkboxRoming.isChecked();
		pref.mPowerConnectOnly = checkboxBattery.isChecked();

		// The same steps run for the sync storage and then the backup storage. Each storage's XML
		// file is rewritten, and its in-memory object is updated to match.
		if(pref.mNetwork == 0){ // ネットワーク設定が先頭の項目の場合は、SyncとBackupのWifi設定を外す。
			StorageCommonPreferenceAccessor.StorageCommonPreference syncNasPref = StorageCommonPreferenceAccessor.loadPrefFile(this, WebAccessApplication.getSyncStorage().getXMLPath(), WebAccessApplication.getSyncStorage().getStorageType());

			syncNasPref.mBackupWifi = false;
			syncNasPref.mSyncWifi = false;

			DefinePreferenceAccessor.outputPrefFile(WebAccessApplication.getSyncStorage().getXMLPath(), syncNasPref);

			WebAccessApplication.getSyncStorage().setBackupWifi(false);
			WebAccessApplication.getSyncStorage().setSyncWifi(false);

			StorageCommonPreferenceAccessor.StorageCommonPreference backupNasPref = StorageCommonPreferenceAccessor.loadPrefFile(this, WebAccessApplication.getBackupStorage().getXMLPath(), WebAccessApplication.getBackupStorage().getStorageType());

			backupNasPref.mBackupWifi = false;
			backupNasPref.mSyncWifi = false;

			DefinePreferenceAccessor.outputPrefFile(WebAccessApplication.getBackupStorage().getXMLPath(), backupNasPref);

			WebAccessApplication.getBackupStorage().setBackupWifi(false);
			WebAccessApplication.getBackupStorage().setSyncWifi(false);
		}




		// The main settings file is written after any storage files, and then the screen closes.
		PreferenceSBAccessor.outputPrefFile(AppPreferenceAccessor.getPrefFilePathWeb(this), pref);
		finish();

	}

	/**
	 * Preferenceファイルを GUI上に展開する
	 */
	private void loadPreferenceFile(){
		SmaphoBackupPreference pref = AppPreferenceAccessor.loadPrefFileWeb(AppPreferenceAccessor.getPrefFilePathWeb(this), this);

		// A negative stored background skips the restore, leaving the value chosen in onCreate.
		if(pref.mBackground >= 0){
			mBackground = mBackgroundPreference.findIndexOfValue(String.valueOf(pref.mBackground));
			mBackgroundPreference.setValueIndex(mBackground);
		}

		mOpenDialogShowPreference.setChecked(pref.mOpenDialogShow);

		mMobileRunPreference.setChecked(pref.mMobileRun);

		// The stored network number is used directly as an index, so it must lie within the list's
		// entries.
		listNetwork.setValueIndex(pref.mNetwork);

		listFilesize.setValue(String.valueOf(pref.mFileSize));

		checkboxRoming.setChecked(pref.mRoming);

		checkboxBattery.setChecked(pref.mPowerConnectOnly);

		essId.setSummary(pref.mEssid);
	}

	/**
	 * Activity生成処理。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreate");
		setTheme(R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);
		// The widgets persist into a separate shared-preferences store named
		// "preference_temp.xml". The real settings file changes only through finishConfirm.
		getPreferenceManager().setSharedPreferencesName("preference_temp.xml");
		addPreferencesFromResource(R.xml.app_pref);

		mBackgroundPreference = (ListPreference)findPreference("Background");
		mBackgroundPreference.setOnPreferenceChangeListener(new OnListPreferenceChangeListener());
		// On first use the list has no value, so index 0 is selected; otherwise the later index
		// lookups for the summary and for saving would find nothing.
		if(mBackgroundPreference.getValue() == null){
			mBackgroundPreference.setValueIndex(0);
		}

		mOpenDialogShowPreference = (CheckBoxPreference)findPreference("OpenDialogShow");

		mMobileRunPreference = (CheckBoxPreference) findPreference("MobileRun");

		listNetwork = (ListPreference) findPreference("list_network");

		essId = (Preference) findPreference("pref_essid");

		listFilesize = (ListPreference) findPreference("list_filesize");

		checkboxRoming = (CheckBoxPreference) findPreference("checkbox_roming");

		checkboxBattery = (CheckBoxPreference) findPreference("checkbox_battery");

		// GUIにPreferenceファイルを展開
		loadPreferenceFile();

		// Listeners are attached after the stored values are loaded. Summaries are set last
		// because they read the loaded values.
		setListener();

		setSummarys();
	}

	//**********************************************************
	// リスナーのセット
	//**********************************************************
	private void setListener(){

		/**
		 * ネットワークListのlistener
		 */
		listNetwork.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// The handler stores the value itself and returns false, so the framework does not
				// apply the change a second time. The summary then shows the new entry.
				listNetwork.setValue(newValue.toString());
				listNetwork.setSummary(listNetwork.getEntry());

				isChanged  = true;
				return false;
			}
		});

		/**
		 * F.Sリストのlistener
		 */
		listFilesize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				listFilesize.setValue(newValue.toString());
				listFilesize.setSummary(listFilesize.getEntry());
				isChanged  = true;
				return false;
			}
		});

		// チェックリスナー
		checkboxRoming.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Turning roaming on shows a warning dialog; turning it off does not.
				checkboxRoming.setChecked(Boolean.valueOf(newValue.toString()).booleanValue());

				if(checkboxRoming.isChecked() == true){
					DialogUtil.okDialog(SmapoAppPreferenceActivity.this, getString(R.string.setting_network_roaming_alert));
				}

				isChanged  = true;
				return false;
			}
		});

		checkboxBattery.setOnPreferenceChangeListener(new SetCheckboxChanged());

		mOpenDialogShowPreference.setOnPreferenceChangeListener(new SetCheckboxChanged());

		mMobileRunPreference.setOnPreferenceChangeListener(new SetCheckboxChanged());

		((Preference)findPreference("copyright")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmapoAppPreferenceActivity.this);
				alertDialogBuilder.setPositiveButton(SmapoAppPreferenceActivity.this.getString(R.string.ok), null);
				alertDialogBuilder.setCancelable(false);
				AlertDialog simpleErrorDialog = alertDialogBuilder.create();

				simpleErrorDialog.setTitle(SmapoAppPreferenceActivity.this.getString(R.string.setting_copyright));
				simpleErrorDialog.setMessage(SmapoAppPreferenceActivity.this.getString(R.string.copyright));
				simpleErrorDialog.show();

				return false;
			}
		});

		essId.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			// The ESSID read at click time is kept here, so the OK button stores the same ID the
			// message showed.
			String id;
			public boolean onPreferenceClick(Preference preference) {
				id = MobileUtil.getEssId(SmapoAppPreferenceActivity.this);

				// An empty ID is treated as no Wi-Fi connection: a warning is shown and the
				// summary stays unchanged.
				if(id.equals("") == true){
					DialogUtil.okDialog(SmapoAppPreferenceActivity.this, getString(R.string.warn_wifi_connected));
				}
				else{
					AlertDialog.Builder dialog1 = new AlertDialog.Builder(SmapoAppPreferenceActivity.this);
					dialog1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// Confirming only updates the summary; the ESSID is written to the
							// file later by finishConfirm.
							essId.setSummary(id);
							isChanged = true;
						}
					});
					dialog1.setNegativeButton(getString(R.string.cancel), null);
					dialog1.setCancelable(false);
					dialog1.setTitle(getString(R.string.setting_essid));
					dialog1.setMessage(String.format(getString(R.string.setting_essid_msg), id));
					dialog1.create().show();
				}
				return false;
			}
		});

		((Preference)findPreference("help")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Uri uri = Uri.parse(getString(R.string.help_url));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try{
					// Checks whether the stock browser activity exists and, if so, targets it
					// directly. On NameNotFoundException the intent stays implicit, and the system
					// picks a viewer for the help URL.
					PackageManager mManager = getPackageManager();
					ComponentName aComp = new ComponentName( "com.android.browser", "com.android.browser.BrowserActivity" );
					@SuppressWarnings("unused")
					ActivityInfo aInfo = mManager.getActivityInfo( aComp, 0 );

					i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				}catch (PackageManager.NameNotFoundException e) {
					Log.d(TAG, "class Not exists.");
				}
				startActivity(i);

				return false;
			}
		});


		Preference version = findPreference("version");
		version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmapoAppPreferenceActivity.this);
				alertDialogBuilder.setPositiveButton(SmapoAppPreferenceActivity.this.getString(R.string.ok), null);
				alertDialogBuilder.setCancelable(false);
				AlertDialog simpleErrorDialog = alertDialogBuilder.create();

				simpleErrorDialog.setTitle(SmapoAppPreferenceActivity.this.getString(R.string.setting_version));
				simpleErrorDialog.setMessage(SmapoAppPreferenceActivity.this.getString(R.string.app_version));
				simpleErrorDialog.show();

				return false;
			}
		});

		((ButtonPreference)findPreference("ok")).setOnClickListener(new View.OnClickListener() {
			// Applies the same running-process guard as the exit dialog. It does not check
			// isChanged, so it saves even when nothing was edited.
			public void onClick(View v) {
				if(WebAccessApplication.isRun() == true){
					DialogUtil.okDialog(SmapoAppPreferenceActivity.this, getString(R.string.process_auto_lock_change));
				}
				else{
					finishConfirm();
				}
			}
		});
	}

	/**
	 * SUMMARYをセットする。
	 */
	public void setSummarys(){
		// The background summary comes from R.array.background_list at the index of the current
		// value. That array is read in parallel with R.array.background, which finishConfirm uses
		// when saving.
		mBackgroundPreference.setSummary(getResources().getStringArray(R.array.background_list)[mBackgroundPreference.findIndexOfValue(mBackgroundPreference.getValue())]);

		listNetwork.setSummary(listNetwork.getEntry());

		listFilesize.setSummary(listFilesize.getEntry());
	}

	/**
	 * ListPreferenceの値変更時のリスナー。
	 */
	private class OnListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
		/**
		 * Attached only to the background list. The summary is set from the entry matching the new
		 * value, and returning true lets the framework store the value.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ListPreference listpref = (ListPreference) preference;
			int listId = listpref.findIndexOfValue((String)newValue);
			CharSequence[] entries = listpref.getEntries();
			preference.setSummary(entries[listId]);
			isChanged = true;
			return true;
		}
	}

	public class SetCheckboxChanged implements Preference.OnPreferenceChangeListener {
		/**
		 * Shared by the battery, open-dialog and mobile-run checkboxes. The handler sets the
		 * checkbox and returns true, so the framework also applies the new state.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			isChanged  = true;
			((CheckBoxPreference)preference).setChecked(Boolean.valueOf(newValue.toString()).booleanValue());
			return true;
		}
	}
}
