/*
 * Builds the user name and password step of the NAS or cloud registration flow: the constructor
 * picks a portrait or landscape layout, and setTitle() writes a header and prompt chosen from the
 * storage kind and cloud type. Chained setters preload the user name and password edit fields, set
 * up a show-password checkbox, and attach the back, next and cancel handlers. For the POGOPLUG
 * kind the user name field is labelled as an e-mail address. Each setter returns this, so a caller
 * can configure the dialog in one chain.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;

/**
 * NAS, クラウドオープンダイアログクラス.<br>
 *
 */
public class OpenUserDialog extends Dialog {

	//タグ
	private static final String TAG = "OpenUserDialog";

	/**
	 * ユーザ名、パスワードダイアログコンストラクタ
	 * @param context
	 *            コンテキスト
	 * @param kind
	 *            オリエンテーション種別
	 * @param nasType
	 *            NAS種別
	 * @param unregistedCloudType
	 *            クラウド種別
	 */
	public OpenUserDialog(Context context, int kind, Storage.StorageType nasType, int unregistedCloudType) {
		super(context, R.style.Theme_OpenDialog);
		LogUtil.d(TAG, "OpenUserDialog is newed.");
		// Both fields must be set before init(), because setTitle() branches on them.
		mStorageKind = nasType;
		mCloudStorType = unregistedCloudType;

		//ダイアログの設定
		if(kind == Configuration.ORIENTATION_PORTRAIT){
			// The layout has to be in place before init(), since setTitle() looks up the header
			// and prompt views by id.
			setContentView(R.layout.open_dialog_user);
		}else{
			setContentView(R.layout.open_dialog_user_landscape);
		}

		//初期化
		init();
	}

	/**
	 * 初期化
	 */
	private void init() {

		//タイトル設定
		setTitle();

	}

	/**
	 * タイトルを設定する。
	 */
	private void setTitle() {

		TextView textViewHeader = (TextView) findViewById(R.id.header);
		TextView textViewUserPass = (TextView) findViewById(R.id.text1);
		// A storage type that is neither NAS nor POGOPLUG leaves both the header and the prompt as
		// the layout defines them.
		if (mStorageKind == Storage.StorageType.NAS) {

			textViewHeader.setText(R.string.nas_regist_title);
			textViewUserPass.setText(R.string.nas_user_name_password_input);

        } else if (mStorageKind == Storage.StorageType.POGOPLUG) {

	        switch(mCloudStorType) {
	        	case 0:
	        		textViewHeader.setText(R.string.open_dialog_new_cloud);
	        		textViewUserPass.setText(R.string.cloud_email_password_input);
	        		break;
	        	case 1:
	        		textViewHeader.setText(R.string.open_dialog_new_cloudstation);
	        		textViewUserPass.setText(R.string.cloudstation_email_password_input);
	        		break;
	        	case 2:
	        		textViewHeader.setText(R.string.open_dialog_new_linkstation_cloudedtion);
	        		textViewUserPass.setText(R.string.linkstation_cloudedtion_email_password_input);
	        		break;
	        	// An unlisted cloud type, such as 7, gets the same header and prompt as type 0.
	        	default:
	        		textViewHeader.setText(R.string.open_dialog_new_cloud);
	        		textViewUserPass.setText(R.string.cloud_email_password_input);
	        		break;
	        }
		}
	}

	/**
	 * ユーザ名の内容を設定
	 * @param userName 表示文字列
	 * @return OpenUserDialog OpenUserDialog
	 */
	public OpenUserDialog setUserNameContents(String userName) {
		TextView textViewUserName = (TextView) findViewById(R.id.userName);
		textViewUserName.setText(R.string.nas_user_name);
		// Unlike setTitle(), this check compares against the factory's STORAGE_KIND_POGOPLUG
		// constant.
		if( mStorageKind == StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG ){
			textViewUserName.setText(R.string.open_dialog_email);
		}
        EditText editTextUserName = (EditText) findViewById(R.id.userNameEditText);
        // The value goes into an editable field, so the user can change the preloaded name;
        // reading it back is left to the caller.
        editTextUserName.setText(userName);
		return this;
	}

	/**
	 * パスワードの内容を設定
	 * @param password 表示文字列
	 * @return OpenUserDialog OpenUserDialog
	 */
	public OpenUserDialog setPasswordContents(String password) {
		TextView textViewPassword = (TextView) findViewById(R.id.password);
		// The label uses the nas_password string whichever storage kind is set.
		textViewPassword.setText(R.string.nas_password);
        if( mStorageKind == StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG ){
    		textViewPassword.setText(R.string.nas_password);
    	}
        EditText editTextPassword = (EditText) findViewById(R.id.passwordEditText);
        editTextPassword.setText(password);
		return this;
	}

	/**
	 * パスワード表示・非表示チェックボックスの内容を設定
	 * @param state チェック状態
	 * @param checkedChangeListener チェック状態変更リスナ
	 * @return OpenUserDialog OpenUserDialog
	 */
	public OpenUserDialog setPasswordCheckBox(boolean state,
			CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		CheckBox checkBoxPasswordDisp = (CheckBox) findViewById(R.id.password_disp);
		checkBoxPasswordDisp.setText(R.string.open_dialog_password_disp);
		// The checked state is applied before the listener is attached. On a first call, the
		// listener passed in is not triggered by this initial state.
		checkBoxPasswordDisp.setChecked(state);
		// A null listener keeps whatever listener was attached before, instead of clearing it.
		if(checkedChangeListener != null){
			checkBoxPasswordDisp.setOnCheckedChangeListener(checkedChangeListener);
		}
		return this;
	}

	/**
	 * 戻るボタンの登録を設定
	 * @param listener
	 *            戻るボタン押下時リスナ
	 * @return OpenUserDialog OpenUserDialog
	 */
	public OpenUserDialog setPreviousButton(View.OnClickListener listener) {
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setText(R.string.back);
		btnBack.setOnClickListener(listener);
		return this;
	}

	/**
	 * 次へボタンの登録を設定
	 * @param listener
	 *            次へボタン押下時リスナ
	 * @return OpenUserDialog OpenUserDialog
	 */
	public OpenUserDialog setNextButton(View.OnClickListener listener) {
		Button btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setText(R.string.next);
		btnNext.setOnClickListener(listener);
		return this;
	}

	/**
	 * 取消に対する動作を設定
	 * @param cancelable
	 *            取り消し有効 or 無効
	 * @param listener
	 *            キャンセルリスナ
	 * @return OpenUserDialog OpenUserDialog
	 */
	public OpenUserDialog setCancelAction(boolean cancelable,
								DialogInterface.OnCancelListener listener) {
		// The cancel listener is attached only when cancelling is allowed; with false, an earlier
		// listener is not removed.
		setCancelable(cancelable);
		if (cancelable) {
			setOnCancelListener(listener);
		}

		return this;
	}

	private Storage.StorageType mStorageKind;	//ストレージ種別
	private int mCloudStorType;	//クラウド種別(ユーザ選択)
}
