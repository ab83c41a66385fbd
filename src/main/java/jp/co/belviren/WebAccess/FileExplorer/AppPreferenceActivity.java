package jp.co.belviren.WebAccess.FileExplorer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.documentfile.provider.DocumentFile;

import java.util.Arrays;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.preference.ButtonPreference;
import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Setting.PreferenceUpdateActivity;
import jp.co.belviren.WebAccess.SmaphoBackup.upload.AutoUploadConfigureActivity;
import jp.co.belviren.WebAccess.SmaphoBackup.util.DialogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class AppPreferenceActivity extends PreferenceActivity implements FileUtil.SDCardMigrationDialogInterface {
	/**
	 * Set in onCreate from WebAccessApplication. The permission and error dialogs split it on "/"
	 * and show only its first two segments, so it must have at least two.
	 */
	private static String SDCARD_DOWN_WEBAXS_PATH;
    /**
     * Forced to null in onCreate when the download path is null. This turns off the whole SD card
     * part of the screen and is the path onActivityResult checks the picked tree against.
     */
    private static String SDCARD_APP_PATH;
	/**
	 * Points at the positive button of the latest instructional dialog. FlickTouchListener
	 * disables it on a backward swipe and enables it on a forward swipe.
	 */
	Button	mPositiveButton;
	/**
	 * Set to null after each dismiss in the key listener, saveToSDCardPath and onActivityResult,
	 * so every use first checks it for null and isShowing.
	 */
	AppCompatDialog mPermissionGetSDCardRootDialog;
	/**
	 * Decided once in onCreate. It picks the preference XML, and it guards every lookup of
	 * "remove_sdcard_root" made in onCreate and setSummarys.
	 */
	private boolean mIsSDCardInclude;
	/**
	 * Set by the change listeners and cleared at the end of onCreate, so only edits the user makes
	 * after setup count.
	 */
	private boolean mChanged = false;
	
	private ListPreference	mBackgroundListPreference;
	private ListPreference	mImageQualityListPreference;
	private ListPreference	mSlideshowIntervalListPreference;
	
	/**
	 * Positions within the list entry values, not the values themselves. backUp and
	 * loadPreferenceFile write them, and restore pushes them back into the lists.
	 */
	private int	mBackground;
	private int mImageQuality;
	private int	mSlideshowInterval;


	private static final String TAG = "AppPreferenceActivity";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
			{
				finishConfirm();
				return true;
			}
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 戻る・OKボタン押下時の処理
	 */
	private void finishConfirm() {
		// Loads the stored settings first, so the three setters below change only their own fields
		// before saveSettings writes everything back.
		WebAccessApplication.loadSettings(this);
		String[] backgroundcolor = getResources().getStringArray(R.array.background);
		// The current value's position in the list's entry values selects the same position in
		// R.array.background, so both arrays must line up. A value missing from the entry values
		// gives index -1, and the array read then throws.
		WebAccessApplication.getAppSetting().setBackground(Integer.valueOf(backgroundcolor[mBackgroundListPreference.findIndexOfValue(mBackgroundListPreference.getValue())]));
		String[] imageQuality = getResources().getStringArray(R.array.image_quality_list);
		// An entry such as "1280x720" splits on "x" into ["1280","720"] and becomes Pair(1280,
		// 720). Each entry must hold exactly one "x" between two integers.
		String[] imageQualityList = imageQuality[mImageQualityListPreference.findIndexOfValue(mImageQualityListPreference.getValue())].split("x");
		Pair<Integer, Integer> pair = new Pair<Integer, Integer>(Integer.parseInt(imageQualityList[0]), Integer.parseInt(imageQualityList[1]));
		WebAccessApplication.getAppSetting().setImageQuality(pair);
		String[] slideInterval = getResources().getStringArray(R.array.slide_interval_list);
		WebAccessApplication.getAppSetting().setSlideInterval(Integer.valueOf(slideInterval[mSlideshowIntervalListPreference.findIndexOfValue(mSlideshowIntervalListPreference.getValue())]));
		// The save must come before finish, because this is the only place list edits reach the
		// application settings.
		WebAccessApplication.saveSettings(this);
		finish();
	}

	/**
	 * Preferenceファイルロード処理
	 */
	private void loadPreferenceFile(){
		// 初期値セット
		WebAccessApplication.loadSettings(this);
		// The reverse of finishConfirm: a stored background of 1 is looked up as the entry value
		// "1", and its position is written into the temporary file. The stored value must be one
		// of the entry values, or setValueIndex gets -1.
		mBackground=mBackgroundListPreference.findIndexOfValue(String.valueOf(WebAccessApplication.getAppSetting().getBackground()));
		mBackgroundListPreference.setValueIndex(mBackground);
		// Rebuilds the "WxH" form that finishConfirm splits, so Pair(1280, 720) is looked up as
		// "1280x720".
		mImageQuality=mImageQualityListPreference.findIndexOfValue(WebAccessApplication.getAppSetting().getImageQuality().first+"x"+WebAccessApplication.getAppSetting().getImageQuality().second);
		mImageQualityListPreference.setValueIndex(mImageQuality);
		mSlideshowInterval=mSlideshowIntervalListPreference.findIndexOfValue(String.valueOf(WebAccessApplication.getAppSetting().getSlideInterval()));
		mSlideshowIntervalListPreference.setValueIndex(mSlideshowInterval);
	}
	
	/**
	 * Preferenceバックアップ処理
	 */
	private void backUp(){
		// Records the positions of whatever the lists hold right now, so restore can put them back
		// later.
		mBackground=mBackgroundListPreference.findIndexOfValue(mBackgroundListPreference.getValue());
		mImageQuality=mImageQualityListPreference.findIndexOfValue(mImageQualityListPreference.getValue());
		mSlideshowInterval=mSlideshowIntervalListPreference.findIndexOfValue(mSlideshowIntervalListPreference.getValue());
	}
	
	/**
	 * Preferenceリストア処理
	 */
	private void restore(){
		// Writes the saved positions back into the lists, and through them into the temporary
		// preferences file.
		mBackgroundListPreference.setValueIndex(mBackground);
		mImageQualityListPreference.setValueIndex(mImageQuality);
		mSlideshowIntervalListPreference.setValueIndex(mSlideshowInterval);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// The theme is chosen before super.onCreate so that it takes effect. Any nonzero
		// background selects the light theme, and 0 selects the dark theme.
		WebAccessApplication.loadSettings(this);
		if(WebAccessApplication.getAppSetting().getBackground()!=0){
			setTheme(R.style.Theme_AppCompat_Light);
		}
		else{
			setTheme(R.style.Theme_AppCompat);
		}
		super.onCreate(savedInstanceState);
        // The download path must be non-null for the app path to count. If it is null,
        // mIsSDCardInclude ends up false.
        SDCARD_APP_PATH = WebAccessApplication.getSDCardAppDir(this);
        SDCARD_DOWN_WEBAXS_PATH = WebAccessApplication.getSDCardWebAxsDownloadPath(this);
        if(SDCARD_DOWN_WEBAXS_PATH == null) {
            SDCARD_APP_PATH = null;
        }
		mIsSDCardInclude = (SDCARD_APP_PATH != null);
		//一時ファイル名を設定する。
		getPreferenceManager().setSharedPreferencesName("preference_temp.xml");
        // Below Lollipop, or without an SD card path, the screen without SD card entries is
        // loaded. The later lookups of "remove_sdcard_root" are gated by the same two tests.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //KITKAT以前は SDCARDに対応していないのでPreference画面は別にしている。
			if (mIsSDCardInclude) {
                addPreferencesFromResource(R.xml.app_pref);
            } else {
                addPreferencesFromResource(R.xml.app_pref_without_sdcard);
            }
        }else{
            addPreferencesFromResource(R.xml.app_pref_without_sdcard);
        }
		// 背景色設定項目のインスタンスを取得
		mBackgroundListPreference = (ListPreference) findPreference("Background");
		mBackgroundListPreference.setOnPreferenceChangeListener(new OnListPreferenceChangeListener());
		// A fresh temporary file has no value yet, so the first entry is selected. The image
		// quality and slideshow lists below do the same with positions 2 and 3.
		if ( mBackgroundListPreference.getValue() == null) {
			// 初期値は0を 設定する
			mBackgroundListPreference.setValueIndex(0);
		}
		
		//高画質設定項目のインスタンスを取得
		mImageQualityListPreference = (ListPreference) findPreference("ImageQuality");
		mImageQualityListPreference.setOnPreferenceChangeListener(new OnListPreferenceChangeListener());
		if( mImageQualityListPreference.getValue() == null){
			//初期値は2を設定
			mImageQualityListPreference.setValueIndex(2);
		}
		
		// AutoUploadの設定項目を取得,設定画面に飛ぶ
		Preference autoupPref = findPreference("AutoUpload");
		autoupPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// An empty SSID is treated as "no Wi‑Fi", and the user gets a warning dialog
				// instead of the auto upload screen.
				String ssid = MobileUtil.getEssId(AppPreferenceActivity.this);
				if(ssid.equals("")){
					Log.d(TAG, "Wifi not connected");
					DialogUtil.okDialog(AppPreferenceActivity.this, getString(R.string.warn_wifi_connected_backto_portal));

				} else {
					// START AUTO UPLOAD CONFIGURE ACTIVITY
					Intent i = new Intent(getBaseContext(), AutoUploadConfigureActivity.class);
					startActivity(i);
				}
				// Returning false leaves the preference's own default click handling in place,
				// after this listener has run. The other click listeners on this screen do the
				// same.
				return false;
			}
		});
		
		Preference preferenceUpdatePref = findPreference("PreferenceUpdate");
		preferenceUpdatePref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			
			@Override
			public boolean onPreferenceClick(Preference preference){
				// START PreferenceUpdate ACTIVITY
				Intent i = new Intent(getBaseContext(), PreferenceUpdateActivity.class);
				startActivity(i);
				return false;
			}			
		});
		
		//スライドショーのコンボボックスのリスナーを生成
		mSlideshowIntervalListPreference = (ListPreference) findPreference("SlideshowInterval");
		mSlideshowIntervalListPreference.setOnPreferenceChangeListener(new OnListPreferenceChangeListener());
		if(mSlideshowIntervalListPreference.getValue()==null){
			//初期値は3を設定
			mSlideshowIntervalListPreference.setValueIndex(3);
		}
	
		//プリファレンスロード
		backUp();
		loadPreferenceFile();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			if (mIsSDCardInclude) {
				Preference sdcardPathRemovePref = findPreference("remove_sdcard_root");
				sdcardPathRemovePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog simpleErrorDialog;

						// Settings are reloaded so that the dialog theme and the
						// authorized/unauthorized text match what is stored now.
						WebAccessApplication.loadSettings(getBaseContext());
						AlertDialog.Builder alertDialogBuilder;
						if (WebAccessApplication.getAppSetting().getBackground() != 0) {
							alertDialogBuilder = new AlertDialog.Builder(AppPreferenceActivity.this, R.style.Theme_AppCompat_Light_Dialog);
						} else {
							alertDialogBuilder = new AlertDialog.Builder(AppPreferenceActivity.this, R.style.Theme_AppCompat_Dialog);
						}
						// The positive button opens the instructional dialog that leads to the
						// system tree picker.
						alertDialogBuilder.setPositiveButton(getString(R.string.remove_sdcard_root_directory_save_alert_positive_button),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										permissionGetSDCardRootDirectoryPathAlert();
									}


								});
						alertDialogBuilder.setNegativeButton(getString(R.string.remove_sdcard_root_directory_save_alert_negative_button),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//SDCardのパスをリセット
										WebAccessApplication.getAppSetting().setSDCardRootDirectoryTree("");
										WebAccessApplication.getAppSetting().setSDCardSavePath("");
										WebAccessApplication.saveSettings(getBaseContext());
										findPreference("remove_sdcard_root").setSummary(getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized));
									}
								});
						// With cancel turned off, this key listener is what lets a key press close
						// the dialog. It consumes every key, and the isShowing check keeps the up
						// event that follows the down event from dismissing a second time.
						alertDialogBuilder.setCancelable(false);
						simpleErrorDialog = alertDialogBuilder.create();
						simpleErrorDialog.setTitle(getString(R.string.remove_sdcard_root_directory_save_alert_title));

                        String path = getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized);
                        // This message depends on the save path, while setSummarys judges the same
                        // entry by the root directory tree.
                        if (!WebAccessApplication.getAppSetting().getSDCardSavePath().isEmpty()) {
                            path = getString(R.string.remove_sdcard_root_directory_save_label_summary_authorized);
                        }
                        simpleErrorDialog.setMessage(
                                getString(R.string.remove_sdcard_root_directory_save_alert_message,
                                        path));

						final AlertDialog finalSimpleErrorDialog = simpleErrorDialog;
						simpleErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (finalSimpleErrorDialog.isShowing()) {
									try {
										finalSimpleErrorDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								return true;
							}
						});

                        try {
							simpleErrorDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
						return false;
					}
				});
			}
		}

		
		Preference copyrightPref = findPreference("copyright");
		copyrightPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {

				AlertDialog.Builder alertDialogBuilder;
				// This dialog does not reload settings, so its theme follows whatever the settings
				// object holds at that moment.
				if (WebAccessApplication.getAppSetting().getBackground() != 0) {
					alertDialogBuilder = new AlertDialog.Builder(AppPreferenceActivity.this, R.style.Theme_AppCompat_Light_Dialog);
				} else {
					alertDialogBuilder = new AlertDialog.Builder(AppPreferenceActivity.this, R.style.Theme_AppCompat_Dialog);
				}
				alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
				alertDialogBuilder.setCancelable(false);
				AlertDialog dialog = alertDialogBuilder.create();
				dialog.setTitle(getString(R.string.setting_copyright));
				dialog.setMessage(getString(R.string.copyright));
                try {
					dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
				return false;
			}
		});
		Preference privacyPolicyPref = findPreference("privacy");
		privacyPolicyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				MobileUtil.getEssId(AppPreferenceActivity.this);
                // The language tag is put into the URL template, for example "ja-JP" or "en",
                // through String.format.
                String lang = getUsingLanguageCodeAndCountryCode();
				String templateUrl = getString(R.string.privacy_policy_url);
				String url = String.format(templateUrl, lang);
				Log.d(TAG,"privacy_policy_url:"+url);
				Uri uri = Uri.parse(url);

				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				String className = "com.android.browser";
				// If the stock browser activity is installed, the intent targets it explicitly.
				// Otherwise NameNotFoundException leaves the intent implicit, so any handler for
				// ACTION_VIEW can open the page.
				try {
					getPackageManager().getActivityInfo(new ComponentName(className, "com.android.browser.BrowserActivity"),0);
					intent.setClassName(className, "com.android.browser.BrowserActivity");
				} catch (PackageManager.NameNotFoundException e) {
					Log.d(TAG,"class Not exists.");
				}
				startActivity(intent);
				return false;
			}
		});
		
		
		Preference versionPref = findPreference("version");
		versionPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				WebAccessApplication.loadSettings(AppPreferenceActivity.this);
				AlertDialog.Builder alertDialogBuilder;
				if (WebAccessApplication.getAppSetting().getBackground() != 0) {
					alertDialogBuilder = new AlertDialog.Builder(AppPreferenceActivity.this, R.style.Theme_AppCompat_Light_Dialog);
				} else {
					alertDialogBuilder = new AlertDialog.Builder(AppPreferenceActivity.this, R.style.Theme_AppCompat_Dialog);
				}
				alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
				alertDialogBuilder.setCancelable(false);
				AlertDialog dialog = alertDialogBuilder.create();
				dialog.setTitle(getString(R.string.setting_version));
				dialog.setMessage(getString(R.string.app_version));
                try {
					dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
				return false;
			}
		});
		ButtonPreference okButtonPref = (ButtonPreference) findPreference("ok");
		// The OK button ends the screen the same way as the back key, by saving through
		// finishConfirm.
		okButtonPref.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishConfirm();
			}
		});
		// Summaries are filled only after all three lists have values, because setSummarys indexes
		// arrays by each list's current position.
		setSummarys();
		mChanged=false;
		Log.d(TAG, "Locale : " + Locale.getDefault().toString());
		// These titles replace the ones set in the preference XML with the string resources.
		findPreference("Background").setTitle(R.string.setting_background_color);
		findPreference("ImageQuality").setTitle(R.string.setting_image_quality);
		findPreference("AutoUpload").setTitle(R.string.setting_autoupload);
		findPreference("SlideshowInterval").setTitle(R.string.setting_slideshow_interval);
		findPreference("version").setTitle(R.string.setting_version);
		findPreference("PreferenceUpdate").setTitle(R.string.preference_update_title);
		findPreference("copyright").setTitle(R.string.setting_copyright);
		findPreference("privacy").setTitle(R.string.setting_privacy);

	}
	
	
	public class SetCheckboxChangeListener implements OnPreferenceChangeListener{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			((CheckBoxPreference)preference).setChecked(Boolean.valueOf(newValue.toString()));
			mChanged=true;
			return true;
		}
	}

	/**
	 * リスト設定変更時のイベントリスナ用クラス定義
	 */
	private class OnListPreferenceChangeListener implements OnPreferenceChangeListener {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			((ListPreference) preference).setValue(newValue.toString());
			setSummarys();
			mChanged=true;
			return false;
		}
		
	}
	
	/**
	 * リストの選択内容をサマリーに反映させる
	 */
	public void setSummarys(){
		Log.d(TAG, "setSummarys");
		// Each summary array is read at the position of the current value, so each array must line
		// up with its list's entry values.
		mBackgroundListPreference.setSummary(getResources().getStringArray(R.array.background_list)[mBackgroundListPreference.findIndexOfValue(mBackgroundListPreference.getValue())]);
		mImageQualityListPreference.setSummary(getResources().getStringArray(R.array.image_quality_list_string)[mImageQualityListPreference.findIndexOfValue(mImageQualityListPreference.getValue())]);
		mSlideshowIntervalListPreference.setSummary(getResources().getStringArray(R.array.slide_interval_list_string)[mSlideshowIntervalListPreference.findIndexOfValue(mSlideshowIntervalListPreference.getValue())]);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			if (mIsSDCardInclude) {
				WebAccessApplication.loadSettings(getBaseContext());
				// A non-empty stored tree URI counts as authorized. An empty string counts as
				// unauthorized.
				if (!WebAccessApplication.getAppSetting().getSDCardRootDirectoryTree().isEmpty()) {
					findPreference("remove_sdcard_root").setSummary(getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_authorized));
				} else {
					findPreference("remove_sdcard_root").setSummary(getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized));
				}
			}
		}
	}

	/** スライドショーの間隔を取得する
	 * @param context
	 * @return スライドショーの間隔
	 */
	public static int getSlideshowInterval(Context context) {
		// Reads the default shared preferences, not the temporary file, and falls back to "10"
		// when the key is missing. A stored value that is not a number makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("SlideshowInterval", "10"));
	}
	
	/** 前画面の背景色を取得する
	 * @param context
	 * @return 背景色
	 */
	public static int getBackground(Context context) {
		// Same lookup as above for "Background", with "0" as the fallback.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("Background", "0"));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home button is turned into a BACK down and up pair. The down event
			// reaches onKeyDown, which runs finishConfirm once.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the horizontal swipe direction on the two-page flipper from the x position at
	 * ACTION_DOWN against the x position at ACTION_UP or ACTION_CANCEL. Equal positions do
	 * nothing.
	 */
	private class FlickTouchListener implements View.OnTouchListener {
		private float lastTouchX = 0;
		private float currentX   = 0;
		private ViewFlipper viewFlipper = null;
		private View firstView = null;
		private View lastView = null;
		
		/**
		 * コンストラクタ
		 * @param view ViewFlipper
		 */
		public FlickTouchListener(ViewFlipper view, View first, View last) {
			viewFlipper = view;
			firstView = first;
			lastView = last;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d(TAG, "onTouchFlick");

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				break;

			case MotionEvent.ACTION_MOVE:
				break;

			case MotionEvent.ACTION_UP:
				// For example, a touch down at x=300 and up at x=100 gives lastTouchX > currentX,
				// so showNext moves forward.
				currentX = event.getX();

				//左から右へのフリック
				if (lastTouchX < currentX) {
					showPrevious(true);
				}
				//右から左へのフリック
				if (lastTouchX > currentX) {
					showNext();
				}

				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture is handled like a lift, so a swipe the system interrupts
				// still turns the page.
				currentX = event.getX();

				//左から右へのフリック
				if (lastTouchX < currentX) {
					showPrevious(true);
				}
				//右から左へのフリック
				if (lastTouchX > currentX) {
					showNext();
				}

				break;
			}

			//true を返してタッチイベントを受け取り続ける。
			return true;
		}

		public void showPrevious(boolean showPositive) {
			// On the first view neither branch moves the flipper, whatever showPositive is. The
			// positive button is still disabled after any backward swipe.
			if(viewFlipper.getCurrentView() == firstView && showPositive){
			}
			else if(viewFlipper.getCurrentView() == firstView){
			}
			else {
				viewFlipper.showPrevious();
			}
			mPositiveButton.setEnabled(false);
		}

		public void showNext() {
			// Any forward swipe enables the positive button, even when already on the last view,
			// so the picker can be reached only after swiping forward at least once.
			if(viewFlipper.getCurrentView() == lastView){
				//次がないので何もしない。
			}
			else{
				viewFlipper.showNext();
			}
			mPositiveButton.setEnabled(true);
		}
	}

    /**
     * Checks that a picked document tree matches the SD card app path. The path is split into
     * segments: segment 0 is skipped, segment 1 is compared with the tree URI, and every later
     * segment is looked up as a child inside the tree. Any exception counts as a failed check.
     */
    public static boolean isSDCardRootDirectoryCorrect(Context context, String treeUri, String sdCardAppPath) {
        try {
            Log.d(TAG, "isSDCard:" + treeUri + ":" + sdCardAppPath);
            DocumentFile docFile = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
            Log.d(TAG, "docFile:" + docFile.getUri());
            // For example, "/storage/ABCD-1234/app" becomes ["storage","ABCD-1234","app"] once the
            // leading slash is removed.
            String[] infoPath = sdCardAppPath.replaceFirst("^/", "").split("/");
            Log.d(TAG, "infopath:" + Arrays.toString(infoPath));
			// The tree URI string is split on "/" too, so its last piece can be checked on its own
			// below.
			String[] path = docFile.getUri().toString().split("/");
			for(int iCnt = 0; iCnt < infoPath.length; iCnt++){
				Log.d(TAG, "infoPath:" + infoPath[iCnt]);
				if(iCnt == 0){
				}
				else if(iCnt == 1){
					// Segment 1 matches when it appears anywhere in the tree URI string.
					if( docFile.getUri().toString().contains(infoPath[iCnt]) ){
						// Above Q the result is decided at once by whether segment 2 exists as a
						// child of the picked tree. With only two segments, the array read throws,
						// and the catch returns false.
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                            //Qより新しい場合は次の階層が存在するかをチェック
							return docFile.findFile(infoPath[iCnt + 1]) != null;
						}
					}
					else{
						boolean ret = false;
						String lastPath = path[path.length-1];
						// "%3A" is the URL-encoded colon. With no colon the last piece is a bare
						// root name, while a colon means a subfolder was picked, so ret stays
						// false and the method returns false.
						String[] checkStr = lastPath.split("%3A");
						if(checkStr.length == 1){
							// A bare root of the internal storage ("primary") is rejected at once.
							if(lastPath.contains("primary")){
								//内部ストレージだけ選択なら弾く。
								return false;
							}
							else{
								// Otherwise the bare root name must also appear in an earlier
								// piece of the URI, searching every piece except the last two.
								for (int jCnt = 0; jCnt < (path.length-2); jCnt++){
									if(path[jCnt].contains(lastPath)){
										ret = true;
									}
								}
							}
						}
						if(!ret) {
							return false;
						}
					}
				}
				else {
					// Walks one level deeper for each remaining segment. A segment that is missing
					// ends the check with false.
					docFile = docFile.findFile(infoPath[iCnt]);
					if (null == docFile) {
						return false;
					}
				}
			}
			// Reached on Q and older after every segment was found, or when a non-matching root
			// was accepted. The final node must still exist.
			if(!docFile.exists()){
				return false;
			}

			return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Locale returns empty strings rather than null. A locale with no country therefore gives the
	 * language alone, for example "en".
	 */
	public String getUsingLanguageCodeAndCountryCode() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry();

		if (lang != null) {
			// Language "ja" with country "JP" gives "ja-JP".
			if (country != null && !country.isEmpty()) {
				return lang + "-" + country;
			} else {
				return lang;
			}
		} else {
			return "";
		}
	}

	/**
	 * Builds the instructional dialog: two flip pages of pictures, a button that leaves the
	 * screen, and a positive button that opens the system tree picker. It is reached only when
	 * mIsSDCardInclude is true, and that requires SDCARD_DOWN_WEBAXS_PATH to be non-null for the
	 * split below.
	 */
	public void permissionGetSDCardRootDirectoryPathAlert() {
		WebAccessApplication.loadSettings(getBaseContext());
		if (WebAccessApplication.getAppSetting().getBackground() != 0) {
			mPermissionGetSDCardRootDialog =new AppCompatDialog(AppPreferenceActivity.this, R.style.Theme_AppCompat_Light_Dialog);
		} else {
			mPermissionGetSDCardRootDialog =new AppCompatDialog(AppPreferenceActivity.this, R.style.Theme_AppCompat_Dialog);
		}
		mPermissionGetSDCardRootDialog.setContentView(R.layout.sdcard_permission_dialog);
		mPermissionGetSDCardRootDialog.setTitle(R.string.permission_get_sdcard_root_directory_alert_title);
		TextView alertTextView = (TextView) mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_message);
		// For "/storage/ABCD-1234/x/y" the text shows "/storage/ABCD-1234".
		String[] temp = SDCARD_DOWN_WEBAXS_PATH.replaceFirst("^/", "").split("/");
		alertTextView.setText(getString(R.string.permission_get_sdcard_root_directory_alert_message,
				"/" + temp[0] + "/" + temp[1]));
		if (WebAccessApplication.getAppSetting().getBackground() != 0) {
			alertTextView.setTextColor(getBaseContext().getResources().getColor(R.color.background_light_main_text_color));
		} else {
			alertTextView.setTextColor(getBaseContext().getResources().getColor(R.color.background_dark_main_text_color));
		}

		Button button;
		button = (Button) mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_no_permission_button);
		button.setText(getString(R.string.permission_get_sdcard_root_directory_alert_negative_button));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without finishConfirm, so list edits made on this visit are not saved
				// to the app settings.
				finish();
			}
		});
		mPositiveButton = (Button) mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_permission_button);
		mPositiveButton.setText(getString(R.string.permission_get_sdcard_root_directory_alert_positive_button));
		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//SDCardのパスをリセット
				WebAccessApplication.getAppSetting().setSDCardRootDirectoryTree("");
				WebAccessApplication.getAppSetting().setSDCardSavePath("");
				WebAccessApplication.saveSettings(getBaseContext());
				findPreference("remove_sdcard_root").setSummary(getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized));

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					// onActivityResult does not check this request code. It judges only whether a
					// tree URI came back.
					startActivityForResult(intent, 433);
				}
			}
		});
		// The button stays disabled until FlickTouchListener reports a forward swipe.
		mPositiveButton.setEnabled(false);

		ImageView instructionalImageView1 = (ImageView) mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_info1_image);
		ImageView instructionalImageView2 = (ImageView) mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_info2_image);
		String lang = Locale.getDefault().toString();

		// Any default locale whose string starts with "ja" gets the Japanese instruction images,
		// and every other locale gets the English ones.
		if(lang.startsWith("ja")) {
			instructionalImageView1.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.sd_permission1ja));
			instructionalImageView2.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.sd_permission2ja));
		} else {
			instructionalImageView1.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.sd_permission1en));
			instructionalImageView2.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.sd_permission2en));
		}

		ImageView instructionalImageView1_2 = (ImageView) mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_info1_image2);
		ImageView instructionalImageView2_2 = (ImageView) mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_info2_image2);

		if (WebAccessApplication.getAppSetting().getBackground() != 0) {
			instructionalImageView1_2.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_page1_light));
			instructionalImageView2_2.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_page2_light));
		} else {
			instructionalImageView1_2.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_page1_dark));
			instructionalImageView2_2.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_page2_dark));
		}

		ViewFlipper viewFlipper = (ViewFlipper)mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_flipper_view);
		View info1 = mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_info1);
		View info2 = mPermissionGetSDCardRootDialog.findViewById(R.id.sdcard_permission_dialog_info2);

		// info1 is the first page and info2 the last, matching the bounds FlickTouchListener
		// checks.
		FlickTouchListener flickTouchListener = new FlickTouchListener(viewFlipper, info1, info2);
		viewFlipper.setOnTouchListener(flickTouchListener);

		mPermissionGetSDCardRootDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Any key closes this dialog and drops the reference, because setCancelable(false)
				// below turns off the normal back-key cancel.
				if (mPermissionGetSDCardRootDialog != null && mPermissionGetSDCardRootDialog.isShowing()) {
					try {
						mPermissionGetSDCardRootDialog.dismiss();
						mPermissionGetSDCardRootDialog = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		mPermissionGetSDCardRootDialog.setCancelable(false);
		try {
			mPermissionGetSDCardRootDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows an error whose single button only closes it. The message names the first two segments
	 * of the download path, like the permission dialog does.
	 */
	public void sdCardRootDirectoryPathErrorAlert(Context context) {
		Log.d(TAG, "sdCardRootError");
		WebAccessApplication.loadSettings(context);
		AlertDialog.Builder alertDialogBuilder;
		if (WebAccessApplication.getAppSetting().getBackground() != 0) {
			alertDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog);
		}
		alertDialogBuilder.setPositiveButton(context.getString(R.string.sdcard_root_directory_error_alert_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = alertDialogBuilder.create();
		dialog.setTitle(context.getString(R.string.sdcard_root_directory_error_alert_title));
		String[] temp = SDCARD_DOWN_WEBAXS_PATH.replaceFirst("^/", "").split("/");
		dialog.setMessage(context.getString(R.string.sdcard_root_directory_error_alert_message,
				"/" + temp[0] + "/" + temp[1]));
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    public void onMigrationDialogPositiveButtonClicked(Uri treeUri, String sdcardAppDir, String sdcardDownloadWebAxsPath) {
		// The files are migrated only after the download directory was created and stored. A null
		// thread from WebAccessApplication means nothing is started.
		if (saveToSDCardDownload(treeUri, sdcardDownloadWebAxsPath)) {
			Thread thread = WebAccessApplication.getInstance().migrationSDCardAppDirFiles(sdcardAppDir, sdcardDownloadWebAxsPath);
			if (thread != null) {
				thread.start();
			}
		}
    }

    @Override
    public void onMigrationDialogNegativeButtonClicked(Uri treeUri, String sdcardAppDir, String sdcardDownloadWebAxsPath) {
        // On Q and older, when the app directory already holds files, that directory is stored as
        // the root. Otherwise the download directory is created and stored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && WebAccessApplication.mIsSDCardAppDirContainsFile) {
			Log.d("migrationSDCard", "change to SD card root path to " + sdcardAppDir);
			saveToSDCardPath(treeUri, sdcardAppDir);
		} else {
			saveToSDCardDownload(treeUri, sdcardDownloadWebAxsPath);
		}
	}

	private void saveToSDCardPath(Uri treeUri, String sdcardPath) {
		//SDCard設定を保持
		WebAccessApplication.saveSDCardRootPath(treeUri, sdcardPath);
		findPreference("remove_sdcard_root").setSummary(getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_authorized));
		if (mPermissionGetSDCardRootDialog != null && mPermissionGetSDCardRootDialog.isShowing()) {
			try {
				mPermissionGetSDCardRootDialog.dismiss();
				mPermissionGetSDCardRootDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean saveToSDCardDownload(Uri treeUri, String sdcardDownloadWebAxsPath) {
		// Creates the download directory inside the tree. On failure the error alert is shown
		// unless the activity is finishing, and nothing is stored.
		boolean ret = WebAccessApplication.createDownloadSDCardDir(treeUri, sdcardDownloadWebAxsPath);
		if (!ret) {
			if (!isFinishing()) {
				//SDCardのRoot情報が間違っている。
				sdCardRootDirectoryPathErrorAlert(this);
			}
		} else {
			saveToSDCardPath(treeUri, sdcardDownloadWebAxsPath);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode + "data:" + data);
		Uri treeUri = null;
		if(data != null){
			treeUri = data.getData();
		}
		if(treeUri != null){
			// Keeps only the read and write grant bits that came back with the result. Taking a
			// persistable permission keeps access to the tree after the app restarts.
			int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			//その後もアクセス可能にするため、永久保存
			getBaseContext().grantUriPermission(getPackageName(), treeUri, takeFlags);
			getBaseContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

			String stringTreeUri = treeUri.toString();
			// The tree is checked against the app path captured in onCreate. A mismatch shows the
			// error alert and stores nothing.
			if (isSDCardRootDirectoryCorrect(getBaseContext(), stringTreeUri, SDCARD_APP_PATH)) {
				final String sdcardAppDir = WebAccessApplication.getSDCardAppDir(this);
				final String sdcardDownloadWebAxsPath = WebAccessApplication.getSDCardWebAxsDownloadPath(this);
				final Uri sourceTreeUri = treeUri;
				final Thread migThread = WebAccessApplication.getInstance().getJudgmentMigrationSDCardAppDirFilesThread(treeUri, sdcardAppDir, sdcardDownloadWebAxsPath);
				// A null thread means no migration check is needed, so the download directory is
				// saved right away in the else branch.
				if (migThread != null) {
					View contentView = getLayoutInflater().inflate(R.layout.spinner_dialog, null);
					TextView textView = contentView.findViewById(R.id.wait_message_text);
					textView.setText(getString(R.string.now_processing));

					final Dialog progressDialog = new Dialog(this, R.style.Theme_SpinnerDialog);
					progressDialog.setContentView(contentView);
					progressDialog.setCancelable(false);
					progressDialog.show();

					final Handler handler = new Handler(Looper.getMainLooper());
					// The worker starts the migration check and waits on join, so the main thread
					// stays free while the spinner shows. The result is then posted back to the
					// main looper, where dialogs can be touched.
					Thread thread = new Thread (new Runnable() {
						@Override
						public void run() {
							migThread.start();
							try {
								migThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									// If the activity is already finishing, the posted step
									// returns before showing or dismissing anything.
									if (isFinishing()) {
										Log.d("migrationSDCard", "activity is finishing");
										//Activity終了中なら何もせずリターン
										return;
									}
									progressDialog.dismiss();
									// When the check raised the migration flag, the user decides
									// through the migration dialog, whose buttons call
									// onMigrationDialogPositiveButtonClicked or
									// onMigrationDialogNegativeButtonClicked on this activity.
									if (WebAccessApplication.mHaveShowSDCardMigrationAlert) {
										WebAccessApplication.showMigrationSDCardAlert(AppPreferenceActivity.this, false, AppPreferenceActivity.this, sourceTreeUri, sdcardAppDir, sdcardDownloadWebAxsPath);
									} else {
										// Without the dialog, the app directory is kept below N
										// when it holds files, which is a lower cut-off than the Q
										// test in the negative-button handler.
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && WebAccessApplication.mIsSDCardAppDirContainsFile) {
											Log.d("migrationSDCard", "change to SD card root path to " + sdcardAppDir);
											saveToSDCardPath(sourceTreeUri, sdcardAppDir);
										} else {
											saveToSDCardDownload(sourceTreeUri, sdcardDownloadWebAxsPath);
										}
									}
								}
							});
						}
					});
					thread.start();
				} else {
					saveToSDCardDownload(treeUri, sdcardDownloadWebAxsPath);
				}
			}
			else{
				//SDCardのRoot情報が間違っている。
				sdCardRootDirectoryPathErrorAlert(this);
			}
		}
		else{
			//SDCardのパスをリセット
			WebAccessApplication.getAppSetting().setSDCardRootDirectoryTree("");
			WebAccessApplication.getAppSetting().setSDCardSavePath("");
			WebAccessApplication.saveSettings(getBaseContext());
			findPreference("remove_sdcard_root").setSummary(getResources().getString(R.string.remove_sdcard_root_directory_save_label_summary_unauthorized));
			if (mPermissionGetSDCardRootDialog != null && mPermissionGetSDCardRootDialog.isShowing()) {
				try {
					mPermissionGetSDCardRootDialog.dismiss();
					mPermissionGetSDCardRootDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
