/*
 * Syncs phone contents to storage as one background run of inherited steps: login, init, home
 * directory check, storage path listing, difference check and phone path listing. Each step
 * returns false on failure, and cancel is checked between them. Before anything is written,
 * isCheckBreak stops the run as a success with isBreak set when too many storage files would be
 * deleted. Otherwise update_to_NAS uploads, and delete_from_NAS removes storage entries the phone
 * no longer has. Both the check and the deletion get their candidates from getDeleteTargetFiles,
 * which reads the shared sp_ContentList, nas_ContentList and nas_setDirContentList fields.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.DeleteFileInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.ExclusiveControlFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.StorageAccessFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.task.BaseStorageSyncTask;
import jp.co.belviren.WebAccess.SmaphoBackup.task.utils.SyncTaskUtils;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MathUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.StringUtil;
import jp.co.belviren.WebAccess.Status.HistoryManager;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class SyncTaskSpToNas extends BaseStorageSyncTask {

	private final static String TAG = "SyncTaskSpToNas";
	
	// コンストラクタ
	public SyncTaskSpToNas(Context context, String runKind) {
		super(context, 3, runKind);
		this.mTask = this;

		// メッセージ文字列の設定
		this.mMsgExecute	= context.getString(R.string.prosess_execute_sync_to_nas);
		this.mMsgEnd		= context.getString(R.string.process_end_sync_to_nas);
		this.mMsgBreak		= context.getString(R.string.process_break_sync_to_nas);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		LogUtil.d(TAG,"doInBackground");

		Boolean ret = false;
		
		try{
			// ストレージに接続するためのファクトリーを作成
			StorageAccessProtocolFactory pFactory = new StorageAccessProtocolFactory();
			Protocol protocol = pFactory.createProtocol(WebAccessApplication.getSyncStorage().getStorageType(), WebAccessApplication.getSyncStorage());
			
			//　ログイン 【ストレージ】
			if(!super.login(protocol)){
				return false;
			}
			
			//バックアップ先ストレージ側の状況を確認
			if(!super.init(protocol)){
				return false;
			}
			//ホームディレクトリの確認 
			if(! super.initcheck(protocol, false, true)){
				return false;
			}
			
			//現在のバックアップ対象ディレクトリを取得
			if( ! super.get_Naspathlist_sync(protocol, true, true) ){
				return false;
			}

			//cancelチェック
			if(isCancel()){ return false;	}
			
			//前回同期時と現在に差異がないかチェック
			if( ! super.syncChecnk(protocol, true , true) ){
				return false;
			}
			
			//cancelチェック
			if(isCancel()){ return false;	}
			
			//スマートフォン側ファイルリスト取得   ＝＝＝＝＝＝＞＝＝＝＝＝＝＝＞＝＝＝＝＝＝＝＞＝＝＝＝＝＝＝＞＝＝＝＝＝＝＝＞＝＝＝＝＝＝
			if(! super.get_SmartPhonepathList(true)){
				return false;
			}
			
			//cancelチェック
			if(isCancel()){ return false;	}

			//ここから同期局面とは関係なくイレギュラーな状況についてチェック開始
			
			isBreak = false;
			
			// The ratio check runs before any upload or delete, so a stopped run leaves storage
			// untouched.
			if( isCheckBreak( WebAccessApplication.getSyncStorage().getSync()) ){
				isBreak = true;//削除対象が規定値を超えているため中断
				// Returning true with isBreak set lets the result tell this intended stop apart
				// from a failure, which returns false.
				return true;// 成功扱いで返す
			}
			
			
			// バックアップ設定にあってストレージ側にないファイル
			if(!super.update_to_NAS(protocol, WebAccessApplication.getSyncStorage().getSync(), true)){
				return false;
			}
			
			//cancelチェック
			if(isCancel()){ return false;	}

			//ストレージ側にのみあるファイルの削除
			if(!delete_from_NAS(protocol, WebAccessApplication.getSyncStorage().getSync()) ){
				return false;
			}
			
			
			ret = true;
			
		}catch(Exception e){
			LogUtil.e(TAG, "Error!! " + e.getMessage() + "]");
			ret = false;
		}

		return ret;
	}
	
	//スマートフォン側の件数に対して削除対象ファイルが50%以上の場合には削除処理中止とする。
	private boolean isCheckBreak(String smaphoBackUpDir ){
		
		// The target list is built here and then built again inside delete_from_NAS.
		int getTarget	= getDeleteTargetFiles( smaphoBackUpDir).size();
		int NAStargetnum = sp_ContentList.getContentsRecordLength();
		
		
		// With 30 targets and 60 phone records, 30/60 = 0.5 stops the run, while 29 targets give
		// about 0.483 and it goes on. With zero phone records, any targets give Infinity and stop
		// it, and zero targets give NaN, which fails the comparison.
		double totalnum =(double) getTarget / (double)NAStargetnum;
		
		LogUtil.d(TAG,"isCheckBreak["+totalnum+"]");

		if( totalnum >= 0.50){
			return true;
		}
		
		return false;
	}
	
	protected Boolean delete_from_NAS(Protocol protocol, String smaphoBackUpDir){
		LogUtil.d(TAG, "delete_from_NAS:バックアップ：スマホ側[" + sp_ContentList.getContentsRecordLength() + "]");
		LogUtil.d(TAG, "delete_from_NAS:バックアップ：ストレージ側[" + nas_ContentList.getContentsRecordLength() + "]");
		
		ArrayList<DeleteFileInfo> nas_deleteFiles = getDeleteTargetFiles( smaphoBackUpDir);
		boolean skip_flag;
		ArrayList<String> nas_deletedir  = new ArrayList<String>();
		ArrayList<String>setDirsforDontRemove = new ArrayList<String>();
		StorageCommon common = WebAccessApplication.getSyncStorage();
		StorageAccessFacade facade;
		
		// The limit is set in megabytes. The cast on the first operand makes the whole product
		// long, so 4096 MB becomes 4,294,967,296 bytes without int overflow.
		long setlimit = (long) WebAccessApplication.getSyncStorage().getSyncFileSize()* (long)1024 * (long)1024;
		// Files for which isSizeOver is true go into nas_deletedir, so the deletion loop skips
		// them and every path beneath them. Each skip is recorded in history as a warning.
		for (DeleteFileInfo fileInfo : nas_deleteFiles) {
			if (fileInfo.isSizeOver(setlimit)) {
				nas_deletedir.add(fileInfo.mPath);
				LogUtil.d(TAG, "delete_from_NAS:ファイルサイズ制限のためスキップ。[" + fileInfo.mPath + "]");
				HistoryManager.LoadFromFile( mContext );
				HistoryManager.getInstance().addHistory( mContext,
														 mContext.getString(R.string.log_skip_rm_size),
														 this.mRunKind,
														 this.mRunType,
														 fileInfo.mPath,
														 "warning",
														 2 );
			}
		}
		
		//Pogoplugの場合デバイス名・サービス名をパスに付加する
		if(common.getStorageType() == StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG) {
			// For Pogoplug, each configured directory is prefixed with its device and service
			// names before being expanded. This makes the protected set match that storage's path
			// form.
			for(int i = 0 ; i<nas_setDirContentList.size(); i++){
				String dirName = SyncTaskUtils.getPathNameOfDeviceServiceName(nas_setDirContentList.get(i).getDeviceName(), nas_setDirContentList.get(i).getServiceName())
						 +  nas_setDirContentList.get(i).getContentsPath();
				
				ArrayList<String> dirs = new ArrayList<String>();
				StringUtil.getDirs(dirName , dirs);
				
				for(int k = 0; k<dirs.size();k++){
					// indexOf keeps setDirsforDontRemove free of duplicates when configured
					// directories share parents.
					if(setDirsforDontRemove.indexOf(dirs.get(k)) < 0){
						setDirsforDontRemove.add(dirs.get(k));
					}
				}
			}
		} else {
			for(int i = 0 ; i<nas_setDirContentList.size(); i++){
				String dirName = nas_setDirContentList.get(i).getContentsPath();
				
				ArrayList<String> dirs = new ArrayList<String>();
				StringUtil.getDirs(dirName , dirs);
				
				for(int k = 0; k<dirs.size();k++){
					if(setDirsforDontRemove.indexOf(dirs.get(k)) < 0){
						setDirsforDontRemove.add(dirs.get(k));
					}
				}
			}
		}
		
		facade = new StorageAccessFacade(protocol,WebAccessApplication.getSyncStorage());
		
		for(int j=0; j<nas_deleteFiles.size(); j++){
			// Cancel is checked before each file, so a cancelled run returns false with earlier
			// deletions already done.
			if(isCancel()){return false;}

			skip_flag = false;
			
			//削除済み・スキップ済みディレクトリのチェック
			for(int k=0;k<nas_deletedir.size();k++){
				// A target equal to a recorded path, or lying beneath it, is skipped.
				String recorded = nas_deletedir.get(k);
				// With recorded "/a/b", the path "/a/b/c.txt" is skipped but "/a/bc" is not. The
				// added slash stops a bare prefix from matching a sibling name.
				if(nas_deleteFiles.get(j).mPath.equals(recorded)
						|| nas_deleteFiles.get(j).mPath.startsWith(recorded.endsWith("/") ? recorded : recorded + "/")){
					skip_flag = true;
					break;
				}
			}
			
			if(!skip_flag){
				for(int m=0;m<setDirsforDontRemove.size();m++){
					// Each configured directory is compared with the target path mapped through
					// matchSmaphoRootToStorage, and every mismatch also writes a debug line.
					if(setDirsforDontRemove.get(m).equals(SyncTaskUtils.matchSmaphoRootToStorage(nas_deleteFiles.get(j).mPath, smaphoBackUpDir, null, true, null, null))){
						LogUtil.d( TAG, "指定フォルダに含まれるパスはNAS側から削除しない(true)[" + setDirsforDontRemove.get(m) +" "+ SyncTaskUtils.matchSmaphoRootToStorage(nas_deleteFiles.get(j).mPath, smaphoBackUpDir, null, true, null, null) +"]");
						skip_flag = true;
						break;
					} else {
						LogUtil.d( TAG, "{デバイス名-サービス名}と一致する場合にはNAS側から削除しない(false)[" + setDirsforDontRemove.get(m) +" "+ SyncTaskUtils.matchSmaphoRootToStorage(nas_deleteFiles.get(j).mPath, smaphoBackUpDir, null, true, null, null) +"]");
					}
				}
			}
			
			//ストレージ削除実行
			if(!skip_flag){
					// The request uses the storage content id and the device and service ids
					// stored in nas_ContentList for this path.
					CommandResponse resOfRm = facade.removeContentInfoOnStorage(getContentsIdOnStorage(nas_deleteFiles.get(j).mPath), 
							WebAccessApplication.getSyncStorage().getStorageType(), 
							nas_ContentList.getContents(nas_deleteFiles.get(j).mPath).getDeviceId(),
							nas_ContentList.getContents(nas_deleteFiles.get(j).mPath).getServiceId());
				if(!resOfRm.isHttpOK()){
					//エラー応答時の処理
					//権限エラーの応答はエラーとせずスキップする
					if(resOfRm.getResponseMessage().toLowerCase().indexOf("permission denied") < 0){
						LogUtil.e(TAG, "delete_from_NAS:error rm :" + nas_deleteFiles.get(j).mPath );
						errormsgbuffer.append( mContext.getString(R.string.process_error_delete)  +  "[" + nas_deleteFiles.get(j).mPath +"]");
						return false;
					}else{
						// 権限無のため削除時はスキップする
						LogUtil.i(TAG, "delete_from_NAS:削除権限エラーのため(削除)スキップ[" + nas_deleteFiles.get(j).mPath +"]");
						LogUtil.i(TAG, "delete dir error : code = " + resOfRm.mResponseCode +", message = "+resOfRm.getResponseMessage());
						HistoryManager.LoadFromFile( mContext );
						HistoryManager.getInstance().addHistory( mContext,
																 mContext.getString(R.string.log_skip_rm),
																 this.mRunKind,
																 this.mRunType,
																 nas_deleteFiles.get(j).mPath,
																 "error",
																 1);
					}
				}else{
					// A deleted directory is recorded so later entries beneath it are skipped.
					// This only helps when the parent comes before its children in the list.
					if(nas_deleteFiles.get(j).mIsDir){
						nas_deletedir.add(nas_deleteFiles.get(j).mPath);
					}
					LogUtil.d(TAG, "delete_from_NAS:スマホにないのでNASより削除★★★[" + nas_deleteFiles.get(j).mPath +"]");
				}
			}else{
				LogUtil.d(TAG, "delete_from_NAS:スマホにないのでNASより削除●(削除済みスキップ)[" + nas_deleteFiles.get(j).mPath +"]");
			}
			
			
			// Progress is reported for every file, skipped ones included, as 90 plus
			// MathUtil.percent(j, size, 10), using j before it advances.
			notifiManager.setNotificationLoad( MathUtil.percent(j, nas_deleteFiles.size(), 10) + 90);
			
		}
		
		return true;
	}
	
	
	/**
	 * Builds nas_target_dirs from every configured directory, mapped by matchStorageRootToSmapho
	 * and expanded by StringUtil.getDirs. Then, for each storage path, it keeps the path when its
	 * phone-mapped form is in the phone contents, when it is one of those directories, or when it
	 * is a backup control file. Every other path becomes a DeleteFileInfo carrying its directory
	 * flag and size from nas_ContentList.
	 */
	private ArrayList<DeleteFileInfo> getDeleteTargetFiles(String smaphoBackUpDir) {
		ArrayList<DeleteFileInfo> files = new ArrayList<DeleteFileInfo>();
		ArrayList<String> nas_target_dirs = new ArrayList<String>();
		ArrayList<String> _nas_target_dirs = new ArrayList<String>();

		for (int j = 0; j < nas_setDirContentList.size(); j++) {
			// 設定の取得
			StringUtil.getDirs( SyncTaskUtils.matchStorageRootToSmapho(
								nas_setDirContentList.get(j).getContentsPath(),
								smaphoBackUpDir,
								null, true,
								WebAccessApplication.getSyncStorage().getBackupFolderDeviceName(),
								WebAccessApplication.getSyncStorage().getBackupFolderServiceName()),_nas_target_dirs);
									// The scratch list is emptied after its entries are copied, so
									// the next getDirs call starts from an empty list.
									nas_target_dirs.addAll(_nas_target_dirs);
									_nas_target_dirs.clear();
		}
		
		
		boolean checkExistSmphoContentList;
		boolean checkExistStorageSlctdDirs;
		
		for ( String storageContentsPath:nas_ContentList.getContentsPaths() ) {
			//ココを一致するかの判定にする
			checkExistSmphoContentList = sp_ContentList.getContentsPaths().contains(SyncTaskUtils.matchStorageRootToSmapho(storageContentsPath, smaphoBackUpDir, null, true,
					WebAccessApplication.getSyncStorage().getBackupFolderDeviceName(),
					WebAccessApplication.getSyncStorage().getBackupFolderServiceName()) );
			//ココもパスが一致するか
			checkExistStorageSlctdDirs = nas_target_dirs.indexOf( storageContentsPath ) >= 0 ? true : false ;			

			// Either match alone protects the path; both reasons are logged when both apply.
			if (checkExistSmphoContentList || checkExistStorageSlctdDirs) {

				if (checkExistSmphoContentList) {
					LogUtil.d(TAG, "delete_from_NAS:スマホ側にあるので削除対象外["+ storageContentsPath+"]");
				}
				
				if(checkExistStorageSlctdDirs){
					LogUtil.d(TAG, "delete_from_NAS:ストレージ指定フォルダのため削除対象外["+ storageContentsPath+"]");
				}
			
				continue;
			}
			
			// スマホバックアップ管理ファイルか確認
			if(ExclusiveControlFacade.checkSpaphoBackUpControlfile(storageContentsPath, WebAccessApplication.getSyncStorage().getStorageType())){
				LogUtil.d(TAG, "update_to_SPスマホバックアップ管理ファイルの場合にはNASから削除しない●");
				continue;
			}
			
			LogUtil.d(TAG, "delete_from_NAS:スマホ側にないので削除対象["+ storageContentsPath+"]");
			
			// Size and directory flag are taken here so delete_from_NAS can apply the size limit
			// and record deleted directories.
			DeleteFileInfo file = new DeleteFileInfo();
			StorageSideInfo nas_info = nas_ContentList.getContents(storageContentsPath);
			file.mPath = storageContentsPath;
			file.mIsDir = nas_info.isDir();
			file.mSize = nas_info.getContentsSize();
			files.add(file);
		}
		return files;
	}
	
	@Override
	protected String getAlertMessageOfMassDeletion() {
		// The text warns about a mass deletion for this phone-to-storage direction.
		return mContext.getString(R.string.prosess_execute_sync_to_nas_warn);
	}

}
