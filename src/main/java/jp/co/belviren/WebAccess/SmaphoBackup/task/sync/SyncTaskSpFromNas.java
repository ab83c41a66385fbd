/*
 * Mirrors the NAS sync folders onto the phone: files are copied from the NAS, then phone entries
 * with no NAS counterpart are deleted. doInBackground runs its steps in a fixed order (login,
 * storage info, folder checks, NAS list, sync check, phone list), and all of these come before the
 * mass-deletion check and the deletion, which read the phone and NAS content lists held in the
 * base class. If the pending deletions reach half of the phone entries, the run stops with isBreak
 * set. Otherwise update_to_SP copies the files and delete_from_SP removes the phone-only entries,
 * skipping protected folders and oversized entries.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.sync;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.DeleteFileInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.SmaphoSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.task.BaseStorageSyncTask;
import jp.co.belviren.WebAccess.SmaphoBackup.task.utils.SyncTaskUtils;
import jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MathUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.StringUtil;
import jp.co.belviren.WebAccess.Status.HistoryManager;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

/*=============================================================================*/
/**
 * NASからスマホへの同期処理のメインクラスです。
 */
/*=============================================================================*/
public class SyncTaskSpFromNas extends BaseStorageSyncTask {
	
	private static final String TAG = "SyncTaskSpFromNas";
	
	/*=============================================================================*/
	/**
	 *   コンストラクタです。
	 *   @param context		// アプリケーションのコンテキストです。
	 */
	/*=============================================================================*/
	public SyncTaskSpFromNas(Context context, String runType){
		// Run kind 4 is the same value SyncService passes to init for sync direction 0.
		super(context, 4, runType);
		this.mTask = this;
		mMsgExecute = context.getString(R.string.prosess_execute_sync_to_sp);
		mMsgEnd = context.getString(R.string.process_end_sync_to_sp);
		mMsgBreak = context.getString(R.string.process_break_sync_to_sp);
	}

	/*=============================================================================*/
	/**
	 *   同期実行時に実行されるdoInBackgroundです。
	 */
	/*=============================================================================*/
	@Override
	protected Boolean doInBackground(Void... arg0) {
		 LogUtil.d(TAG,"doInBackground");

		 Protocol protocol;
		 try{

            StorageAccessProtocolFactory fac = new StorageAccessProtocolFactory();
            // Uses the sync storage settings, whereas the restore task uses the backup storage.
            protocol = fac.createProtocol(WebAccessApplication.getSyncStorage().getStorageType(), WebAccessApplication.getSyncStorage());

			if(!super.login(protocol)){
				return false;
			}

        	// Nas共通情報の取得
		    if(!super.init(protocol)){
				return false;
			}

		    // Nas同期チェック
		    if(!initcheck(protocol)){
				return false;
			}
			if(isCancel()){
				return false;
			}
			
			// Nas同期リスト項目取得・作成（STEP1）
			if(!super.get_Naspathlist_sync(protocol,true,false)){
				return false;
			}

			// Nas同期リスト項目取得・作成（STEP2）
			if(!super.syncChecnk(protocol,true,false)){
				return false;
			}

			if(isCancel()){
				return false;
			}

			if(!super.get_SmartPhonepathList(false)){
				return false;
			}

			if(isCancel()){
				return false;
			}
			
		    // 大量削除の抑制確認
			isBreak=false;
			// A mass deletion ends the run with true, not false, and with isBreak set, so nothing
			// is copied or deleted.
			if(isCheckBreak(WebAccessApplication.getSyncStorage().getSync())){
				// 大量削除となるため中断する
				isBreak = true;
				return true;
			}
			
			// ここより 大量削除OK
			if(!super.update_to_SP(protocol, WebAccessApplication.getSyncStorage().getSync(),true)){
				return false;
			}

			if(isCancel()){
				return false;
			}

			if(!delete_from_SP(WebAccessApplication.getSyncStorage().getSync())){
				return false;
			}

			return true;
		}
		catch(Exception e){
			LogUtil.e(TAG,"Error!! " + e.getMessage() + "]");
			return false;
		}
	}

	// 大量削除時の警告確認ダイアログの表示の要否確認
	private  boolean isCheckBreak(String sp_root){
		  ArrayList<DeleteFileInfo> deleteFiles = getDeleteTargetFiles(sp_root); 
		  double d = (double)deleteFiles.size() / (double)sp_ContentList.getContentsRecordLength();
		  if(d>=0.5){
			  return true;
		  }
		  return false;
	}
	
	/*=============================================================================*/
	/**
	 *   Nas同期チェック処理です。
	 */
	/*=============================================================================*/
	protected Boolean initcheck(Protocol protocol){
		LogUtil.d(TAG, "initcheck");
		File orgnialFile = new File(WebAccessApplication.getSyncStorage().getSync());
		if(!orgnialFile.exists()){
			checkmsgbuffer.append(mContext.getResources().getString(R.string.process_check_sync_sp_folder_not_found) + "[" + WebAccessApplication.getSyncStorage().getSync() + "]");
			return false;
		}else
		// Nas同期先フォルダ項目チェック
		if(!super.initCheckSlctedFolderOfStorage(protocol, true)){
			return false;
		}else{
			// 初期化完了
			return true;
		}
	}

	/*=============================================================================*/
	/**
	 *   NAS側に存在しないコンテンツをスマホ側から削除する処理です。
	 */
	/*=============================================================================*/
	protected Boolean delete_from_SP(String sp_root)
	{
		LogUtil.d(TAG, "バックアップ：スマホ側["+sp_ContentList.getContentsRecordLength()+"]");
		LogUtil.d(TAG, "バックアップ：NAS側["+nas_ContentList.getContentsRecordLength()+"]");
		
		// 削除対象ファイルの抽出
        ArrayList<DeleteFileInfo> sp_deleteFiles = getDeleteTargetFiles(sp_root); 

		// 削除をスキップしたパス、削除済みフォルダのリスト
		ArrayList<String> sp_deletedir = new ArrayList<String>();
		
		// 削除処理
		StorageCommon sCommon = WebAccessApplication.getSyncStorage();
		boolean deleteResult = true;
		// NAS側に存在しないコンテンツ（フォルダとファイル）を削除
		
		//「同期対象ホルダ、サブフォルダのパス一覧」を作る
		ArrayList<String> setDirsforDontRemove = new ArrayList<String>();
		
		// Converts the sync size limit from megabytes to bytes in long arithmetic, so a limit of
		// 10 gives 10 * 1024 * 1024 = 10485760.
		long maxSize = WebAccessApplication.getSyncStorage().getSyncFileSize() * 1024L * 1024L;
		
		for (DeleteFileInfo deleteFile : sp_deleteFiles) {
			// An oversized entry goes on the skip list before any deletion. Because the skip test
			// matches by path prefix, paths under it are kept too.
			if(deleteFile.isSizeOver(maxSize)){
				sp_deletedir.add(deleteFile.mPath);
				LogUtil.d(TAG, "delete_from_NAS:ファイルサイズ制限のためスキップ。[" +    deleteFile.mPath + "]"); 
				// The history is reloaded from its file before each skip entry is added.
				HistoryManager.LoadFromFile(mContext);
				HistoryManager.getInstance().addHistory(mContext, 
						mContext.getString(R.string.log_skip_rm_size), 
						this.mRunKind, 
						this.mRunType,
						deleteFile.mPath ,
						"warning", 
						2);
			}
		}

		// For STORAGE_KIND_POGOPLUG, each path is prefixed with its device and service name before
		// its directories are collected, while other storage types use the contents path alone. In
		// both branches the indexOf check keeps each directory only once.
		if(sCommon.getStorageType()==StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG){

			for(int i = 0;i<nas_setDirContentList.size();i++){
				// デバイス名・サービス名を付けたNAS側パス
				String strNASPath = SyncTaskUtils.getPathNameOfDeviceServiceName(
						nas_setDirContentList.get(i).getDeviceName(), 
						nas_setDirContentList.get(i).getServiceName())
						+ nas_setDirContentList.get(i).getContentsPath();

				ArrayList<String> alnasDirPathList = new ArrayList<String>();
				StringUtil.getDirs(strNASPath, alnasDirPathList);
				for ( int j= 0; j < alnasDirPathList.size(); j++ ) {
					if(setDirsforDontRemove.indexOf(alnasDirPathList.get(j))< 0){
						setDirsforDontRemove.add(alnasDirPathList.get(j));				
					}
				}
			}

		
		} else {
			for(int i = 0;i<nas_setDirContentList.size();i++){
				
				String strNASPath = nas_setDirContentList.get(i).getContentsPath();					
				ArrayList<String> alnasDirPathList = new ArrayList<String>();
				StringUtil.getDirs(strNASPath, alnasDirPathList);
				for ( int j= 0; j < alnasDirPathList.size(); j++ ) {
					if(setDirsforDontRemove.indexOf(alnasDirPathList.get(j))< 0){
						setDirsforDontRemove.add(alnasDirPathList.get(j));				
					}
				}
			}
		}

		//ファイルの削除処理
		for( int j= 0; j < sp_deleteFiles.size(); j++ ) {
			// Cancellation is checked before each deletion and returns false, leaving the earlier
			// deletions in place.
			if (isCancel()) { return false; }

			//処理済フォルダ配下にあるパスは無視
			boolean skip_flag = false;
			for(int k=0; k<sp_deletedir.size(); k++){
				// Paths equal to or under a deleted folder or an oversized path are skipped, so
				// children of a removed folder are not deleted again.
				String skipDir = sp_deletedir.get(k);
				String curPath = sp_deleteFiles.get(j).mPath;
				if(curPath.equals(skipDir) || curPath.startsWith(skipDir.endsWith(File.separator) ? skipDir : skipDir + File.separator)){
					skip_flag = true;
					break;					
				}
			}
			//「同期対象・サブフォルダのパス」に一致するものは削除しない
			if(!skip_flag){
				// A target is kept when its path, converted to storage form, equals any protected
				// directory.
				for( int k = 0; k < setDirsforDontRemove.size(); k++ ){
					if(setDirsforDontRemove.get(k).equals(
						SyncTaskUtils.matchSmaphoRootToStorage(sp_deleteFiles.get(j).mPath, sp_root, null, true, null, null))){
						LogUtil.d(TAG,"指定フォルダに含まれるパスはスマホ側から削除しない(true)[" + setDirsforDontRemove.get(k) + "]");
						LogUtil.d(TAG,"{指定フォルダに含まれるパスはスマホ側から削除しない(true)[" + SyncTaskUtils.matchSmaphoRootToStorage(sp_deleteFiles.get(j).mPath, sp_root, null, true, null, null) + "]");
						skip_flag = true;
						break;
					}else{
						LogUtil.d(TAG,"{デバイス名-サービス名}と一致する場合にはスマホ側から削除しない(false)[" + setDirsforDontRemove.get(k) + "]");
						LogUtil.d(TAG,"{デバイス名-サービス名}と一致する場合にはスマホ側から削除しない(false)[" + SyncTaskUtils.matchSmaphoRootToStorage(sp_deleteFiles.get(j).mPath, sp_root, null, true, null, null) + "]");
					}
				}
			}

			if(skip_flag){
				LogUtil.d(TAG, "delete_from_SP:NASにないのでスマホより削除★★★(削除済みスキップ)["+ sp_deleteFiles.get(j).mPath + "]");
			}else{
				//フォルダ・ファイルを削除
		    	deleteResult = FileUtil.deleteFile(sp_deleteFiles.get(j).mPath);
		    	if(!deleteResult){
						// ここで停止する
					LogUtil.d(TAG,"delete_from_SP:削除に失敗したため処理を中断しました。[" + sp_deleteFiles.get(j).mPath + "]");
					errormsgbuffer.append(mContext.getString(R.string.process_error_delete_2) + "[" + sp_deleteFiles.get(j).mPath + "]");
					// Stops at the first failed deletion, so later targets are never tried.
					return false;
				}
		    	// Only directories join the skip list, so their children later in the list are not
		    	// deleted a second time.
		    	if(sp_deleteFiles.get(j).mIsDir){
			    	//処理済フォルダ配下にあるパスは無視する リスト
			    	sp_deletedir.add(sp_deleteFiles.get(j).mPath);
		    	}
				LogUtil.d(TAG, "delete_from_SP:NASにないのでスマホより削除★★★["+ sp_deleteFiles.get(j).mPath + "]");
			}

			// Progress is MathUtil.percent(j, size, 10) plus 90, so the deletion phase is reported
			// above 90.
			notifiManager.setNotificationLoad(MathUtil.percent(j, sp_deleteFiles.size(), 10) + 90);
		}

		return true;
	}

	/**
	 * Builds the delete targets: each phone path is converted to its storage form using the backup
	 * folder's device and service names. Paths missing from the NAS path set become targets that
	 * carry their path, directory flag and size. An empty phone path set yields an empty list.
	 */
	private ArrayList<DeleteFileInfo> getDeleteTargetFiles(String sp_root){

		ArrayList<DeleteFileInfo> files = new ArrayList<DeleteFileInfo>();
		DeleteFileInfo file;
        // NAS側に存在しないコンテンツ（フォルダとファイル）を削除対象とする
		Set<String>smaphoContentsPathsSet = sp_ContentList.getContentsPaths();
		for (String smaphoContentsPath : smaphoContentsPathsSet) {
			if(!nas_ContentList.getContentsPaths().contains(SyncTaskUtils.matchSmaphoRootToStorage(smaphoContentsPath, sp_root, null, true, WebAccessApplication.getSyncStorage().getBackupFolderDeviceName(), WebAccessApplication.getSyncStorage().getBackupFolderServiceName()))){
				LogUtil.d(TAG, "ストレージ側にないので削除対象["+smaphoContentsPath+"]");
				file = new DeleteFileInfo();
				SmaphoSideInfo sp_info = sp_ContentList.getContents(smaphoContentsPath);
				file.mPath = smaphoContentsPath;
				file.mIsDir = sp_info.isDir();
				file.mSize = sp_info.getContentsSize();
				files.add(file);
			}
			else{
				LogUtil.d(TAG, "ストレージ側にあるので削除対象外["+smaphoContentsPath+"]");
			}
		}
			
		return files;
	}


	/**
	 * Supplies the warning text for a mass deletion during NAS-to-phone sync.
	 */
	@Override
	protected String getAlertMessageOfMassDeletion() {
		return mContext.getResources().getString(R.string.prosess_execute_sync_to_sp_warn);
	}

}
