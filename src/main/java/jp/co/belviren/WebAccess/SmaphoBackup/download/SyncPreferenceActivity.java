/*
 * Shows and edits the backup settings of the application's current backup storage as a preference
 * screen, then validates them and writes them back to that storage. onCreate logs in and
 * loadBackupPreference inflates the controls, copies the stored values into them and attaches
 * listeners. Each listener applies the value itself and sets isChanged. backupChanged checks the
 * selected folder and the content checkboxes. When the folder path has changed, a background task
 * checks connectivity and the exclusive-control flag file before updateExcFlag moves that file.
 * Only then does registPref copy the controls into storage and okFinish persist it.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.ExclusiveControlFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.FolderSelectExclusiveContorolFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.LoginManager;
import jp.co.belviren.WebAccess.SmaphoBackup.preference.ButtonPreference;
import jp.co.belviren.WebAccess.SmaphoBackup.task.NasProtocolTask;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.FolderSelectActivity;
import jp.co.belviren.WebAccess.SmaphoBackup.util.DialogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class SyncPreferenceActivity extends PreferenceActivity{

    /** ログ用タグ */
    private static final String TAG = "SyncPreferenceActivity";
    /** 処理結末フラグ */
    private static final int isOK = 0;
    /**
     * Both background tasks return one of these codes from doInBackground and compare it in
     * onPostExecute. isEXC means the exclusive-control check on the newly chosen folder did not
     * pass, which leads to the registExcFlag confirmation rather than to an error message.
     */
    private static final int isEXC = 1;
    private static final int isNetworkERROR = -2;
    private static final int isERROR = -1;
    /** リスト項目:バックアップフォルダ選択*/
    private Preference mBackupPreference;
    /** リスト項目:バックアップフォルダのId*/
    private String mBackupFolderId= "";
    /**
     * Together with mBackupFolderId, these ids identify the chosen backup folder. They are loaded
     * from storage, replaced by onActivityResult after a folder pick, saved by registPref and used
     * for the new folder's flag file in updateExcFlag.
     */
    private String mBackupDeviceId= "";
    private String mBackupServiceId= "";
    /** リスト項目:指定時間毎にバックアップする*/
    private CheckBoxPreference mBackupAutoCheckBoxPreference;
    /** リスト項目:バックアップ間隔*/
    private ListPreference mBackupIntervalListPreference;
    /** リスト項目:ネットワーク種別*/
    private ListPreference mBackupNetworkListPreference;
    /** リスト項目:かんたんアクセスポイント設定 */
    private CheckBoxPreference mBackupWifiCheckBoxPreference;
    private ListPreference mBackupWifiTimeListPreference;
    /**
     * The summary of this item holds the recorded access point ESSID. The Wi-Fi checkbox listener
     * reads an empty summary as "no ESSID recorded yet", and registPref saves the summary text as
     * the backup ESSID.
     */
    private Preference mBackupEssidPreference;
    /** リスト項目:写真*/
	private CheckBoxPreference mBackupPhotoCheckBoxPreference;
    /** リスト項目:撮影したとき自動でバックアップ*/
	private CheckBoxPreference mBackupPhotoAutoCheckBoxPreference;
    /** リスト項目:動画*/
	private CheckBoxPreference mBackupMovieCheckBoxPreference;
    /** リスト項目:音楽*/
	private CheckBoxPreference mBackupMusicCheckBoxPreference;
    /** リスト項目:その他*/
	private CheckBoxPreference mBackupOtherCheckBoxPreference;
    /** リスト項目:バックアップ上限ファイルサイズ */
    private ListPreference mBackupFileSizeListPreference;
    /** リスト項目：パケット通信の利用を抑える（外部ネットワーク利用時）*/
    private CheckBoxPreference mBackupRomingCheckBoxPreference;
    /** リスト項目：充電中のみ */
    private CheckBoxPreference mBackupBatteryCheckBoxPreference;
    private CheckBoxPreference mBackupMobileRunCheckBoxPreference;
	private Preference mSyncPreference;
	/** リスト項目:同期設定 同期方法 */
	private ListPreference mSyncDirectionListPreference;
	/** リスト項目:同期設定 同期間隔 */
	private ListPreference mSyncIntervalListPreference;
	private CheckBoxPreference mSyncAutoCheckBoxPreference;
    /** リスト項目:同期設定 かんたんアクセスポイント */
    private CheckBoxPreference mSyncWifiCheckBoxPreference;
    private ListPreference mSyncWifiTimeListPreference;
    private Preference mSyncEssidPreference;
    /** リスト項目:同期実行 */
    private CheckBoxPreference mSyncRunCheckBoxPreference;
    private ListPreference mSyncNetworkListPreference;
    private ListPreference mSyncFileSizeListPreference;
    private CheckBoxPreference mSyncRomingCheckBoxPreference;
    /** リスト項目：充電中のみ */
    private CheckBoxPreference mSyncBatteryCheckBoxPreference;
	/** 変更されたことがあるフラグ */
	private boolean isChanged = false;
	/** ストレージ */
	private StorageCommon mStorage;
	/** プロトコル */
	private Protocol mProtocol;
	/**
	 * Logged in during onCreate. It is logged out only on the two save paths, right before finish.
	 */
	private LoginManager mLoginManager;

	@SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		intent.getExtras();
		// The extras read above are not used. All loading and saving goes through the backup
		// storage the application holds when the screen is created.
		mStorage = WebAccessApplication.getBackupStorage();

		// プロトコル生成
		mProtocol = new StorageAccessProtocolFactory()
				.createProtocol(mStorage.getStorageType(), mStorage);
		// ログイン管理生成とログイン
		mLoginManager = new LoginManager(this, mStorage, mProtocol);
		// If login fails, the preference XML is never inflated, so the screen has no items and
		// every preference field stays unset.
		if (!mLoginManager.login()) {
			LogUtil.w(TAG, "BackupPreferenceActivity:ログイン失敗");
		} else {
			loadBackupPreference(mStorage);
		}
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving with unsaved edits asks first: OK runs the normal save path, Cancel just closes
		// the dialog, and the neutral button discards the edits by finishing.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && isChanged) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.setting_edit_msg));
			dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				// OK ボタンをクリックしたときの動作
				public void onClick(DialogInterface dialog, int which) {
					backupChanged();
				}
			});
			dialog.setNegativeButton(getString(R.string.cancel), null);
			dialog.setNeutralButton(getString(R.string.cancel_edit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			dialog.setCancelable(false);
			AlertDialog alert = dialog.create();
			alert.show();
			// The event is not passed to super.onKeyDown, so the activity stays open until one of
			// the dialog buttons decides what happens.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 *
	 * バックアップ設定読み込み
	 *
	 * @param storage
	 */
	private void loadBackupPreference(StorageCommon storage) {
		// The XML must be inflated before any findPreference lookup below. Each key string must
		// match a key in pref_backup, or the cast field is left null.
		addPreferencesFromResource(R.xml.pref_backup);

		mBackupPhotoCheckBoxPreference = (CheckBoxPreference) findPreference(
				"checkbox_backup_photo");
		mBackupPhotoAutoCheckBoxPreference = (CheckBoxPreference) findPreference(
				"checkbox_backup_photo_auto");
		mBackupMovieCheckBoxPreference = (CheckBoxPreference) findPreference(
				"checkbox_backup_movie");
		mBackupMusicCheckBoxPreference = (CheckBoxPreference) findPreference(
						"checkbox_backup_music");
		mBackupOtherCheckBoxPreference = (CheckBoxPreference) findPreference(
				"checkbox_backup_other");
		mBackupAutoCheckBoxPreference = (CheckBoxPreference) findPreference("checkbox_backup_auto");

		mBackupIntervalListPreference = (ListPreference) findPreference("list_backup_interval");

		mBackupWifiCheckBoxPreference =
				(CheckBoxPreference) findPreference("checkbox_backup_wifi");
		mBackupWifiTimeListPreference =
				(ListPreference) findPreference("list_backup_wifi_time");

		mBackupPreference = (Preference) findPreference("backup");
		/** リスト項目:ネットワーク種別 */
		mBackupNetworkListPreference = (ListPreference) findPreference("list_network");
		/** リスト項目:かんたんアクセスポイント設定 */
		mBackupEssidPreference = (Preference) findPreference("pref_essid");
		/** リスト項目:バックアップファイルサイズ制限 */
		mBackupFileSizeListPreference = (ListPreference) findPreference("list_filesize");
		/** リスト項目：パケット通信の利用を抑える（外部ネットワーク利用時）*/
		mBackupRomingCheckBoxPreference = (CheckBoxPreference) findPreference("checkbox_roming");
		/** リスト項目：充電中のみ */
		mBackupBatteryCheckBoxPreference = (CheckBoxPreference) findPreference("checkbox_battery");
		mBackupMobileRunCheckBoxPreference =
				(CheckBoxPreference) findPreference("MobileRun");
		// The ids are kept as strings because onActivityResult receives them as string extras and
		// the storage setters in registPref take these string fields.
		mBackupFolderId = String.valueOf(storage.getBackupFolderFileId());
		mBackupDeviceId = String.valueOf(storage.getBackupFolderDeviceId());
		mBackupServiceId = String.valueOf(storage.getBackupFolderServiceId());

		mBackupPhotoCheckBoxPreference.setChecked(storage.isBackupPhoto());
		mBackupPhotoAutoCheckBoxPreference.setChecked(storage.isBackupPhotoAuto());
		mBackupMovieCheckBoxPreference.setChecked(storage.isBackupMovie());
		mBackupMusicCheckBoxPreference.setChecked(storage.isBackupMusic());
		mBackupOtherCheckBoxPreference.setChecked(storage.isBackupOther());

		mBackupAutoCheckBoxPreference.setChecked(storage.isBackupAuto());
		// The stored interval becomes the selected value only if its string form equals one of the
		// list's entry values. Otherwise getEntry returns null and the summary set below is blank.
		mBackupIntervalListPreference.setValue(String.valueOf(storage.getBackupInterval()));

		mBackupWifiCheckBoxPreference.setChecked(storage.isBackupWifi());
		mBackupWifiCheckBoxPreference.setSummary(storage.getBackupEssid());
		mBackupWifiTimeListPreference.setValue(String.valueOf(storage.getBackupWifiTime()));

		// Here the stored number is used as an entry index, while registPref stores
		// Integer.valueOf of the selected value string. The two agree only while each entry value
		// equals its position. For example, stored 2 selects the third entry, whose value must be
		// "2". The same rule holds for the file size list.
		mBackupNetworkListPreference.setValueIndex(storage.getBackupNetwork());
		mBackupEssidPreference.setSummary(storage.getBackupEssid());
		mBackupFileSizeListPreference.setValueIndex(storage.getBackupFileSize());
		mBackupRomingCheckBoxPreference.setChecked(storage.getBackupRoming());
		mBackupBatteryCheckBoxPreference.setChecked(storage.getBackupPowerConnectOnly());
		mBackupMobileRunCheckBoxPreference.setChecked(storage.getBackupMobileRun());

		// The summaries are set after setValue so that getEntry returns the label of the value
		// just loaded.
		mBackupIntervalListPreference.setSummary(mBackupIntervalListPreference.getEntry());
		mBackupWifiTimeListPreference.setSummary(mBackupWifiTimeListPreference.getEntry());

		// An empty stored folder path is shown as the backup_folder_input prompt. That exact text
		// is what backupChanged and refleshBackupEnabled compare against to mean "no folder
		// chosen".
		mBackupPreference.setSummary(storage.getBackup());
		if (mBackupPreference.getSummary().toString().length() == 0) {
			mBackupPreference.setSummary(getString(R.string.backup_folder_input));
		}

		// This must come after every control has been loaded, because the enabled states it sets
		// depend on the checked states and the folder summary.
		refleshBackupEnabled();

		this.mBackupIntervalListPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The listener applies the value and the summary itself and returns false,
						// so the framework does not apply the same change a second time.
						mBackupIntervalListPreference.setValue(
								newValue.toString());
						mBackupIntervalListPreference.setSummary(
								mBackupIntervalListPreference.getEntry());
						isChanged = true;
						return false;
					}
		});

		this.mBackupWifiTimeListPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						mBackupWifiTimeListPreference.setValue(
								newValue.toString());
						mBackupWifiTimeListPreference.setSummary(
								mBackupWifiTimeListPreference.getEntry());
						isChanged = true;
						return false;
					}
		});

		mBackupPhotoCheckBoxPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Unchecking photo also disables and unchecks auto-photo, so auto-photo
						// can only stay on while photo is on. Checking photo warns that large
						// amounts of data may be transferred.
						mBackupPhotoCheckBoxPreference.setChecked(Boolean.valueOf(
								newValue.toString()));
						if (mBackupPhotoCheckBoxPreference.isChecked()) {
							mBackupPhotoAutoCheckBoxPreference.setEnabled(true);
							DialogUtil.okDialog(SyncPreferenceActivity.this,
									getString(R.string.setting_backup_lots_data));
						} else {
							mBackupPhotoAutoCheckBoxPreference.setEnabled(false);
							mBackupPhotoAutoCheckBoxPreference.setChecked(false);
						}
						isChanged = true;
						return false;
					}
		});

		mBackupPhotoAutoCheckBoxPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(
							final Preference preference, final Object newValue) {
						mBackupPhotoAutoCheckBoxPreference
								.setChecked(Boolean.valueOf(newValue.toString()));
						if (mBackupPhotoAutoCheckBoxPreference.isChecked()) {
							DialogUtil.okDialog(SyncPreferenceActivity.this,
									getString(R.string.setting_backup_shotting_alert));
						}
						isChanged = true;
						return false;
					}
		});

		// Movie and music share one listener class, which shows the large-data warning whenever
		// the box is checked.
		this.mBackupMovieCheckBoxPreference
				.setOnPreferenceChangeListener(new SetCheckboxChanged());
		this.mBackupMusicCheckBoxPreference
				.setOnPreferenceChangeListener(new SetCheckboxChanged());

		// Unlike most listeners here, this one returns true, so the framework also applies the new
		// checked state after this explicit setChecked.
		this.mBackupOtherCheckBoxPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						isChanged = true;
						((CheckBoxPreference) preference).setChecked(Boolean.valueOf(
								newValue.toString()));
						return true;
					}
		});

		mBackupAutoCheckBoxPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						mBackupAutoCheckBoxPreference.setChecked(Boolean.valueOf(
								newValue.toString()));
						// The interval list is usable only while scheduled backup is on. Its value
						// is kept, and registPref still saves it when disabled.
						if (mBackupAutoCheckBoxPreference.isChecked()) {
							mBackupIntervalListPreference.setEnabled(true);
						} else {
							mBackupIntervalListPreference.setEnabled(false);
						}
						isChanged = true;
						return false;
					}
		});

		mBackupWifiCheckBoxPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {
						boolean isChecked = Boolean.valueOf(newValue.toString());
						// Unchecking, or checking once an ESSID is already recorded, applies at
						// once. Checking with no recorded ESSID goes through the confirmation
						// below instead, and the box stays unchecked unless OK is pressed.
						if (!mBackupEssidPreference.getSummary().toString().equals("") || !isChecked) {
							mBackupWifiCheckBoxPreference.setChecked(isChecked);
							if (mBackupWifiCheckBoxPreference.isChecked()) {
								mBackupWifiTimeListPreference.setEnabled(true);
							} else {
								mBackupWifiTimeListPreference.setEnabled(false);
							}
							isChanged = true;
						} else {
							// With no current Wi-Fi ESSID, only a warning is shown and nothing
							// changes.
							final String essid = MobileUtil.getEssId(SyncPreferenceActivity.this);
							if (essid.equals("")) {
								DialogUtil.okDialog(SyncPreferenceActivity.this,
										getString(R.string.warn_wifi_connected));
							} else {
								AlertDialog.Builder dialog = new AlertDialog.Builder(SyncPreferenceActivity.this);
								dialog.setPositiveButton(SyncPreferenceActivity.this.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The confirmed ESSID goes into mBackupEssidPreference,
											// whose summary is what registPref saves, and is also
											// shown in the checkbox summary.
											mBackupEssidPreference.setSummary(essid);
											mBackupWifiCheckBoxPreference.setSummary(essid);
											mBackupWifiCheckBoxPreference.setChecked(isChecked);
											if (mBackupWifiCheckBoxPreference.isChecked()) {
												mBackupWifiTimeListPreference.setEnabled(true);
											} else {
												mBackupWifiTimeListPreference.setEnabled(false);
											}
											isChanged = true;
										}
									});
								dialog.setNegativeButton(SyncPreferenceActivity.this.getString(R.string.cancel), null);
								dialog.setCancelable(false);
								dialog.setTitle(SyncPreferenceActivity.this.getString(R.string.setting_essid));
								dialog.setMessage(String.format(
										SyncPreferenceActivity.this.getString(R.string.setting_essid_msg), essid));
								AlertDialog alert = dialog.create();
								alert.show();
							}
						}
						return false;
					}
		});

		/** バックアップ対象 */
		this.mBackupPreference
			.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
				    Intent intent = new Intent(SyncPreferenceActivity.this,
				    		FolderSelectActivity.class);
					// The folder picker opens at the top level in setting/backup mode on the
					// application's backup storage. Its result comes back through
					// onActivityResult.
					intent.putExtra("nas", WebAccessApplication.getBackupStorage());
					intent.putExtra("isNas", true);
					intent.putExtra("isTop", true);
					intent.putExtra("isSetting", true);
					intent.putExtra("isBackup", true);
					// Request code 1 matches the only case that onActivityResult handles.
					startActivityForResult(intent, 1);
					return false;
				}
			});
		/** ネットワーク種別 */
		this.mBackupNetworkListPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						preference.getSummary().toString();
						((ListPreference) preference).setValue(newValue.toString());
						// The alert is chosen by comparing the displayed entry label with the two
						// string resources, not by comparing the stored value. Changing network
						// type does not rerun refleshBackupEnabled, so the value-0 rule there
						// takes effect only after a folder pick or the next load.
						mBackupNetworkListPreference.setSummary(mBackupNetworkListPreference.getEntry());
						String inputMsg = mBackupNetworkListPreference.getEntry().toString();
						if (inputMsg.equals(getString(R.string.setting_network_type_3g)) ||
								inputMsg.equals(getString(R.string.setting_network_type_3gwifi))){
							DialogUtil.okDialog(SyncPreferenceActivity.this,
									getString(R.string.setting_network_3g_alert));
						}
						isChanged = true;
						return false;
					}
		});

		/** かんたんアクセスポイント */
		this.mBackupEssidPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					// The ESSID is kept in a field of the listener so that the inner dialog
					// callback can read the value that was shown in the message.
					String id;
							public boolean onPreferenceClick(final Preference preference) {
								id = MobileUtil.getEssId(SyncPreferenceActivity.this);
								if (id.equals("")) {
									DialogUtil.okDialog(SyncPreferenceActivity.this,
											getString(R.string.warn_wifi_connected));
								} else {
									AlertDialog.Builder dialog =
											new AlertDialog.Builder(SyncPreferenceActivity.this);
									dialog.setPositiveButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// Only the ESSID item's summary is updated here. The
													// Wi-Fi checkbox summary keeps its earlier text
													// until the checkbox path records an ESSID.
													mBackupEssidPreference.setSummary(id);
													isChanged = true;
												}
									});
									dialog.setNegativeButton(getString(R.string.cancel), null);
									dialog.setCancelable(false);
									dialog.setTitle(getString(R.string.setting_essid));
									dialog.setMessage(String.format(getString(R.string.setting_essid_msg), id));
									AlertDialog alert = dialog.create();
									alert.show();
								}
								return false;
							}
		});
		// The summary is made non-null so that the Wi-Fi checkbox listener can call toString and
		// equals on it.
		if (mBackupEssidPreference.getSummary() == null) {
			mBackupEssidPreference.setSummary("");
		}

		this.mBackupFileSizeListPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						preference.getSummary().toString();
						((ListPreference) preference).setValue(
								newValue.toString());
						mBackupFileSizeListPreference
								.setSummary(
								mBackupFileSizeListPreference
										.getEntry());
						isChanged = true;
						return false;
					}
		});

		this.mBackupRomingCheckBoxPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Turning this on shows a roaming alert. Turning it off just applies the
						// change.
						mBackupRomingCheckBoxPreference.setChecked(Boolean.valueOf(
								newValue.toString()));
						if (mBackupRomingCheckBoxPreference.isChecked()) {
							DialogUtil.okDialog(SyncPreferenceActivity.this,
									getString(R.string.setting_network_roaming_alert));
						}
						isChanged = true;
						return false;
					}
		});

		mBackupBatteryCheckBoxPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						preference.getSummary().toString();
						((CheckBoxPreference) preference).setChecked(Boolean.valueOf(newValue.toString()));
						isChanged = true;
						return false;
					}
		});

		mBackupMobileRunCheckBoxPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						preference.getSummary().toString();
						((CheckBoxPreference) preference).setChecked(Boolean.valueOf(newValue.toString()));
						isChanged = true;
						return false;
					}
		});

		// The in-list OK button takes the same path as OK in the back-key dialog.
		ButtonPreference okButtonPreference = (ButtonPreference) findPreference("ok");
		okButtonPreference.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						backupChanged();
					}
		});
	}

	/**
	 * Checks and saves the settings. A folder summary still equal to the prompt is refused.
	 * Otherwise the save goes ahead when neither scheduled nor Wi-Fi backup is checked, or when
	 * any of photo, music, movie or other is checked. For example, scheduled on with all four
	 * content boxes off gives the backup_auto_not_setting message instead.
	 */
	private void backupChanged() {
			//設定OK処理
			if (mBackupPreference.getSummary().toString().equals(
					getString(R.string.backup_folder_input))) {
				DialogUtil.okDialog(SyncPreferenceActivity.this,
						getString(R.string.backup_folder_input));
			} else if (!(mBackupAutoCheckBoxPreference.isChecked() ||
					mBackupWifiCheckBoxPreference.isChecked()) ||
					mBackupPhotoCheckBoxPreference.isChecked() ||
					mBackupMusicCheckBoxPreference.isChecked() ||
					mBackupMovieCheckBoxPreference.isChecked() ||
					mBackupOtherCheckBoxPreference.isChecked()) {
				// While the application reports a run in progress, the settings are not saved and
				// only a message is shown.
				if (WebAccessApplication.isRun()) {
					DialogUtil.okDialog(SyncPreferenceActivity.this,
							getString(R.string.process_auto_lock_change));
				} else {
					// Network and file work runs in the task's background step. The results are
					// handled in onPostExecute, which saves and finishes only for isOK.
					new NasProtocolTask<Void>(this, false) {
						@Override
						protected Integer doInBackground(Void... params) {
							int ret = isOK;
							// The checks run only when the folder path text differs from the saved
							// path. When it is unchanged, the result stays isOK with no network
							// access.
							if (!mBackupPreference.getSummary().toString()
									.equals(mStorage.getBackup())) {
								// The order is connectivity first, then the exclusive-control
								// check on the new folder, then moving the flag file. The first
								// failure decides the code, and later steps do not run.
								if (!MobileUtil.isConnected(SyncPreferenceActivity.this)) {
									ret = isNetworkERROR;
								} else if (!FolderSelectExclusiveContorolFacade
										.checkExclusiveControlfileCheck(SyncPreferenceActivity.this,
												WebAccessApplication.getBackupStorage(),
												mBackupPreference.getSummary().toString(),
												mBackupFolderId,
												mStorage.getBackupExcFlagName(),
												mBackupDeviceId,
												mBackupServiceId)) {
									ret = isEXC;
								} else if (!updateExcFlag()) {
									ret = isERROR;
								}
							}
							return ret;
						}

						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							if (result == isERROR) {
								DialogUtil.okDialog(SyncPreferenceActivity.this,
										getString(R.string.nas_regist_error));
							} else if (result == isNetworkERROR) {
								DialogUtil.okDialog(SyncPreferenceActivity.this,
										getString(R.string.network_error));
							} else if (result == isEXC) {
								// A failed exclusive-control check is not final: the user is asked
								// to confirm, and registExcFlag can still save.
								registExcFlag();
							} else if (result == isOK) {
								// registPref runs after updateExcFlag, because updateExcFlag reads
								// the old folder from the application's backup storage, which this
								// save and reload replace.
								registPref(mStorage);
								// ログアウト
								mLoginManager.logout();
								finish();
							}
						}
					}.execute((Void) null);
				}
			} else {
				DialogUtil.okDialog(SyncPreferenceActivity.this,
						getString(R.string.backup_auto_not_setting));
			}
	}

	/**
	 * Asks whether to go ahead after the exclusive-control check on the new folder did not pass.
	 * OK moves the flag file without repeating that check and then saves. Cancel saves nothing and
	 * leaves the screen open with its edits.
	 */
	private void registExcFlag(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(
    			getString(R.string.nas_regist_exc_backup_flag))
    			.setCancelable(false)
    			.setPositiveButton(getString(R.string.ok), new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new NasProtocolTask<Void>(SyncPreferenceActivity.this, false) {
							@Override
							protected Integer doInBackground(Void... params) {
								int ret = isOK;
								// This path checks only connectivity before moving the flag file.
								if (!MobileUtil.isConnected(SyncPreferenceActivity.this)) {
									ret = isNetworkERROR;
								} else if (!updateExcFlag()) {
									ret = isERROR;
								}
								return ret;
							}

							@Override
							protected void onPostExecute(Integer result) {
								super.onPostExecute(result);
								if (result == isERROR) {
									DialogUtil.okDialog(SyncPreferenceActivity.this,
											getString(R.string.nas_regist_error));
								} else if (result == isNetworkERROR) {
									DialogUtil.okDialog(SyncPreferenceActivity.this,
											getString(R.string.network_error));
								} else {
									// Any result other than the two error codes saves, logs out
									// and finishes.
									registPref(mStorage);
									// ログアウト
									mLoginManager.logout();
									finish();
								}
							}
						}.execute((Void) null);
				    }
    			}).setNegativeButton(getString(R.string.cancel),null);
    	AlertDialog dialog = builder.create();
    	dialog.show();
	}

	/**
	 * Copies every control into the storage object and then persists it through okFinish. Each
	 * list must hold a numeric value string, because Integer.valueOf parses it directly.
	 */
	private void registPref(StorageCommon storage){
		storage.setBackupPhoto(mBackupPhotoCheckBoxPreference.isChecked());
		storage.setBackupPhotoAuto(mBackupPhotoAutoCheckBoxPreference.isChecked());
		storage.setBackupMovie(mBackupMovieCheckBoxPreference.isChecked());
		storage.setBackupMusic(mBackupMusicCheckBoxPreference.isChecked());
		storage.setBackupOther(mBackupOtherCheckBoxPreference.isChecked());

		storage.setBackupAuto(mBackupAutoCheckBoxPreference.isChecked());
		storage.setBackupInterval(Integer.valueOf(mBackupIntervalListPreference.getValue()));

		storage.setBackupWifi(mBackupWifiCheckBoxPreference.isChecked());
		storage.setBackupWifiTime(Integer.valueOf(mBackupWifiTimeListPreference.getValue()));

		// The folder path is taken from the summary text, so a folder that was never chosen would
		// be saved as the prompt text. backupChanged refuses that case before reaching here.
		storage.setBackup(mBackupPreference.getSummary().toString());
		storage.setBackupFolderFileId(mBackupFolderId);
		storage.setBackupFolderServiceId(mBackupServiceId);
		storage.setBackupFolderDeviceId(mBackupDeviceId);
		storage.setBackupNetwork(
				Integer.valueOf(mBackupNetworkListPreference.getValue()));
		storage.setBackupEssid(mBackupEssidPreference.getSummary().toString());
		storage.setBackupFileSize(
				Integer.valueOf(mBackupFileSizeListPreference.getValue()));
		storage.setBackupRoming(mBackupRomingCheckBoxPreference.isChecked());
		storage.setBackupPowerConnectOnly(mBackupBatteryCheckBoxPreference.isChecked());
		storage.setBackupMobileRun(mBackupMobileRunCheckBoxPreference.isChecked());
		okFinish(storage);
	}

    /**
     * バックアップ設定項目の活性状態を更新
     */
    private void refleshBackupEnabled() {
	// Everything is enabled first, and the rules below only disable. Because of this order, the
	// folder check at the end overrides every earlier rule.
	mBackupPhotoCheckBoxPreference.setEnabled(true);
	mBackupPhotoAutoCheckBoxPreference.setEnabled(true);
	mBackupMovieCheckBoxPreference.setEnabled(true);
	mBackupMusicCheckBoxPreference.setEnabled(true);
	mBackupOtherCheckBoxPreference.setEnabled(true);
	mBackupAutoCheckBoxPreference.setEnabled(true);
	mBackupIntervalListPreference.setEnabled(true);
	mBackupWifiCheckBoxPreference.setEnabled(true);
	mBackupWifiTimeListPreference.setEnabled(true);
	mBackupNetworkListPreference.setEnabled(true);
	mBackupEssidPreference.setEnabled(true);
	mBackupFileSizeListPreference.setEnabled(true);
	mBackupRomingCheckBoxPreference.setEnabled(true);
	mBackupBatteryCheckBoxPreference.setEnabled(true);
	mBackupMobileRunCheckBoxPreference.setEnabled(true);

	// This keeps the rule that auto-photo is on only while photo is on, including for values
	// loaded from storage.
	if (mBackupPhotoCheckBoxPreference.isChecked()) {
		mBackupPhotoAutoCheckBoxPreference.setEnabled(true);
	} else {
		mBackupPhotoAutoCheckBoxPreference.setEnabled(false);
		mBackupPhotoAutoCheckBoxPreference.setChecked(false);
	}

	if (mBackupAutoCheckBoxPreference.isChecked()) {
		mBackupIntervalListPreference.setEnabled(true);
	} else {
		mBackupIntervalListPreference.setEnabled(false);
	}

	if (mBackupWifiCheckBoxPreference.isChecked()) {
		mBackupWifiTimeListPreference.setEnabled(true);
	} else {
		mBackupWifiTimeListPreference.setEnabled(false);
	}

	// A network value of 0 disables both Wi-Fi options and keeps their checked states.
	if (Integer.valueOf(mBackupNetworkListPreference.getValue()) == 0) {
		mBackupWifiCheckBoxPreference.setEnabled(false);
		mBackupWifiTimeListPreference.setEnabled(false);
	}

	// With no folder chosen, every setting is locked until a folder is picked.
	if (mBackupPreference.getSummary().toString().equals(
			getString(R.string.backup_folder_input))) {
		mBackupPhotoCheckBoxPreference.setEnabled(false);
		mBackupPhotoAutoCheckBoxPreference.setEnabled(false);
		mBackupMovieCheckBoxPreference.setEnabled(false);
		mBackupMusicCheckBoxPreference.setEnabled(false);
		mBackupOtherCheckBoxPreference.setEnabled(false);
		mBackupAutoCheckBoxPreference.setEnabled(false);
		mBackupIntervalListPreference.setEnabled(false);
		mBackupWifiCheckBoxPreference.setEnabled(false);
		mBackupWifiTimeListPreference.setEnabled(false);
		mBackupNetworkListPreference.setEnabled(false);
		mBackupEssidPreference.setEnabled(false);
		mBackupFileSizeListPreference.setEnabled(false);
		mBackupRomingCheckBoxPreference.setEnabled(false);
		mBackupBatteryCheckBoxPreference.setEnabled(false);
		mBackupMobileRunCheckBoxPreference.setEnabled(false);
	}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			String path = extras.getString("SELECT_PATH");
			// Any successful result replaces the three folder ids before the request code is
			// checked. The path summary is updated only for request 1.
			mBackupFolderId = extras.getString("SELECT_ID");
			mBackupDeviceId = extras.getString("SELECT_DEVICE_ID");
			mBackupServiceId = extras.getString("SELECT_SERVICE_ID");
			switch (requestCode) {
			/** バックアップ対象 */
			case 1:
				mBackupPreference.setSummary(path);
				isChanged = true;
				break;
			default:
				break;
			}
			// Re-run after a pick so that choosing a folder unlocks the settings that were
			// disabled while only the prompt was shown.
			refleshBackupEnabled();
		}
	}



    /**
     * 新しいバックアップフォルダに除外フラグファイルを作成し、旧フォルダのものを削除する
     */
	private boolean updateExcFlag(){
    	// 除外フラグファイル作成
    	ArrayList<StorageSideInfo> excList = new ArrayList<StorageSideInfo>();
    	// The new folder is described by the current summary path and the picked ids, with the
    	// storage type taken from the application's backup storage.
    	StorageSideInfo atmp = new StorageSideInfo(
    			mBackupPreference.getSummary().toString(),
    			0,
    			true,
    			mBackupFolderId,
    			mBackupDeviceId,
    			mBackupServiceId,
    			WebAccessApplication.getBackupStorage().getStorageType());
		excList.add(atmp);
    	// The flag file is created in the new folder first. The old folder's flag is deleted
    	// afterwards, so at no point is neither folder flagged by this method.
    	ExclusiveControlFacade.createExclusiveControlfile(
    			this,
    			WebAccessApplication.getBackupStorage(),
    			mProtocol,
    			WebAccessApplication.getBackupStorage().getBackupExcFlagName(),
    			excList);

    	// 古いファイル削除
    	ArrayList<StorageSideInfo> delList = new ArrayList<StorageSideInfo>();
		// The old folder is read from the application's backup storage, which still holds the
		// previous saved path and ids at this point.
		atmp = new StorageSideInfo(
				WebAccessApplication.getBackupStorage().getBackup(),
				0,
				true,
				WebAccessApplication.getBackupStorage().getBackupFolderFileId(),
				WebAccessApplication.getBackupStorage().getBackupFolderDeviceId(),
				WebAccessApplication.getBackupStorage().getBackupFolderServiceId(),
				WebAccessApplication.getBackupStorage().getStorageType());
		delList.add(atmp);
		ExclusiveControlFacade.deleteExclusiveControlfile(
				this,
				WebAccessApplication.getBackupStorage(),
				delList,
    			WebAccessApplication.getBackupStorage().getBackupExcFlagName());
		// The method returns true after both calls, without reading what they returned.
		return true;
	}

	/**
	 *
	 * データ保存
	 *
	 * @param tmp
	 */
	private void okFinish(StorageCommon tmp) {
		// Writes the storage to its XML path, then reloads the application's storage list and
		// backup storage so that the rest of the application sees the new settings.
		tmp.savePref(this, tmp.getXMLPath());
		WebAccessApplication.loadStorageList(this);
		WebAccessApplication.loadBackupStorage(this);
	}

	private AlertDialog newAlertDialogAboutSyncWifiDetection(boolean isChecked) {
        final boolean isCheckedControl = isChecked;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SyncPreferenceActivity.this.mSyncWifiCheckBoxPreference.setChecked(
                		isCheckedControl);
                mSyncWifiTimeListPreference.setEnabled(isCheckedControl);
    			isChanged = true;
            }
        };
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
            .setTitle(this.getString(R.string.title_wifi_detection))
            .setMessage(this.getString(R.string.setting_sync_wifi_check))
            .setPositiveButton(this.getString(R.string.ok), listener)
            .setNegativeButton(this.getString(R.string.cancel), null)
            .setCancelable(false);
        return dialog.create();
    }


	/**
	 * チェックされた場合は確認ダイアログ表示
	 *
	 */
	public class SetCheckboxChanged implements OnPreferenceChangeListener {
		/**
		 * Applies the new checked state and marks the screen as changed. A check shows the
		 * large-data warning, and returning true lets the framework apply the value as well.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Boolean check = Boolean.valueOf(newValue.toString());
			if (check) {
				DialogUtil.okDialog(SyncPreferenceActivity.this,
						getString(R.string.setting_backup_lots_data));
			}
			isChanged = true;
			((CheckBoxPreference) preference).setChecked(check);
			return true;
		}
	}
}
