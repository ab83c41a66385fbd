/*
 * Builds the final confirmation step of registering a NAS or cloud storage: the constructor picks
 * a portrait or landscape layout, init() fills the header and prompt, and chained setters then
 * fill each label and value row and wire the buttons. The storage kind and cloud type stored at
 * construction decide the header text, hide the NAS name row, and relabel the user name as an
 * e-mail address. Every setter returns this, so a caller can build the dialog in one chained
 * expression before showing it.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;

/**
 * NAS, クラウドオープンダイアログクラス.<br>
 *
 */
public class OpenConfirmDialog extends Dialog {

	//タグ
	private static final String TAG = "OpenConfirmDialog";

	/**
	 * 確認ダイアログコンストラクタ
	 * @param context
	 *            コンテキスト
	 * @param kind
	 *            オリエンテーション種別
	 * @param nasType
	 *            NAS種別
	 * @param unregistedCloudType
	 *            クラウド種別
	 */
	public OpenConfirmDialog(Context context, int kind, Storage.StorageType nasType, int unregistedCloudType) {
		super(context, R.style.Theme_OpenDialog);
		LogUtil.d(TAG, "OpenConfirmDialog is newed.");
		// Both fields must be set before init() runs, because init() and the later setters branch
		// on them.
		mStorageKind = nasType;
		mCloudStorType = unregistedCloudType;

		//ダイアログの設定
		if(kind == Configuration.ORIENTATION_PORTRAIT){
			// The content view has to be set before init(), since every findViewById call in this
			// class searches only this layout. Both layouts must hold the same view ids, or a
			// lookup returns null and the following setText throws.
			setContentView(R.layout.open_dialog_confirm);
		}else{
			setContentView(R.layout.open_dialog_confirm_landscape);
		}

		//初期化
		init();
	}

	/**
	 * 初期化
	 */
	private void init() {
        // The NAS title and prompt are written first as defaults and are overwritten only for the
        // POGOPLUG kind, so any other storage kind keeps the NAS texts.
        TextView header = (TextView) findViewById(R.id.header);
        header.setText(R.string.nas_regist_title);
        TextView textView1 = (TextView) findViewById(R.id.text1);
        textView1.setText(R.string.nas_regist_confirm);
        // The kind is compared by reference with the factory's STORAGE_KIND_POGOPLUG constant, not
        // with Storage.StorageType.POGOPLUG as the other dialogs do.
        if( mStorageKind == StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG ){
	        switch(mCloudStorType) {
	        	case 0:
	        		header.setText(R.string.open_dialog_new_cloud);
	        		textView1.setText(R.string.cloudstor_regist_confirm);
	        		break;
	        	case 1:
	        		header.setText(R.string.open_dialog_new_cloudstation);
	        		textView1.setText(R.string.cloudstation_regist_confirm);
	        		break;
	        	case 2:
	        		header.setText(R.string.open_dialog_new_linkstation_cloudedtion);
	        		textView1.setText(R.string.linkstation_cloudedtion_regist_confirm);
	        		break;
	        	// Any unknown cloud type falls back to the same texts as type 0; for example, type
	        	// 5 shows the new-cloud header and cloud prompt.
	        	default:
	        		header.setText(R.string.open_dialog_new_cloud);
	        		textView1.setText(R.string.cloudstor_regist_confirm);
	        		break;
	        }
        }

	}

	/**
	 * NASコンピュータ名の内容を設定
	 * @param nasComName 表示文字列
	 * @return OpenConfirmDialog OpenConfirmDialog
	 */
	public OpenConfirmDialog setNasComNameContents(String nasComName){

		// The label and the value are always filled in, even when both rows are hidden just below.
		TextView textViewNasName = (TextView) findViewById(R.id.nasName);
		textViewNasName.setText(R.string.nas_name);
		TextView confirmNasName = (TextView)findViewById(R.id.confirmNasName);
		confirmNasName.setText(nasComName);
        // For the POGOPLUG kind the NAS name row is hidden with GONE, so it takes up no space in
        // the layout.
        if( mStorageKind == StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG ){
    		textViewNasName.setVisibility(View.GONE);
    		confirmNasName.setVisibility(View.GONE);
        }
		return this;
	}

	/**
	 * ユーザ名の内容を設定
	 * @param userName 表示文字列
	 * @return OpenConfirmDialog OpenConfirmDialog
	 */
	public OpenConfirmDialog setUserNameContents(String userName) {
		TextView textViewUserName = (TextView)findViewById(R.id.userName);
		textViewUserName.setText(R.string.nas_user_name);
		// The label is first set to the user name text and then replaced by the e-mail text for
		// the POGOPLUG kind.
		if( mStorageKind == StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG ){
			textViewUserName.setText(R.string.open_dialog_email);
		}
		TextView confirmUserName = (TextView)findViewById(R.id.confirmUserName);
        confirmUserName.setText(userName);
		return this;
	}

	/**
	 * パスワードの内容を設定
	 * @param password 表示文字列
	 * @return OpenConfirmDialog OpenConfirmDialog
	 */
	public OpenConfirmDialog setPasswordContents(String password) {
		TextView textViewPassword = (TextView)findViewById(R.id.password);
		textViewPassword.setText(R.string.nas_password);
		TextView confirmPassword = (TextView)findViewById(R.id.confirmPassword);
		// The password is shown here as plain text, as passed in.
		confirmPassword.setText(password);
		return this;
	}

	/**
	 * バックアップフォルダの内容を設定
	 * @param backupFolder 表示文字列
	 * @return OpenConfirmDialog OpenConfirmDialog
	 */
	public OpenConfirmDialog setBackupFolderContents(String backupFolder) {
		TextView textViewBackup = (TextView)findViewById(R.id.backup);
		textViewBackup.setText(R.string.backup_folder);
		TextView confirmBackup = (TextView)findViewById(R.id.confirmBackup);
		confirmBackup.setText(backupFolder);
		return this;
	}

	/**
	 * Wifi設定の内容を設定
	 * @param state 状態
	 * @return OpenConfirmDialog OpenConfirmDialog
	 */
	public OpenConfirmDialog setWifiStateContents(boolean state) {
		TextView textViewWifi = (TextView)findViewById(R.id.wifi);
		textViewWifi.setText(R.string.wifi_connect);
		TextView confirmWifi = (TextView)findViewById(R.id.confirmWifi);
		// The boolean is shown as a word rather than as a control: true displays the on string and
		// false the off string.
		if(state){
			confirmWifi.setText(R.string.on);
		}else{
			confirmWifi.setText(R.string.off);
		}
		return this;
	}

	/**
	 * 戻るボタンの登録を設定
	 * @param listener
	 *            戻るボタン押下時リスナ
	 * @return OpenConfirmDialog OpenConfirmDialog
	 */
	public OpenConfirmDialog setPreviousButton(View.OnClickListener listener) {
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setText(R.string.back);
		btnBack.setOnClickListener(listener);
		return this;
	}

	/**
	 * 次へボタンの登録を設定
	 * @param listener
	 *            次へボタン押下時リスナ
	 * @return OpenConfirmDialog OpenConfirmDialog
	 */
	public OpenConfirmDialog setNextButton(View.OnClickListener listener) {
		Button btnEnd = (Button)findViewById(R.id.btnNext);
		// The forward button's text comes from the gone string resource, not from the next string
		// used by the other dialogs.
		btnEnd.setText(R.string.gone);
		btnEnd.setOnClickListener(listener);
		return this;
	}

	/**
	 * 取消に対する動作を設定
	 * @param cancelable
	 *            取り消し有効 or 無効
	 * @param listener
	 *            キャンセルリスナ
	 * @return OpenConfirmDialog OpenConfirmDialog
	 */
	public OpenConfirmDialog setCancelAction(boolean cancelable, DialogInterface.OnCancelListener listener) {
		// When cancelable is false, the listener is not registered and any listener set earlier
		// stays attached, although it cannot fire while cancelling is disabled.
		setCancelable(cancelable);
		if (cancelable) {
			setOnCancelListener(listener);
		}

		return this;
	}

	//ストレージ種別
	private Storage.StorageType mStorageKind;
	//クラウド種別(ユーザ選択)
	private int mCloudStorType;
}
