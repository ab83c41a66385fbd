/*
 * Validates sync settings and NAS reachability, then starts one sync run in the chosen direction.
 * The sync direction picks both the run kind passed to init (4 for direction 0, else 3) and the
 * task started at the end: SyncTaskSpFromNas for direction 0, SyncTaskSpToNas otherwise. A failed
 * settings check, failed login, empty target-folder list or an already running sync stops the
 * service, and the last three also add a history entry. super.onStart runs only after every check
 * before it has passed.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.service;

import android.content.Intent;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.LoginManager;
import jp.co.belviren.WebAccess.SmaphoBackup.task.sync.SyncTaskSpFromNas;
import jp.co.belviren.WebAccess.SmaphoBackup.task.sync.SyncTaskSpToNas;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Status.HistoryManager;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class SyncService extends BaseService {

	private static final String TAG = "SyncService";
	
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG, "onStart");
        // A null intent carries no action to run, so the service stops at once.
        if (intent == null) {
            LogUtil.d(TAG, "Intent = null で終了");
            stopSelf();
            return;
        }
        // 同期方向が0の場合は、NASからスマホへ同期する
		if(WebAccessApplication.getSyncStorage().getSyncDirection()==0){
			init(this, 4, intent.getAction());
		}else{
			init(this, 3, intent.getAction());
		}

        // When the settings check fails the service stops without adding a history entry of its
        // own.
        if(!checkSettingAll(true)){
        	stopSelf();
        	return;
        }
        
        StorageAccessProtocolFactory factory = new StorageAccessProtocolFactory();
        Protocol protocol;
        protocol = factory.createProtocol(WebAccessApplication.getSyncStorage().getStorageType(), WebAccessApplication.getSyncStorage());
		
		LoginManager LoginManager = new LoginManager(this, WebAccessApplication.getSyncStorage(), protocol);
        // The login only proves the NAS can be reached, so the session is closed right away;
        // SyncTaskSpFromNas logs in again by itself.
        boolean bLogin = LoginManager.login();
        if (!bLogin) {
            LogUtil.d(TAG, "NAS接続不可");
			HistoryManager.getInstance().addHistory(context, 
					getString(R.string.service_check_nas_connect), 
					historyType,
					action,
					"",
					"error", 
					1);
            stopSelf();
            return;
        } else {
            // ログイン確認のみなのでログアウト
            LoginManager.logout();
        }

        // 同期対象フォルダが設定されていなければ同期しない
        if (WebAccessApplication.getSyncStorage().getSyncTargetFolderList().size() <= 0) {
            LogUtil.d(TAG, "同期対象フォルダ設定なし");
			HistoryManager.getInstance().addHistory(context, 
					getString(R.string.process_check_sync_folder), 
					historyType,
					intent.getAction(),
					"",
					"error", 
					1);
            stopSelf();
            return;
        }

        super.onStart(intent,startId);
        
        // A sync that is already running is recorded as a warning at level 2 rather than an error,
        // and no second task is started.
        if (WebAccessApplication.getSyncRun()) {
        	LogUtil.d(TAG, "すでに同期が起動中");
			HistoryManager.getInstance().addHistory(context, 
					getString(R.string.process_started_sync), 
					historyType,
					intent.getAction(),
					"",
					"warning", 
					2);
            stopSelf();
        } else {
			// スレッド起動
            if(WebAccessApplication.getSyncStorage().getSyncDirection()==0){
            	SyncTaskSpFromNas syncTaskFromNas = new SyncTaskSpFromNas(this,intent.getAction());
        		syncTaskFromNas.execute();
        	}else{
        		SyncTaskSpToNas syncTaskToNas = new SyncTaskSpToNas(this,intent.getAction());
        		syncTaskToNas.execute();
        	}
        }
	}

	public void onDestroy() {
		super.onDestroy();
		
        LogUtil.d(TAG, "onDestroy");
    }
}
