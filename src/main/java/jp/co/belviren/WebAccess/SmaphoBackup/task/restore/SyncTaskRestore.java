/*
 * Restores the selected backup folders from the backup storage to the phone as a background task
 * with run kind 2. doInBackground logs in, gathers storage info, checks the selected folders,
 * builds the phone path list and the NAS backup path list, and then copies to the phone under the
 * restore root. Any step that fails ends the run with false, and cancellation is checked between
 * the listing steps. No phone-side deletion step follows the copy.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.restore;

import android.content.Context;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.task.BaseStorageSyncTask;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

/*=============================================================================*/
/**
 *   Restoreのメインクラスです。
 */
public class SyncTaskRestore extends BaseStorageSyncTask {
	
	private static String TAG = "SyncTaskRestore";

	/*=============================================================================*/
	/**
	 *   コンストラクタです。
	 *   @param context		// アプリケーションのコンテキストです。
	 */
	/*=============================================================================*/
	public SyncTaskRestore(Context context, String runType){
		// Run kind 2 marks a restore, and the three strings are stored as the base task's execute,
		// end and break messages.
		super(context, 2, runType);
		this.mTask = this;
		mMsgExecute = context.getString(R.string.prosess_execute_restore);
		mMsgEnd = context.getString(R.string.process_end_restore);
		mMsgBreak = context.getString(R.string.process_break_restore);
	}
	
	/*=============================================================================*/
	/**
	 *   初期化処理です。
	 */
	/*=============================================================================*/
	protected Boolean init(){
		LogUtil.d(TAG,"init");
		
		super.initSetUpSmaphoInfo();
		super.initSetUpStorageInfo();
		
		super.initSetUpSelectedFoldersInfoWhenRestore();
	
		// 初期化完了
		return true;
	}

	/*=============================================================================*/
	/**
	 *   復元処理が実行される、Doバックグランド処理です。
	 */
	/*=============================================================================*/
	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		LogUtil.d(TAG,"doInBackground");

		Protocol protocol;
		try{
            StorageAccessProtocolFactory fac = new StorageAccessProtocolFactory();
            // Restore reads the backup storage settings, not the sync storage that the sync tasks
            // use.
            protocol = fac.createProtocol(WebAccessApplication.getBackupStorage().getStorageType(), WebAccessApplication.getBackupStorage());

            if (!super.login(protocol)) {
            	return false;
			}

        	// Nas共通情報の取得
			if(!init(protocol)){
				return false;
			}

			// Nas同期リスト項目取得・作成（STEP1）
			if(!super.initcheck(protocol, false, false)){ 
				return false;
			}
			if(isCancel()){
				return false;
			}

			// Nas同期リスト項目取得・作成（STEP2）
			if(!super.get_SmartPhonepathList(false)){
				return false;
			}
			if(isCancel()){
				return false;
			}

			// NAS同期リスト項目取得・作成（STEP3）
			if(!super.get_Naspathlist_backup(protocol,false,false)){
				return false;
			}
			if(isCancel()){
				return false;
			}
			if(!super.update_to_SP(protocol, WebAccessApplication.getBackupStorage().getRestore(),false)){
				return false;
			}
			return true;
		}
		catch(Exception e){
			LogUtil.e(TAG,"Error!! " + e.getMessage() + "]");
			return false;
		}
	}
}
