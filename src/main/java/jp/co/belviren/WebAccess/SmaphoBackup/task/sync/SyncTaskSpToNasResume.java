/*
 * Resumes a phone-to-storage sync with lists already gathered: the constructor stores the phone
 * contents, storage contents and both configured directory lists into inherited fields.
 * onPreExecute shows a cancellable progress dialog and starts the notification. doInBackground
 * logs in, updates the exclusive flag, uploads through update_to_NAS and deletes through
 * delete_from_NAS, checking cancel between steps. Unlike SyncTaskSpToNas.doInBackground, it runs
 * no init, listing or difference check, and no isCheckBreak ratio test, so deletion goes ahead
 * whatever share of files it removes.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.sync;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.SmaphoSideTaskData;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideTaskData;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.AppNotificationManager;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class SyncTaskSpToNasResume extends SyncTaskSpToNas {

	private final static String TAG = "SyncTaskSpToNasResume";
	
	public SyncTaskSpToNasResume(Context context, SmaphoSideTaskData smaphoSideTaskData, StorageSideTaskData storageSideTaskData, ArrayList<String> spSetDirList, ArrayList<StorageSideInfo> setDirList) {
		// The parent constructor sets mTask and the message strings. The content fields are then
		// replaced by the resumed data.
		super(context, "MANUAL");
		isBreak = false;
		
		sp_ContentList               = smaphoSideTaskData;
		nas_ContentList              = storageSideTaskData;
		sp_setdirs            = spSetDirList;
		nas_setDirContentList = setDirList;
	}

	@Override
	protected void onPreExecute() {
		LogUtil.d(TAG,"onPreExecute");
		// The run state is switched on before the dialog so the cancel button can turn it off
		// again.
		super.changeRun(true);

		mProgressDialog = makeDefaultProgressDialog(mContext, mMsgExecute);
		
		mProgressDialog.setButton(
			mContext.getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					// キャンセル処理
					mProgressDialog.setMessage(mContext.getString(R.string.process_cancel));
					// Cancelling only changes the run state; the running step finishes before an
					// isCancel check ends the run.
					changeRun(false);
				}
			}
		);
		mProgressDialog.show();

		
		notifiManager = new AppNotificationManager(mContext, mRunKind);
		// Progress starts at 25 because the gathering phases are skipped on resume.
		notifiManager.setNotificationLoad(25);
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		LogUtil.d(TAG,"doInBackground");

		Boolean ret = false;
		
		try{

			// ストレージに接続するためのファクトリーを作成
			StorageAccessProtocolFactory pFactory = new StorageAccessProtocolFactory();
			Protocol protocol = pFactory.createProtocol(WebAccessApplication.getSyncStorage().getStorageType(), WebAccessApplication.getSyncStorage());
			
			
			//　ログイン
			if(!super.login(protocol)){
				return false;
			}
			
			//排他処理フラグ更新
			super.setExclusiveFlagUpdateTask();
			
			//Cancelチェック
			if(isCancel()){ return false;	}
			
			// バックアップ設定にあってストレージ側にないファイル
			if(!super.update_to_NAS(protocol, WebAccessApplication.getSyncStorage().getSync(), true)){
				return false;
			}
			
			//cancelチェック
			if(isCancel()){ return false;	}

			//ストレージ側にのみあるファイルの削除
			if(!super.delete_from_NAS(protocol, WebAccessApplication.getSyncStorage().getSync()) ){
				return false;
			}
			
			
			ret = true;
			
		}catch(Exception e){
			// Any exception is logged with its message and the task reports false.
			LogUtil.e(TAG, "Error!! " + e.getMessage() + "]");
			ret = false;
		}

		return ret;
	}

}
