/*
 * Builds the folder step of the NAS or cloud registration flow: the constructor picks a layout by
 * orientation, then setTitle() writes a header chosen from the storage kind and cloud type, plus a
 * fixed prompt. Chained setters fill the backup folder label and its summary text, and attach
 * listeners to the folder-selection, back and next buttons. Each setter returns this, so all of
 * them can be chained after the constructor.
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

/**
 * NAS, クラウドオープンダイアログクラス.<br>
 *
 */
public class OpenFolderDialog extends Dialog {

	//タグ
	private static final String TAG = "OpenFolderDialog";

	/**
	 * フォルダ選択ダイアログコンストラクタ
	 * @param context
	 *            コンテキスト
	 * @param kind
	 *            オリエンテーション種別
	 * @param nasType
	 *            NAS種別
	 * @param unregistedCloudType
	 *            クラウド種別
	 */
	public OpenFolderDialog(Context context, int kind, Storage.StorageType nasType, int unregistedCloudType) {
		super(context, R.style.Theme_OpenDialog);
		LogUtil.d(TAG, "OpenFolderDialog is newed.");
		// These must be assigned before init(), because setTitle() reads both of them.
		mStorageKind = nasType;
		mCloudStorType = unregistedCloudType;

		//ダイアログの設定
		if(kind == Configuration.ORIENTATION_PORTRAIT){
			// The layout is set before init() so that findViewById inside setTitle() can find the
			// header and prompt views.
			setContentView(R.layout.open_dialog_folder);
		}else{
			setContentView(R.layout.open_dialog_folder_landscape);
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

        TextView header = (TextView) findViewById(R.id.header);
        // Only NAS and POGOPLUG change the header; any other storage type keeps whatever header
        // text the layout defines.
        if (mStorageKind == Storage.StorageType.NAS) {
            header.setText(R.string.nas_regist_title);
        } else if (mStorageKind == Storage.StorageType.POGOPLUG) {
	        switch(mCloudStorType) {
	        	case 0:
	        		header.setText(R.string.open_dialog_new_cloud);
	        		break;
	        	case 1:
	        		header.setText(R.string.open_dialog_new_cloudstation);
	        		break;
	        	case 2:
	        		header.setText(R.string.open_dialog_new_linkstation_cloudedtion);
	        		break;
	        	// Cloud types other than 1 and 2, for example -1 or 3, use the same header as type
	        	// 0.
	        	default:
	        		header.setText(R.string.open_dialog_new_cloud);
	        		break;
	        }
		}
		((TextView) findViewById(R.id.text1)).setText(R.string.folder_input);

	}

	/**
	 * バックアップフォルダ内容のラベルを設定
	 *
	 * @return OpenFolderDialog OpenFolderDialog
	 */
	public OpenFolderDialog setTitleOfBackupFolderContents() {
		((TextView) findViewById(R.id.backup)).setText(R.string.backup_folder);
		return this;
	}

	/**
	 * バックアップフォルダ内容のサマリを設定
	 * @param backup_summary 表示文字列
	 * @return OpenFolderDialog OpenFolderDialog
	 */
	public OpenFolderDialog setSummaryOfBackupFolderContents(String backup_summary) {
		// The summary goes into the view with id backupEditText; this method does not read
		// anything back from it.
		TextView tv = (TextView) findViewById(R.id.backupEditText);
		tv.setText(backup_summary);
		return this;
	}

	/**
	 * 選択ボタンの登録を設定
	 * @param listener
	 *            フォルダ選択ボタンリスナ
	 * @return OpenFolderDialog OpenFolderDialog
	 */
	public OpenFolderDialog setBackupFolderSelectionButton(View.OnClickListener listener) {
		Button btnBackup = (Button)findViewById(R.id.btnBackup);
		btnBackup.setText(R.string.folder_select);
		// The folder-selection button only forwards clicks to the caller's listener; choosing the
		// folder and calling setSummaryOfBackupFolderContents with the result are left to the
		// caller.
		btnBackup.setOnClickListener(listener);
		return this;
	}

	/**
	 * 戻るボタンの登録を設定
	 * @param listener
	 *            戻るボタン押下時リスナ
	 * @return OpenFolderDialog OpenFolderDialog
	 */
	public OpenFolderDialog setPreviousButton(View.OnClickListener listener) {
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setText(R.string.back);
		btnBack.setOnClickListener(listener);
		return this;
	}

	/**
	 * 次へボタンの登録を設定
	 * @param listener
	 *            次へボタン押下時リスナ
	 * @return OpenFolderDialog OpenFolderDialog
	 */
	public OpenFolderDialog setNextButton(View.OnClickListener listener) {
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
	 * @return OpenFolderDialog OpenFolderDialog
	 */
	public OpenFolderDialog setCancelAction(boolean cancelable,
								DialogInterface.OnCancelListener listener) {
		// The cancel listener is registered only when cancelable is true; passing false leaves any
		// earlier listener in place.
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
