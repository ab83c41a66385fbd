/*
 * Runs one automatic upload from the phone to the configured backup storage. The steps run in a
 * fixed order: report running, build a protocol client, log in, load settings, check them, collect
 * the phone's gallery files, optionally collect other folders, read the NAS file list, then
 * upload. A cancel check between the stages reports a cancel status and stops the run. The media
 * lists are gathered into the shared sp_ContentList, without duplicates, and drive the
 * notification progress up to 15%. Any exception is written to the history and reported as an
 * upload error.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.task.BaseStorageSyncTask;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MathUtil;
import jp.co.belviren.WebAccess.Status.HistoryManager;
import jp.co.belviren.WebAccess.Status.StatusManager;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class SyncTaskBackUp extends BaseStorageSyncTask
{
	private static final String TAG = "SyncTaskBackUp";
	
	public SyncTaskBackUp(Context c, String path)
	{
		super(c, 1, path);
		
		// The base class is handed this instance and the three status messages for use while the
		// task runs.
		mTask = this;
		mMsgExecute = c.getString(R.string.prosess_execute_backup);	//実行中：自動アップロード実行
		mMsgEnd = c.getString(R.string.process_end_backup);			//自動アップロード終了
		mMsgBreak = c.getString(R.string.process_break_backup);		//自動アップロード中止
	}

	/**
	 * コンテンツの初期化を行う
	 */
	@Override
	protected Boolean init (Protocol client)
	{
		LogUtil.d(TAG, "init");

		//ユーザ設定の取得
		super.initSetUpSmaphoInfo();
		
		// バックアップ対象ストレージ情報を設定
		super.initSetUpStorageInfo();
		
		// 選択フォルダ情報(バックアップ時固有)
		super.initSetUpSelectedFoldersInfoWhenBackup();
		
		return true;
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		LogUtil.d(TAG, "doInBackground");
		StorageAccessProtocolFactory sAccessProtocolFactory;
		try{
			// 0.7 自動アップロード実行中
			Log.d(TAG, "doInBackground: Status = BackupRunning");
			StatusManager.getInstance().noticeAutoUploadRunning(mContext);
			
			sAccessProtocolFactory = new StorageAccessProtocolFactory();	
			// The client's protocol is chosen from the backup storage's own type, and the storage
			// object carries the connection settings.
			Protocol client = sAccessProtocolFactory.createProtocol(WebAccessApplication.getBackupStorage().getStorageType(), WebAccessApplication.getBackupStorage());
			
			// 1 ログイン処理
			if (!super.login(client)){
				Log.d(TAG, "doInBackground: Status = BackupError");
				StatusManager.getInstance().noticeAutoUploadError(mContext);
				return false;
			}
			
			// 2 初期化を行う
			if (!init(client)){
				Log.d(TAG, "doInBackground: Status = BackupError");
				StatusManager.getInstance().noticeAutoUploadError(mContext);
				return false;
			}
			
			// 3 初期化後の状況で処理中断の判断をする
			if(!super.initcheck(client, true, false)){
				return false;
			}
    		
    		//中止チェック
    		if (isCancel()){
    			Log.d(TAG, "doInBackground: Status = BackupCancel");
    			StatusManager.getInstance().noticeAutoUploadCancel(mContext);
    			return false;
    		}
			
			// 4.1 スマートフォン側ファイルリスト取得（Gallery配下）
			if(!get_SmartPhonegalleryList()) return false;
    		
    		//中止チェック
    		if (isCancel()){
    			Log.d(TAG, "doInBackground: Status = BackupCancel");
    			StatusManager.getInstance().noticeAutoUploadCancel(mContext);
    			return false;
    		} 
			
			// 4.2 スマートフォン側ファイルリスト取得（Gallery以外）
			if(WebAccessApplication.getBackupStorage().isBackupOther()){
				if(!super.get_SmartPhonepathList(true)) return false;
			}
			
    		//中止チェック
    		if (isCancel()){
    			Log.d(TAG, "doInBackground: Status = BackupCancel");
    			StatusManager.getInstance().noticeAutoUploadCancel(mContext);
    			return false;
    		}
			
			// 5 NAS側ファイルリストを取得
			if (!super.get_Naspathlist_backup(client, true, false)) {
				return false;
			}
			
    		//中止チェック
    		if (isCancel()){
    			Log.d(TAG, "doInBackground: Status = BackupCancel");
    			StatusManager.getInstance().noticeAutoUploadCancel(mContext);
    			return false;
    		}
			
			// 6 NasへUP
			if(!super.update_to_NAS(client, Environment.getExternalStorageDirectory().getPath(),false)){
				return false;
			}
    		
			Log.d(TAG, "doInBackground: Status = BackupComplete");
			StatusManager.getInstance().noticeAutoUploadComplete(mContext);
			return true;
			
		}catch(Exception e){
			LogUtil.e(TAG, "Error!! " + e + "]");
			LogUtil.e(TAG, "Error!! " + e.getMessage() + "]");
			HistoryManager.getInstance().addHistory(mContext, mContext.getString(R.string.service_failed_exception), mRunKind, mRunType, "", "error", 1);
			Log.d(TAG, "doInBackground: Status = BackupError");
			StatusManager.getInstance().noticeAutoUploadError(mContext);
			return false;
		}
	}


	/**
	 * スマートフォン内容リストを取得する
	 * @return SmartPhonegalleryList
	 */
	protected Boolean get_SmartPhonegalleryList()
	{
		// Images, audio and video are scanned in that order, each only when its backup flag is
		// set; the first scan that fails stops the rest.
		LogUtil.d(TAG, "get_SmartPhonegalleryList");
		Boolean r = false;
		
		if(WebAccessApplication.getBackupStorage().isBackupPhoto()){
			if (!addGalleryContents(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				return r;
			}
		}
		
		if(WebAccessApplication.getBackupStorage().isBackupMusic()){
			if (!addGalleryContents(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
				return r;
			}
		}
		
		if(WebAccessApplication.getBackupStorage().isBackupMovie()){
			if (!addGalleryContents(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
				return r;
			}
		}
		
		LogUtil.d(TAG, "バックアップ：Gallery取得["+sp_ContentList.getContentsRecordLength()+"]");
		r = true;
		return r;
	}
	
	/**
	 * Adds every row of one MediaStore table to sp_ContentList, keyed by the file path in the
	 * _data column. Paths that are already listed are skipped, so files shared between tables are
	 * counted once. It returns false only when cancelled, and the cursor is closed on every exit.
	 */
	private boolean addGalleryContents (Uri contentUri) {
		String path = "";
		Long conSize = 0l;
		Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, null);
		try {
			// A missing, closed or empty cursor counts as success with nothing added.
			if(cursor == null || cursor.isClosed() || cursor.getCount() == 0){
				LogUtil.d(TAG, contentUri.toString() + "：データ無し");
				return true;
			}
		
			cursor.moveToFirst();
			for (int i=0; i<cursor.getCount(); i++) {
				if (isCancel()){
					Log.d(TAG, "addGalleryContents: Status = BackupCancel");
					StatusManager.getInstance().noticeAutoUploadCancel(mContext);
					return false;
				}
				
				path = cursor.getString(cursor.getColumnIndex("_data"));
				
				//既に追加したかチェック
				if(!sp_ContentList.getContentsPaths().contains(path)) {
					// File.length gives 0 for a file that cannot be read or no longer exists, so
					// the size recorded by MediaStore is used as a fallback.
					conSize = new File(path).length(); 
					if(conSize == 0)  conSize =	cursor.getLong(cursor.getColumnIndex("_size")); 
					
					sp_ContentList.addIntoContentsMapIfNotStillAdded(path, conSize, false);
					LogUtil.d(TAG, contentUri.toString() + "：[" + i + "] size=" + conSize + " path=" + path);
				}
				
				cursor.moveToNext();
				
				// 通知処理を更新する（何%の処理が終わったか）
				updateNotificationProgressBar(contentUri, i, cursor.getCount());
			}
			
		}finally{
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		
		return true;
	}
	
	/**
	 * 通知処理を更新する（何%の処理が終わったか）。バックアップ対象のファイルの種類毎に計算する
	 * ファイル種類毎に5%ずつ割り当てる
	 * @param uri 対象のURI
	 * @param current 現在
	 * @param max gallaryのファイルの最大件数
	 */
	private void updateNotificationProgressBar(Uri uri, int current, int max) {
		// The offsets 0, 5 and 10 keep images, audio and video in consecutive bands; any other URI
		// leaves the notification unchanged.
		if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			notifiManager.setNotificationLoad(MathUtil.percent(current, max, 5));
		} else if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			notifiManager.setNotificationLoad(5 + MathUtil.percent(current, max, 5));
		} else if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			notifiManager.setNotificationLoad(10 + MathUtil.percent(current, max, 5));
		}
	}
}
