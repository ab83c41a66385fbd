/*
 * Resumes a storage-to-phone sync from data already collected, so it never lists or compares
 * contents itself. The constructor copies the phone contents, storage contents and both configured
 * directory lists into inherited fields. onPreExecute shows a cancellable progress dialog and
 * starts the notification, and doInBackground then logs in, updates the exclusive flag, applies
 * storage contents to the phone and deletes from the phone. Cancel is checked between steps, and
 * any failed step or exception ends the run with false.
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

public class SyncTaskSpFromNasResume extends SyncTaskSpFromNas{

	private final static String TAG = "SyncTaskSpFromNas";
	
	public SyncTaskSpFromNasResume(Context context, SmaphoSideTaskData smaphoSideTaskData, StorageSideTaskData storageSideTaskData, ArrayList<String> spDirsList, ArrayList<StorageSideInfo> setDirsList) {
		// The run kind is fixed to "MANUAL" whatever started the original run.
		super(context, "MANUAL");
		// Cleared here because this run never performs the mass-deletion check that sets it.
		isBreak = false;
		
		// These four inherited fields are read later by update_to_SP and delete_from_SP in place
		// of freshly gathered lists.
		sp_ContentList = smaphoSideTaskData;
		nas_ContentList = storageSideTaskData;
		sp_setdirs = spDirsList;
		nas_setDirContentList = setDirsList;
	}

	@Override
	protected void onPreExecute() {
		LogUtil.d(TAG,"onPreExecute");
		// The run state is set before the dialog appears so that the cancel button below has
		// something to switch off.
		super.changeRun(true);

		mProgressDialog = makeDefaultProgressDialog(mContext, mMsgExecute);
		mProgressDialog.setButton(
			mContext.getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					// キャンセル処理
					mProgressDialog.setMessage(mContext.getString(R.string.process_cancel));
					// Cancelling only changes the run state; the running step finishes, and
					// doInBackground stops at its next isCancel check.
					changeRun(false);
				}
			}
		);
		mProgressDialog.show();
		
		notifiManager = new AppNotificationManager(mContext, mRunKind);
		// Progress starts at 25 rather than zero because the gathering work is not repeated on
		// resume.
		notifiManager.setNotificationLoad(25);
		
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		LogUtil.d(TAG,"doInBackground");

		Boolean ret = false;
		
		try{

			// ストレージに接続するためのファクトリーを作成
			StorageAccessProtocolFactory pFactory = new StorageAccessProtocolFactory();
			// The protocol type comes from the configured sync storage, so login and transfers use
			// that storage's kind.
			Protocol protocol = pFactory.createProtocol(WebAccessApplication.getSyncStorage().getStorageType(), WebAccessApplication.getSyncStorage());
			
			//ログイン
			if(!super.login(protocol)){
				return false;
			}
			
			//排他処理フラグ更新
			super.setExclusiveFlagUpdateTask();
			//Cancelチェック
			if(isCancel()){ return false;	}

			//ストレージ側の内容をスマホへ反映
			if(!super.update_to_SP(protocol, WebAccessApplication.getSyncStorage().getSync(), true)){
				return false;
			}
			
			 //Cancelチェック
			 if(isCancel()){ return false;	}

			// Deletion from the phone runs only after the update step has succeeded and no cancel
			// was seen.
			if(!super.delete_from_SP(WebAccessApplication.getSyncStorage().getSync())){
				return false;
			}
			
			ret = true;
			
		}catch(Exception e){
			// Any exception from these steps is logged with its message and becomes a plain false
			// result.
			LogUtil.e(TAG, "Error!! " + e.getMessage() + "]");
			ret = false;
		}

		return ret;
	}

}
