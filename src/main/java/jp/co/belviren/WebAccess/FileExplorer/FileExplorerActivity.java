/*
 * Hosts the file explorer screen and routes the results of pickers, the camera, contacts and
 * permission prompts to the code that uploads or downloads. onCreate loads the settings, picks a
 * light or dark theme from the background value, styles the toolbar, then hands itself and the
 * application's WebAccessService to the ViewController; if no service exists it finishes at once
 * with requestRestart. onActivityResult sends single URIs to the UploadMenu given through
 * setUploadMenu and lists of paths to the ViewController, so setUploadMenu must run before those
 * results arrive. Storage permission gates the upload menu, and onRequestPermissionsResult runs
 * the camera, video or playlist action once a permission is granted.
 */
package jp.co.belviren.WebAccess.FileExplorer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import jp.co.belviren.WebAccess.FileExplorer.fileview.UploadMenu;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.RuntimePermissionUtility;
import jp.co.belviren.WebAccess.Setting.AppSettings;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class FileExplorerActivity extends AppCompatActivity implements AppSettings.OnSettingChanged{
	public static int wakeupFileExproler = 20;
	/* ブラウザ側からのメニュー操作などにより、ブラウザを再起動する必要があることを表す */
	public static int requestRestart = 21;
	private static String TAG = "FileExplorerActivity";
	
	/**
	 * Public static so other code can install it; onPrepareOptionsMenu calls it after hiding every
	 * menu group, so it decides which groups reappear.
	 */
	public static OptionsMenuListener mOptionsMenuListener;

    /**
     * Request codes matched in onActivityResult; REQUEST_PLAYER, REQUEST_REGIST and REQUEST_VIEW
     * have no case there and land in the default branch, which only logs a warning.
     */
    public static final int REQUEST_PLAYER = 1;
    public static final int REQUEST_PICTURE = 2;
    public static final int REQUEST_VIDEO = 3;
    public static final int REQUEST_PICK = 4;
    public static final int REQUEST_PICK_MULTIPLE = 5;
    public static final int REQUEST_REGIST = 6;
    public static final int REQUEST_VIEW = 7;
    public static final int REQUEST_PICK_DIRECTORY = 8;
    public static final int REQUEST_PICK_EMAIL_ADRESS = 9;
    public static final int REQUEST_BACKUP_REGIST = 10;
    public static final int REQUEST_PICK_IMAGE_MULTIPLE = 11;
    public static final int REQUEST_PICK_VIDEO_MULTIPLE = 12;

	public static String addNasUrl;
	public static String sharedStorageUrl;
	public static int colorBackground;
	private WebAccessService mService;
	private ViewController mViewController;
	/**
	 * Built once in onCreate and shown whenever onActivityResult catches an exception, such as a
	 * null Intent on RESULT_OK or mUpload still being null.
	 */
	private AlertDialog mExceptionDialog;

	public static ArrayList<String> streamPath;

	/**
	 * Holds a single permit, so at most one holder at a time can own it.
	 */
	public static Semaphore touchSemaphore = new Semaphore(1);

	/**
	 * Null until setUploadMenu is called; every upload path in onActivityResult and the camera and
	 * video branches of onRequestPermissionsResult dereference it.
	 */
	private UploadMenu mUpload;

	/*
	ランタイムパーミッション関連
	 */
	public RuntimePermissionUtility mRuntimePermit = new RuntimePermissionUtility();
	/**
	 * Passed to permissionStorageAlert to pick the upload-specific title and message; any other
	 * value gets the general storage text.
	 */
	final int RUNTIME_PERMISSION_UPLOAD_STORAGE_ALERT = 0;


	/**
	 * Created here rather than in onCreate, so getViewController never returns null, even before
	 * onCreate has run.
	 */
	public FileExplorerActivity(){
		mViewController = new ViewController();
	}


	@Override	
	public void onCreate(Bundle savedInstanceState) {
		// Settings must be loaded before setTheme, and setTheme must come before super.onCreate
		// and setContentView for the theme to apply to the inflated layout. A background value of
		// 0 means dark; any other value means light.
		Log.d(TAG, "######### onCreate #########");
		// 背景設定読み込み
		WebAccessApplication.loadSettings(this);

		// 背景ごとにテーマを読み込む
		if ( WebAccessApplication.getAppSetting().getBackground() != 0 ) {
			setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
		}
		else {
			setTheme(R.style.Theme_AppCompat_NoActionBar);
		}

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		View toolbarUnderLine = (View)findViewById(R.id.Toolbar_UnderLine);
		TextView toolbarText = (TextView)findViewById(R.id.ToolbarText);
		if ( WebAccessApplication.getAppSetting().getBackground() != 0 ) {
			// 設定画面でライトテーマ選択時
			toolbar.setPopupTheme(R.style.Theme_AppCompat_Light);
			toolbar.setBackgroundColor(this.getBaseContext().getResources().getColor(R.color.background_light_header_color));
			// On API 21 and above the toolbar's elevation gives the shadow and the underline view
			// is hidden; older versions show the grey underline view as the divider instead.
			if(Build.VERSION.SDK_INT >= 21) {
				// Android5.0以上の場合
				toolbarUnderLine.setVisibility(View.INVISIBLE);
				toolbar.setElevation(5);
			}
			else {
				toolbarUnderLine.setBackgroundColor(Color.DKGRAY);
				toolbarUnderLine.setVisibility(View.VISIBLE);
			}
			toolbarText.setTextColor(this.getBaseContext().getResources().getColor(R.color.background_light_main_text_color));
			toolbarText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		else {
			// 設定画面でダークテーマ選択時
			toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat);
			toolbar.setBackgroundColor(this.getBaseContext().getResources().getColor(R.color.background_dark_header_color));
			toolbarUnderLine.setVisibility(View.INVISIBLE);
			toolbarText.setTextColor(this.getBaseContext().getResources().getColor(R.color.background_dark_main_text_color));
			toolbarText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		setSupportActionBar(toolbar);

		mService = WebAccessApplication.getWebAccessService();
		// Without a service the screen cannot work, so it returns requestRestart (21) to the
		// caller. Returning here also skips registering the screen receiver, which is why
		// onDestroy has to tolerate an unregistered receiver.
		if(mService == null) {
			setResult(requestRestart);
			this.finish();
			return;
		}
		// init must come before setService so the controller is set up with this activity before
		// it receives the service.
		mViewController.init(this);
		mViewController.setService(WebAccessApplication.getWebAccessService());
		
		String okMessage = getString(R.string.ok);
		String errorTitle = getString(R.string.error);
		String message = getString(R.string.exception_error_message);
		AlertDialog.Builder builder;
		// ダイアログの色を背景色に合わせる
		if ( WebAccessApplication.getAppSetting().getBackground() != 0 ) {
			// ライト
			builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
		}
		else {
			// ダーク
			builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
		}
		// The OK button has a null listener, so pressing it only dismisses the dialog.
		builder.setTitle(errorTitle);
		builder.setMessage(message);
		builder.setPositiveButton(okMessage, null);
		builder.setCancelable(true);
		mExceptionDialog = builder.create();
		// Listens for the screen turning on and off; paired with unregisterReceiver in onDestroy.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.intent.action.SCREEN_ON");
		mIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		this.registerReceiver(mScreenBroadcastReceiver, mIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Throws IllegalArgumentException when onCreate returned early without registering the
		// receiver; catching it lets destruction finish.
		try {
			unregisterReceiver(mScreenBroadcastReceiver);
		}
		catch (IllegalArgumentException error) {
			error.printStackTrace();
		}
	}
	
	@Override	
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		Log.w(TAG, "result code. request = " + request + " : result = " + result);
		// Only drives the warning log at the end; unexpected result codes do not reach the user,
		// whereas exceptions thrown inside the switch show mExceptionDialog.
		boolean error = false;
		try {
			Uri uri;
			switch(request) {
			case REQUEST_PICTURE:
				if(result == Activity.RESULT_OK) {
					// A capture result may carry no URI, in which case the upload falls back to
					// uploadCaptureImageFile instead of uploading a URI.
					if((data==null)||(data.getData()==null)) {
						mUpload.uploadCaptureImageFile();
						break;
					}
					final Uri datauri = data.getData();
					mUpload.uploadFileData(datauri);
				} else if(result == Activity.RESULT_CANCELED) {
					break;
				} else {
					error = true;
				}
				break;
			// Video capture and single-file pick share the same path: the returned URI goes
			// straight to the UploadMenu.
			case REQUEST_VIDEO:
			case REQUEST_PICK:
				if(result == Activity.RESULT_OK) {
					uri = data.getData();
					Log.d(TAG, "requestCode:" + request + ' ' + "uri:" + uri);
					mUpload.uploadFileData(uri);
				} else if(result == Activity.RESULT_CANCELED) {

				} else {
					error = true;
				}
				break;
			case REQUEST_PICK_MULTIPLE:
				if(result == Activity.RESULT_OK) {
					// The picker returns its selection as path strings under the "DATAS" extra,
					// which are handed to the ViewController as one batch.
					ArrayList<String> selectPathList = (ArrayList) data.getStringArrayListExtra("DATAS");
					// マルチアップロード
					mViewController.uploadFiles(selectPathList);
					Toast.makeText(FileExplorerActivity.this, getString(R.string.upload_start), Toast.LENGTH_SHORT).show();
				} else if(result == Activity.RESULT_CANCELED) {

				} else {
					error = true;
				}
				break;
			case REQUEST_PICK_IMAGE_MULTIPLE:
				if(result == Activity.RESULT_OK) {
					// 写真・動画で複数ファイルの選択をしたとき
					if(data.getClipData() == null) {
						// 選択したファイルが1つのみ
						uri = data.getData();
						mUpload.uploadFileData(uri);
					}
					else {
						// 選択したファイルが複数
						int rowCount = data.getClipData().getItemCount();
						ArrayList<String> arryPath = new ArrayList<>();
						for(int i=0; i<rowCount; i++) {
							arryPath.add(data.getClipData().getItemAt(i).getUri().toString());
						}
						// マルチアップロード
						mViewController.uploadFiles(arryPath);
						Toast.makeText(FileExplorerActivity.this, getString(R.string.upload_start), Toast.LENGTH_SHORT).show();
					}
				} else if(result == Activity.RESULT_CANCELED) {

				} else {
					error = true;
				}
				break;
			// Handled exactly like REQUEST_PICK_IMAGE_MULTIPLE.
			case REQUEST_PICK_VIDEO_MULTIPLE:
				if(result == Activity.RESULT_OK) {
					// 写真・動画で複数ファイルの選択をしたとき
					if(data.getClipData() == null) {
						// 選択したファイルが1つのみ
						uri = data.getData();
						mUpload.uploadFileData(uri);
					}
					else {
						// 選択したファイルが複数
						int rowCount = data.getClipData().getItemCount();
						ArrayList<String> arryPath = new ArrayList<>();
						for(int i=0; i<rowCount; i++) {
							arryPath.add(data.getClipData().getItemAt(i).getUri().toString());
						}
						// マルチアップロード
						mViewController.uploadFiles(arryPath);
						Toast.makeText(FileExplorerActivity.this, getString(R.string.upload_start), Toast.LENGTH_SHORT).show();
					}
				} else if(result == Activity.RESULT_CANCELED) {

				} else {
					error = true;
				}
				break;
			// The result code is not checked here; any returned Intent with a "DATAS" directory
			// starts the EditMenu download into that directory.
			case REQUEST_PICK_DIRECTORY:
				// ディレクトリパス取得後
				if(data!=null){
					String dirpath = data.getStringExtra("DATAS");
					// EditMenu
					mViewController.mContentViewController.mEditMenu.startDownloading(dirpath);
				}
				break;
			case REQUEST_PICK_EMAIL_ADRESS:
				// アドレス帳からのメールアドレス取得後
				// アドレス帳からユーザ選択後の処理
				if(data!=null){
					setEmailData(data);
				}
				break;
			// Result code and Intent are both ignored; backup storage is reloaded, then enabled,
			// then auto backup is scheduled, in that order.
			case REQUEST_BACKUP_REGIST:
				Log.e("!!! TEST !!!", "bakucp reset");
				WebAccessApplication.loadBackupStorage(this);
				WebAccessApplication.ableBackupStorage(this);
				WebAccessApplication.setAutoBackup(this);
				break;
			// Covers the request codes without a case and any code unknown to this class.
			default:
				error = true;
				break;
			}

		}
		catch(Exception e) {
			mExceptionDialog.show();
			e.printStackTrace();
		}
		if(error) {
			Log.w(TAG, "result code error. request = " + request + " : result = " + result);
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d(TAG, "onKeyDown | keyCode=" + keyCode);
		// Back is consumed only when the ViewController reports it handled it, for example by
		// moving up a level; otherwise the default handling runs.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if( mViewController.onBackKeyDown() == true ) {
					return true;
				}
				break;
			// Invalidating makes onPrepareOptionsMenu run again, so the menu groups are
			// re-evaluated before the menu opens.
			case KeyEvent.KEYCODE_MENU:
				Log.w(TAG, "SDK_INT = " + Build.VERSION.SDK_INT);
				invalidateOptionsMenu();
				break;
			default:
				break;
		}
    	return super.onKeyDown(keyCode, event);
    }


	
	@Override
	protected void onResume() {
		Log.d(TAG, "######### onResume #########");

		// 背景色
		if( WebAccessApplication.getAppSetting().getBackground() !=
				WebAccessApplication.getAppSetting().getBackgroundCondition() ) {
			// 背景設定変更時するダイアログ表示
			WebAccessApplication.loadSettings(this);

			// ダイアログの色を背景色に合わせる
			AlertDialog.Builder builder;
			if ( WebAccessApplication.getAppSetting().getBackground() != 0 ) {
				// ライト
				builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
			}
			else {
				// ダーク
				builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
			}
			builder.setTitle(getString(R.string.setting_theme_changed));
			builder.setMessage(getString(R.string.setting_theme_changed_confirm));
			// OK asks the caller to restart this screen, then records the new background as
			// confirmed and saves it so the next launch applies the new theme.
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					setResult(requestRestart);
					finish();
					WebAccessApplication.getAppSetting().setBackgroundCondition(WebAccessApplication.getAppSetting().getBackground());
					WebAccessApplication.saveSettings(getApplicationContext());
					WebAccessApplication.loadSettings(getApplicationContext());
					mViewController.refresh();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// キャンセルを押したときに背景色の変更を元に戻す
					if( WebAccessApplication.getAppSetting().getBackground() != 0 ) {
						WebAccessApplication.getAppSetting().setBackground(0);
					}
					else {
						WebAccessApplication.getAppSetting().setBackground(1);
					}
					WebAccessApplication.getAppSetting().setBackgroundCondition(WebAccessApplication.getAppSetting().getBackground());
					WebAccessApplication.saveSettings(getApplicationContext());
				}
			});
			// Not cancelable, so the user must pick OK or Cancel and backgroundCondition always
			// ends up equal to background.
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			// 背景変わっていないときは再読み込み
			WebAccessApplication.loadSettings(this.getApplicationContext());
			mViewController.refresh();
		}

		super.onResume();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			Log.d(TAG, "change orientation to Landscape");
		} else if(Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			Log.d(TAG, "change orientation to Portrait");
		}
		// Only the orientation value is forwarded; the ViewController relays out for it.
		mViewController.onConfigurationChanged(newConfig.orientation);
	}

	
    @Override
    public void onSettingChanged() {
        // Callback from AppSettings; reloading keeps the application's cached settings current
        // after a change.
        WebAccessApplication.loadSettings(this);
    }


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// All four groups are hidden on every preparation so that only the listener, if any, can
		// show the ones that fit the current view.
		boolean ret = super.onPrepareOptionsMenu(menu);
		menu.setGroupVisible(R.id.menu_nas_group, false);
		menu.setGroupVisible(R.id.menu_list_group, false);
		menu.setGroupVisible(R.id.menu_gallery_group, false);
		menu.setGroupVisible(R.id.menu_send_group, false);
		if(mOptionsMenuListener != null) {
			mOptionsMenuListener.onPrepareOptionsMenu(menu);
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.xml.menu, menu);
		Log.d(TAG, "menuFileExp");

		// アップロードメニュー押下時
		MenuItem menuItem = menu.findItem(R.id.menu_uploadmenu);
		// With storage permission the tap reveals the picture/video and file entries; without it,
		// an explanation dialog appears first. Returning false leaves the tap unconsumed so normal
		// menu handling still runs.
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "MenuItem:" + item);

				// 外部ストレージ権限チェック
				if(!RuntimePermissionUtility.hasPermissions(getBaseContext(), RuntimePermissionUtility.PERMISSION_STORAGE)) {
					permissionStorageAlert(RUNTIME_PERMISSION_UPLOAD_STORAGE_ALERT, menu);
				}
				else {
					// 2: 外部ストレージ権限のリクエストコード
					requestAppPermission(2, menu);
				}

				return false;
			}
		});

		// Must come after inflation so the ViewController can find the inflated items.
		mViewController.setMenuClickListener(menu);

		super.onCreateOptionsMenu(menu);
		return true;
	}

	public void setUploadMenu(UploadMenu upload) {
		mUpload = upload;
	}

	public ViewController getViewController() {
		return mViewController;
	}
	
	/**
	 * Turning the screen on finishes this activity; turning it off is only logged.
	 */
	private BroadcastReceiver mScreenBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null) {
				if(action.equals(Intent.ACTION_SCREEN_ON)) {
					Log.d(TAG, "SCREEN_ON");
					finish();
				}
				else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
					Log.d(TAG, "SCREEN_OFF");
				}
			}
		}
	};

    /**
     * Looks up the email of the contact picked from the address book by matching display names.
     */
    private void setEmailData(Intent data) {
    	Uri contactData = Uri.parse(data.getDataString());
    	String name = getSelectedName(contactData);

    	// アドレス帳からEmailデータを取得
    	Map<String, String> map = new HashMap<String, String>();
    	ContentResolver cr = getContentResolver();
    	// Loads every email row from the contacts data table; the selection uses the mimetype
    	// column, filtered to the email item type.
    	Cursor cur = cr.query(
    	    ContactsContract.Data.CONTENT_URI,
    	    null,
    	    ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ?",
    	    new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
    	    null);
    	while (cur.moveToNext()) {
    		// 取得したデータをHashMapに保存する
    		String curName = cur.getString(cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
    		String curEmail = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
    		// Keyed by display name, so a later row overwrites an earlier one: a contact with two
    		// addresses keeps the last one returned, and two contacts with the same name collide.
    		map.put(curName, curEmail);
    		Log.d(TAG, "name = " + curName);
    		Log.d(TAG, "email = " + curEmail);
    	}
    	cur.close();

    	// 選択したユーザからEmailデータを取得する
    	String emailAdr = map.get(name);
    	Log.d(TAG, "selected Email = " + emailAdr);
    	mViewController.mContentViewController.mEditMenu.setEmail(emailAdr);
    }

    /**
     * Returns the display name of the last row at the picked contact URI, or an empty string when
     * the query returns no rows.
     */
    private String getSelectedName(Uri contactData) {
        String emailAdr = "";
        Cursor cur =  getContentResolver().query(contactData, null, null, null, null);
        while (cur.moveToNext()) {
                emailAdr = cur.getString(cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                Log.d(TAG, "selected name = " + emailAdr);
        }
        cur.close();

        return emailAdr;
    }

	/**
	 * Code 2 checks storage permission: when granted it shows the picture/video and file entries
	 * and returns true; otherwise it hides them, requests the permission on API 23 and above with
	 * request code 2, and returns false. Code 3 returns false without any action, and any other
	 * code returns true.
	 */
	public boolean requestAppPermission(int PERMISSION_REQ, Menu menu) {
		switch (PERMISSION_REQ) {
			case 2:
				// 外部ストレージ権限
				if( RuntimePermissionUtility.hasPermissions(getBaseContext(), RuntimePermissionUtility.PERMISSION_STORAGE) ) {
					// 外部ストレージ権限があればアップロードメニューを有効に
					menu.findItem(R.id.menu_pic_video).setVisible(true);
					menu.findItem(R.id.menu_file).setVisible(true);
					return true;
				}
				else {
					// 外部ストレージ権限が無い場合
					menu.findItem(R.id.menu_pic_video).setVisible(false);
					menu.findItem(R.id.menu_file).setVisible(false);
					// 権限を求める
					if(Build.VERSION.SDK_INT >= 23) {
						requestPermissions(RuntimePermissionUtility.PERMISSION_STORAGE, 2);
					}
				}
				return false;
			case 3:
				// 電話情報の権限
				return false;
		}

		return true;
	}

	/**
	 * The settings are reloaded only to choose the light or dark dialog style. The positive button
	 * re-enters requestAppPermission with code 2, which, since permission is still missing, hides
	 * the entries and asks the system; the negative button only dismisses.
	 */
	public void permissionStorageAlert(int storage, final Menu menu) {
		WebAccessApplication.loadSettings(this.getApplicationContext());
		// ユーザに権限を依頼するダイアログを出す
		AlertDialog.Builder builder;
		if ( WebAccessApplication.getAppSetting().getBackground() != 0 ) {
			builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
		}
		else {
			builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
		}
		// 設定ボタン
		builder.setPositiveButton(getString(R.string.runtime_permission_alert_positive_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if(Build.VERSION.SDK_INT >= 23) {
					// permission request
					requestAppPermission(2, menu);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.runtime_permission_alert_negative_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});

		AlertDialog dialog = builder.create();
		// The title and message are set on the created dialog, chosen by the storage argument.
		switch (storage) {
			case RUNTIME_PERMISSION_UPLOAD_STORAGE_ALERT:
				dialog.setTitle(getString(R.string.runtime_permission_upload_function_alert_title));
				dialog.setMessage(getString(R.string.runtime_permission_upload_function_alert_message));
				break;
			default:
				dialog.setTitle(getString(R.string.runtime_permission_storage_alert_title));
				dialog.setMessage(getString(R.string.runtime_permission_storage_alert_message));
				break;
		}
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// On denial, the permission matching the request code (0 and 1 camera, 2 storage, 3 phone
		// status) is checked with shouldShowRequestPermission; when it reports true a toast
		// explains the missing permission.
		if(! RuntimePermissionUtility.checkGrantResults(grantResults)) {
			// ユーザの許可が取れていない場合
			if (RuntimePermissionUtility.shouldShowRequestPermission(this, RuntimePermissionUtility.PERMISSION_CAMERA[0]) && requestCode == 0) {
				// 拒否した際に浮かぶダイアログのチェックを過去に行なっていた場合
				Toast.makeText(this, R.string.runtime_permission_no_camera_toast, Toast.LENGTH_SHORT).show();
			}
			else if (RuntimePermissionUtility.shouldShowRequestPermission(this, RuntimePermissionUtility.PERMISSION_CAMERA[0]) && requestCode == 1) {
				// 過去にチェックしていた場合
				Toast.makeText(this, R.string.runtime_permission_no_video_toast, Toast.LENGTH_SHORT).show();
			}
			else if (RuntimePermissionUtility.shouldShowRequestPermission(this, RuntimePermissionUtility.PERMISSION_STORAGE[0]) && requestCode == 2) {
				// 過去にチェックしていた場合
				Toast.makeText(this, R.string.runtime_permission_no_storage_toast, Toast.LENGTH_SHORT).show();
			}
			else if (RuntimePermissionUtility.shouldShowRequestPermission(this, RuntimePermissionUtility.PERMISSION_PHONE_STATUS[0]) && requestCode == 3) {
				// 過去にチェックしていた場合
				Toast.makeText(this, R.string.runtime_permission_no_phone_toast, Toast.LENGTH_SHORT).show();
			}
			else {
				// 権限が取れておらず、そもそも過去に権限ダイアログ自体を表示していない場合
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						switch (requestCode) {
							case 0:
								// カメラ権限のアラートを出す
								mRuntimePermit.showAlertDialog(getSupportFragmentManager(), getString(R.string.runtime_permission_dialog_type_camera));
								break;
							case 1:
								// 動画撮影権限のアラートを出す
								mRuntimePermit.showAlertDialog(getSupportFragmentManager(), getString(R.string.runtime_permission_dialog_type_camera));
								break;
							case 3:
								// 電話情報の権限のアラートを出す
								mRuntimePermit.showAlertDialog(getSupportFragmentManager(), getString(R.string.runtime_permission_dialog_type_phonestatus));
								break;
						}
					}
				});
			}
		}
		else {
			// 登録した処理実行
			switch (requestCode) {
				case 0:
					// カメラ
					mUpload.tackCapture();

					break;
				case 1:
					// 動画撮影
					mUpload.tackVideo();

					break;
				case 3:
					// 電話情報
					mViewController.mContentViewController.startMusicPlayList();

					break;
			}
		}
	}
}
