/*
 * Walks the user through turning on automatic download for a registered NAS. It uses a ViewFlipper
 * whose pages are a start page, a NAS list, a login form and a finish page. The enable button
 * either goes straight to login when exactly one storage is registered or moves to the list, where
 * tapping an entry chooses the storage by the same rule. The chosen storage is kept in
 * mSettingStorage, which showLogin and login both read, so it must be set before either runs.
 * login runs a NasProtocolTask that first fetches a redirect URL and then logs in; on success it
 * stores the credentials and shows the finish page, otherwise it shows one of two error dialogs.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Iterator;

import jp.co.belviren.WebAccess.FileExplorer.RegisterDialog;
import jp.co.belviren.WebAccess.FileExplorer.nas.manager.NasBackupManager;
import jp.co.belviren.WebAccess.FileExplorer.nas.manager.NasLoginManager;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasCommand;
import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasProtocolTask;
import jp.co.belviren.WebAccess.FileExplorer.storage.StorageListViewAdapter;
import jp.co.belviren.WebAccess.FileExplorer.storage.StorageViewController;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class AutoDownloadConfigureActivity extends Activity 
							implements StorageListViewAdapter.StorageListViewListener{
	private final String TAG = "AutoDownloadConfigureActivity";

	private Activity mActivity;
	private Button mButtonDisable;
	private Button mButtonSetting;
	private Button mButtonEnable;
	private Button mButtonSettingFinish;
	private Button mButtonPortal;
	private ViewFlipper mFlipper;
	private TextView mFinishMessage;
	private TextView mFinishDisableMessage;

	/**
	 * Child indices of mFlipper's pages in layout order; dispatchKeyEvent relies on the first page
	 * being index 0.
	 */
	private static final int flipperFirst = 0;
	private static final int flipperNasChoise = 1;
	private static final int flipperLogin = 2;
	private static final int flipperFinish = 3;

	private ListView mStorageListView;
	private StorageListViewAdapter mStorageListViewAdapter;
	private RegisterDialog mNasOpenDialog;
	private Dialog mOpenDialog;


	private Button mButtonLogin;
	private EditText mEditUser;
	private EditText mEditPassword;
	private CheckBox mCheckShowPassword;

	private Handler mHandler = new Handler();


	/**
	 * One watcher is shared by both fields, so an edit to either field re-checks both before
	 * enabling the login button.
	 */
	private LoginTextWatcher mCompleteTextWatcher = new LoginTextWatcher();

	/**
	 * The builders are kept for reuse: each failed login creates and shows a fresh dialog from one
	 * of them, and the OK button only closes it.
	 */
	AlertDialog.Builder mDialogBuilder;
	AlertDialog.Builder mConnectionErrorDialogBuilder;
	/**
	 * The storage being configured, cast to Nas wherever it is read; set by the enable button or a
	 * list tap before showLogin or login runs.
	 */
	Storage mSettingStorage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.autodownload_config);

		mActivity = this;

		mButtonDisable = (Button)findViewById(R.id.button_autodown_disable);
		mButtonSetting = (Button)findViewById(R.id.button_autodown_detailsetting);
		mButtonSettingFinish = (Button)findViewById(R.id.button_autodown_detailsetting_finish);
		mButtonEnable = (Button)findViewById(R.id.button_autodown_enable);
		mButtonPortal = (Button)findViewById(R.id.button_autodown_portal);

		mFlipper = (ViewFlipper)findViewById(R.id.autodown_viewflipper);
		mFinishMessage = (TextView)findViewById(R.id.autodown_finish_message);
		mFinishDisableMessage = (TextView)findViewById(R.id.autodown_finish_disable_message);

		//ログイン
		mButtonLogin = (Button)mFlipper.findViewWithTag("login");
		// The login widgets are looked up by tag inside the flipper, not by id.
		mEditUser = (EditText)mFlipper.findViewWithTag("user");
		mEditPassword = (EditText)mFlipper.findViewWithTag("password");
		mCheckShowPassword = (CheckBox)mFlipper.findViewWithTag("showpassword");
		mCheckShowPassword.setOnCheckedChangeListener(new OnShowPassCheckedChangeListener());

		mEditUser.addTextChangedListener(mCompleteTextWatcher);
		mEditPassword.addTextChangedListener(mCompleteTextWatcher);
		
		
		mFlipper.findViewWithTag("skip").setVisibility(View.GONE);

		mDialogBuilder = new AlertDialog.Builder( this ).
				setTitle(mActivity.getString(R.string.error)).
				setMessage(mActivity.getString(R.string.autoupdown_config_login_fail)).
				setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

			mConnectionErrorDialogBuilder = new AlertDialog.Builder( this ).
					setTitle(mActivity.getString(R.string.error)).
					setMessage(mActivity.getString(R.string.autoupdown_config_login_fail_connection)).
					setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			
		ButtonClickLister btnclick = new ButtonClickLister();
		mButtonDisable.setOnClickListener(btnclick);
		mButtonSetting.setOnClickListener(btnclick);
		mButtonEnable.setOnClickListener(btnclick);
		mButtonPortal.setOnClickListener(btnclick);
		mButtonLogin.setOnClickListener(btnclick);
		mButtonSettingFinish.setOnClickListener(btnclick);


		// The storage list must be loaded here, because the adapter, the visibility check below
		// and the enable button all read getStorageList.
		WebAccessApplication.loadStorageList(mActivity);

		mStorageListViewAdapter = new StorageListViewAdapter(mActivity);
		mStorageListViewAdapter.init();
		mStorageListViewAdapter.setStorageList(WebAccessApplication.getStorageList());
		mStorageListViewAdapter.setListener(this);

		mStorageListView = (ListView)findViewById(R.id.NasListViewSetBackup);
		mStorageListView.setAdapter(mStorageListViewAdapter);
		
		mStorageListView.setOnScrollListener(mStorageListViewAdapter);
		mStorageListView.setOnItemClickListener(new setOnSelectedStorage());
		
		//無効化・詳細設定ボタンは表示しない.
		boolean countNG = true;
		// countNG starts true and the loop only ever sets it to true, so the first branch runs:
		// the disable and detail-setting buttons are hidden and the enable button stays visible.
		Iterator<Storage> it = WebAccessApplication.getStorageList().iterator();
		for(int i = 0 ; i < WebAccessApplication.getStorageList().size() ; i++){
			Storage storage = it.next();
			if(storage.getListIndex() > 0){
				countNG = true;
			}
		}
		if(countNG){
			mButtonDisable.setVisibility(View.GONE);
			mButtonSetting.setVisibility(View.GONE);
		}
		else{
			mButtonEnable.setVisibility(View.GONE);
		}

		//NAS登録ダイアログの表示
		if(WebAccessApplication.getStorageList().size() == 0){
			// With nothing registered, the registration dialog opens at once; its callback reloads
			// the list and hands it to the adapter so the NAS list page shows the new entry.
			mNasOpenDialog = new RegisterDialog(this, mOpenDialog, true, false, new RegisterDialog.onRegisterListener(){
				public void onRegisterFinish()
				{
					WebAccessApplication.loadStorageList(mActivity);
					mStorageListViewAdapter.setStorageList(WebAccessApplication.getStorageList());
				}
			});
			mNasOpenDialog.showNasNameDialog();
		}
	}

	private class ButtonClickLister implements View.OnClickListener{
		public void onClick(View v) {
			if(v == mButtonDisable){
				//無効にする設定の場合
				showFinishView(false, "");
			}
			else if(v == mButtonSetting || v == mButtonSettingFinish){
				//設定の場合
			}
			else if(v == mButtonEnable){
				// With exactly one storage there is no choice to make, so the list page is skipped
				// and flow jumps to page 2 or to the login task.
				if(WebAccessApplication.getStorageList().size() == 1){
					mSettingStorage = (Storage)WebAccessApplication.getStorageList().get(0);
					// The login form is needed if the saved user or password is empty or auto
					// login is off; otherwise the saved credentials are used directly.
					if(((Nas)mSettingStorage).getUser().length() == 0 || 
					   ((Nas)mSettingStorage).getPassword().length() == 0 ||
					   ((Nas)mSettingStorage).getAutoLogin() == false){
						showLogin();
					}else{
						login(((Nas)mSettingStorage).getUser(), ((Nas)mSettingStorage).getPassword());
					}
				}
				else{
					// Moves from page 0 to page 1, the NAS list, where setOnSelectedStorage takes
					// over.
					mFlipper.showNext();
				}
			}
			else if(v == mButtonPortal){
				finish();
			}
			else if(v == mButtonLogin){
				// The user name is sent as typed, untrimmed, although the watcher trims it when
				// deciding whether to enable this button.
				AutoDownloadConfigureActivity.this.login(mEditUser.getText().toString(),mEditPassword.getText().toString());
			}
		}
	}
	
	private void showFinishView(boolean bEnable,String strMessage){
		// The finish page is taken as the last child, whatever flipperFinish says.
		int count = mFlipper.getChildCount();
		mFlipper.setDisplayedChild(count-1);
		if(bEnable == true){
			String messsage = mFinishMessage.getText().toString();
			// The message is appended after a line break; both callers pass "", so each successful
			// login adds one more line break to the text already shown.
			mFinishMessage.setText(messsage + "\n" + strMessage);
			mFinishMessage.setVisibility(View.VISIBLE);
			mFinishDisableMessage.setVisibility(View.GONE);
			mButtonSettingFinish.setVisibility(View.VISIBLE);
		}
		else{
			mFinishMessage.setVisibility(View.GONE);
			mFinishDisableMessage.setVisibility(View.VISIBLE);
			mButtonSettingFinish.setVisibility(View.GONE);
		}
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
			// Only a back-key press on a middle page is handled here. For example, on the login
			// page (2) back shows page 1, even if the user came straight from page 0 through the
			// single-storage shortcut; on pages 0 and last the default handling runs.
			if( event.getKeyCode() != KeyEvent.KEYCODE_BACK
					|| event.getAction() != KeyEvent.ACTION_DOWN 
					|| mFlipper.getDisplayedChild() == flipperFirst
					|| mFlipper.getDisplayedChild() == mFlipper.getChildCount()-1
			){
				return super.dispatchKeyEvent(event);			}
			mFlipper.showPrevious();
			return true;
	}
	
	private class OnShowPassCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecked restores the masked password input type; checked shows plain text.
			if( isChecked )
				mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			else
				mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

	}


	
	/**
	 * Same values as flipperNasChoise and flipperLogin.
	 */
	static final int viewRegisterNas	= 1;
	static final int viewLogin			= 2;
	
	private void showLogin(){
		int now = mFlipper.getDisplayedChild();
		// When the login page is already showing, as after a failed login from it, the fields keep
		// what the user typed instead of being refilled from the stored Nas.
		if(now != viewLogin){
			mFlipper.setDisplayedChild(viewLogin);
			mEditUser.setText(((Nas)mSettingStorage).getUser());
			mEditPassword.setText(((Nas)mSettingStorage).getPassword());
			mCheckShowPassword.setChecked(false);
		}
	}

	private void login(final String user, final String password){
		new NasProtocolTask(mActivity, true){
			private int loginCode = 0;
			NasLoginManager	loginManager;
			NasBackupManager	backupManager;
			@Override
			protected void onPreExecute() {
				mMessage = mActivity.getString(R.string.now_processing);
				super.onPreExecute();
			}
			@Override
			protected Integer doInBackground(Void... params) {
				Integer ret = -1;
				int getRedirectURLCode;
				Nas loginNas = (Nas)mSettingStorage;
				loginManager = new NasLoginManager(mActivity);
				// Both the static NasCommand and the login manager are pointed at the chosen Nas
				// before any network call.
				NasCommand.setNas(loginNas);
				loginManager.setNas(loginNas);
				
				// A cancelled task returns -6 at each checkpoint; if it reached onPostExecute it
				// would fall into the connection-error branch.
				if(isCancelled()) {
					Log.w(TAG, "canceled : after setNas");
					return -6;
				}
				getRedirectURLCode = loginNas.getRedirectURL();
				if(isCancelled()) {
					Log.w(TAG, "canceled : after getRedirectURL");
					return -6;
				}
					
				// A redirect code other than 200 is returned as the result and login is skipped,
				// so loginCode stays 0.
				if( getRedirectURLCode != 200){
					ret = getRedirectURLCode;
				}else{
					loginCode = loginManager.login(user, password);
					if(isCancelled()) {
						Log.w(TAG, "canceled : after getRedirectURL");
						return -6;
					}

					// The result is the redirect code, 200 here, while the login outcome travels
					// to onPostExecute in the loginCode field.
					ret = getRedirectURLCode;
				}
				return ret;
			}
			@Override
			protected void onPostExecute(Integer result) {
				Log.d(TAG, "onPostExecute : result = " +Integer.toString(result));
				// Decision on both codes: 200 and 200 is success; 200 with loginCode 401, say,
				// shows the login-failure dialog and the form; a non-200 result, or loginCode -2
				// or -3, shows the connection-error dialog.
				if( result == 200 && loginCode == 200){
					Log.d(TAG, "login success");
					// On success the credentials are written and both the storage list and the
					// backup storage are reloaded before the finish page appears.
					loginManager.setNasXML(user, password);
					WebAccessApplication.loadStorageList(mActivity);
					WebAccessApplication.loadBackupStorage(mActivity);
					showFinishView(true,"");
				}
				else if(result == 200 && loginCode != -2 && loginCode != -3){
					Log.d(TAG, "login fail : " + loginCode);
					mDialogBuilder.create().show();
					showLogin();
				}
				else{
					Log.d(TAG, "login fail connection : " + loginCode +", getRedirectURL : " + result);
					mConnectionErrorDialogBuilder.create().show();
				}
				super.onPostExecute(result);
			}
		}.execute((Void)null);
	}


	/**
	 * Deletion from this list does nothing on this screen.
	 */
	@Override
	public void onClickDelete(int position) {
		
	}

	@Override
	public StorageViewController.StorageViewState getViewState() {
		return StorageViewController.StorageViewState.NORMAL;
	}
	
	private class setOnSelectedStorage implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			Log.d(TAG, "setOnBackupStorage : onItemClick " + position);
			// The position indexes the application's storage list directly, so the adapter must
			// keep the same order as that list.
			mSettingStorage = (Storage)WebAccessApplication.getStorageList().get(position);
			if(((Nas)mSettingStorage).getUser().length() == 0 || 
				((Nas)mSettingStorage).getPassword().length() == 0 ||
				((Nas)mSettingStorage).getAutoLogin() == false){
				showLogin();
			}
			else{
				login(((Nas)mSettingStorage).getUser(), ((Nas)mSettingStorage).getPassword());
			}
		}
	}
	
	private class LoginTextWatcher implements TextWatcher{

		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {}

		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			
			String user = mEditUser.getText().toString().trim();
			String pass = mEditPassword.getText().toString();

			// The password is checked untrimmed, so a password of spaces still enables login,
			// while a user name of spaces does not.
			if( user.length() > 0 && pass.length() > 0 )
				mButtonLogin.setEnabled(true);
			else
				mButtonLogin.setEnabled(false);
		}
	}
	
}
