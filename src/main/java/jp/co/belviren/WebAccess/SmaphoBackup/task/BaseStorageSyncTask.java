/*
 * Backs up or syncs device contents to a NAS storage server by uploading new or resized files and
 * creating any missing folders. update_to_NAS walks the device content list held by the base task
 * and maps each path to its storage path. It compares that path against the storage content list
 * and filters it through the system-folder, size-limit and hidden-file checks, then calls
 * mkdirRecursivelyOnStorage and the StorageAccessFacade upload. sp_NewCreatedContentList is reset
 * at the start of each run and collects folders created or treated as already present, so each
 * folder is made at most once per run. Failures end the run through StatusManager notices,
 * HistoryManager entries and errormsgbuffer text, and progress is reported on the notification
 * bar.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.task;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfo;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.SmaphoBackupConst;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.SmaphoSideTaskData;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.StorageAccessFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.task.utils.SyncTaskUtils;
import jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.MathUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.StringUtil;
import jp.co.belviren.WebAccess.Status.HistoryManager;
import jp.co.belviren.WebAccess.Status.StatusManager;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.protocol.CommandCancelMonitor;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * ストレージサーバデータバックアップ・同期のタスククラス
 */
public class BaseStorageSyncTask extends AbstractSyncTask {

	/** デバッグタグ */
	private static final String TAG = "BaseStorageSyncTask";
	
	/** 更新のSP→ストレージデバッグタグ */
	private static final String TAG_UPDATE_TO_STORAGE = "update_to_NAS";	
	
	/** 更新のストレージ→SPデバッグタグ */
	private static final String TAG_UPDATE_TO_SMAPHO = "update_to_SP";
		
		
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param runKind 起動種別
	 * @param runType 実行タイプ
	 */
	public BaseStorageSyncTask(Context context,int runKind,String runType) {
		super(context, runKind, runType);
	}	
	
	/**
	 * Gives no mass-deletion alert text for this task; null is returned.
	 */
	@Override
	protected String getAlertMessageOfMassDeletion() {
		return null;

	}
	
	
	/**
	 * バックアップ処理:コンテンツをサーバにアップロードするメソッド
	 * @param smaphoRootDir スマホ側の最上位の同期対象ディレクトリ
	 * @param isSync 同期か否か
	 * @return  true:正常終了、false:異常発生（中断を含む）
	 */	
	@Override
	protected Boolean  update_to_NAS (Protocol protocol,  String smaphoRootDir,boolean isSync ) {
		// Sync runs read the sync storage settings and backup runs read the backup storage
		// settings. The same choice is repeated inside isNotContentsExistOnStorage, isNotSizeOver
		// and mkdirRecursivelyOnStorage, so all of them see one configuration.
		StorageCommon sc = null;
		if( isSync ) {
			sc = WebAccessApplication.getSyncStorage();
		} else {
			sc = WebAccessApplication.getBackupStorage();
		}
		
		// The storage-side root folder comes from the chosen settings' backup path and is used to
		// map every device path onto the server.
		String storageRootDir = sc.getBackup();
		//ファイルアクセス用ファサードのインスタンス化
		StorageAccessFacade sf = new StorageAccessFacade(protocol, sc);
		//アップロードコマンドキャンセル用のモニターインスタンス化
		CommandCancelMonitor ccm = new CommandCancelMonitor();
		// Starting each run with an empty list means folders recorded by an earlier run are not
		// assumed to exist; mkdirRecursivelyOnStorage fills it as folders are created or marked
		// present.
		sp_NewCreatedContentList = new SmaphoSideTaskData();

		LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":スマホ側のRootフォルダ：["+ smaphoRootDir + "]");
		LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":バックアップ：スマホ側["+ sp_ContentList.getContentsRecordLength() + "]");
		LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":バックアップ：ストレージ側[" + nas_ContentList.getContentsRecordLength() + "]" );
		
		//------------------------------- nasアップロード ----------------------------
		int count = -1;
		
		for (String keyItem : sp_ContentList.getContentsPaths()) {
			// count starts at -1, so the first path gets index 0; it stays the zero-based position
			// of the current path and drives the progress bar.
			count++;
			Log.d(TAG, "file="+keyItem);
			//--- 中止を検知した場合の中止動作
			if(isCancel()==true){
				// Cancellation is checked before each path, so a cancel stops the run before any
				// further folder is created or file is uploaded.
				Log.d(TAG, TAG_UPDATE_TO_STORAGE + ": Status = BackupCancel" );
				StatusManager.getInstance().noticeAutoUploadCancel(mContext);
				return false;

			}
			//充電中のみ設定ONの場合
			if( (WebAccessApplication.getBackupStorage().getBackupPowerConnectOnly()) && 
					(!WebAccessApplication.getAppSetting().getAutoUploadInitialSettingFlag()) )	{	//自動Upload初回設定フラグ OFF
				//充電されていない場合は中止
           		if(!(WebAccessApplication.getAppSetting().getPowerConnection())){
                    // This abort is reached when the backup storage's power-only setting is on,
                    // the auto-upload initial-setting flag is off and no power connection is
                    // reported. Unlike the cancel path, it also clears the backup-running flag.
                    StatusManager.getInstance().noticeAutoUploadCancel(mContext);
					WebAccessApplication.setBackupRun(false);		//バックアップ実行中フラグ OFF
					return false;
            	}

			}
			
			//比較対象コンテンツ（ファイル）がnullの場合スキップ
			if(sp_ContentList.getContents(keyItem) == null) {
				// A path listed without contents info is skipped but still advances the progress
				// bar.
				LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":コンテンツ情報がnullのためスキップ["+ keyItem + "]");
				updateNotificationProgressWhenUpdateToStorage( count);
				continue;
			}
			
			//スマホ内のRootディレクトリにないものはスキップ
			if(keyItem.indexOf(smaphoRootDir) != 0) {
				// Paths that do not begin with the device root are skipped; unlike the null case,
				// the progress bar is not advanced for them.
				LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":Rootディレクトリ内に無いのでスキップ["+ keyItem + "]");
				continue;
			}
			
			//スマホ側のコンテンツサイズを取得
			long smaphoSize = sp_ContentList.getContents(keyItem).getContentsSize();
			//スマホ側のコンテンツがディレクトリか否かを取得
			boolean smaphoDir = sp_ContentList.getContents(keyItem).isDir();
			
			//アップロード処理対象とする条件
			if(isNotContentsExistOnStorage(keyItem, smaphoRootDir, storageRootDir, isSync)
				|| isNotDirectoryAndIsContentsSizeChanged(
					keyItem, smaphoSize, smaphoDir,
					SyncTaskUtils.matchSmaphoRootToStorage(
						keyItem, smaphoRootDir, storageRootDir, isSync,
						sc.getBackupFolderDeviceName(), sc.getBackupFolderServiceName()))
					) {
				// The enclosing condition holds when the mapped storage path is absent from the
				// storage list, or is present with a different size for a file. Because of the
				// short-circuit, the size comparison only runs for paths the storage list already
				// holds.
				if(isNotSystemFile(keyItem)){		//システムフォルダの場合はスキップさせる
					// Paths under a system media folder and files above the size limit are skipped
					// with only a progress update, and the size check also writes a history
					// warning.
					if(isNotSizeOver(smaphoSize, keyItem, isSync)) {
						// This is called for files too, so their parent folders exist before
						// upload. False ends the whole run with an error, or with a cancel notice if cancelled.
						if (mkdirRecursivelyOnStorage(keyItem, protocol, smaphoRootDir, storageRootDir, smaphoDir, isSync)) {
							// ディレクトリの場合は、ここでMKDIR済み
							if (smaphoDir){
								//アップロード処理対象コンテンツがディレクトリの場合はここで処理完結
								LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":フォルダを作成済みのため次へ[" + keyItem + "]");
								
							//ファイルの場合はここでアップロードを実行
							} else {						
								// A second cancel check sits between folder creation and the
								// upload itself, so a cancel raised after the folders are made
								// still prevents the transfer.
								LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":転送対象のファイルをアップロード★★★[" + keyItem + "]");

								//中断を検知した場合の中止動作
								if(isCancel()==true){
									Log.d(TAG, TAG_UPDATE_TO_STORAGE + ": Status = BackupCancel" );
									StatusManager.getInstance().noticeAutoUploadCancel(mContext);
									return false;

								}

								//スキップ対象ファイルの場合はパス
								if (matchHiddenFilePathPattern(keyItem,sc.getStorageType())) {
									// As shown, matchHiddenFilePathPattern returns false for every
									// storage type, so this skip is not taken; if it were, the
									// progress bar would not be advanced for that file.
									LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":隠しファイルのためUploadスキップ[" + keyItem + "]");
									continue;
								}

								// The content list may name a path that no longer exists on disk;
								// such files are logged and the loop goes on to the progress
								// update without uploading.
								File fileCheck = new File(keyItem);
								//ファイル本体が存在するか判定
								if (fileCheck.exists()){

									//同期対象ファイルをnasアップロード
									File fileNasSide = new File(SyncTaskUtils.matchSmaphoRootToStorage(
											keyItem, smaphoRootDir, storageRootDir, isSync,
											sc.getBackupFolderDeviceName(), sc.getBackupFolderServiceName()));
									// Device and service ids are derived from the device path and
									// the storage list, then passed both to the parent-id lookup
									// and to the upload command.
									String deviceId = SyncTaskUtils.getDeviceIdFromPath(keyItem, smaphoRootDir, sc, nas_ContentList, isSync);
									String serviceId = SyncTaskUtils.getServiceIdFromPath(keyItem, smaphoRootDir, sc, nas_ContentList, isSync);

									// For NAS, the parent id is the parent folder path of the
									// mapped storage file, and the uploaded name is that file's
									// last path segment. The same cancel monitor object is passed
									// to every upload of the run.
									CommandResponse cr = sf.upload(
											keyItem,
											getCorrespondingParentContentsId(FileUtil.getParentDirName(fileNasSide.getPath()),sc,protocol,deviceId,serviceId),
												FileUtil.getFileName(fileNasSide.getPath()),
											ccm,null,sc.getStorageType(),deviceId,serviceId);

									// A permission-denied reply counts as success here and the run
									// continues; a full disk or any other failure ends the run
									// with an error notice.
									if (!isUploadSuceeded(cr, fileNasSide, keyItem)) {
										Log.d(TAG, TAG_UPDATE_TO_STORAGE + ": Status = BackupError" );
										StatusManager.getInstance().noticeAutoUploadError(mContext);
										return false;
									}

								} else {
									LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":実体がないのでUploadスキップ["+ fileCheck.toURI() + "]");
								}
							}

							// プログレスバー更新
							updateNotificationProgressWhenUpdateToStorage( count);
						} else {
							// When the task has been cancelled, a false result from folder
							// creation is reported as a cancel, since mkdirRecursivelyOnStorage
							// returns false on cancel without posting a notice. Otherwise it is
							// reported as an error, including the permission-denied case.
							if(isCancel()==true){
								Log.d(TAG, TAG_UPDATE_TO_STORAGE + ": Status = BackupCancel" );
								StatusManager.getInstance().noticeAutoUploadCancel(mContext);
								return false;
							}
							Log.d(TAG, TAG_UPDATE_TO_STORAGE + ": Status = BackupError" );
							StatusManager.getInstance().noticeAutoUploadError(mContext);
							return false;

						}
					} else {

						updateNotificationProgressWhenUpdateToStorage( count);

					}

				} else{		//システムフォルダの場合はスキップさせる。プログレスバー更新
					updateNotificationProgressWhenUpdateToStorage( count);

				}
				
			} else {
				
				// プログレスバー更新
				updateNotificationProgressWhenUpdateToStorage( count);
				
			}
		}
        // 自動Upload最初の処理が完了したため自動Upload初回設定フラグ OFF
        WebAccessApplication.getAppSetting().setAutoUploadInitialSettingFlag(false);
        // 設定情報保存
        WebAccessApplication.saveSettings(mContext);

		// The initial-setting flag is cleared and saved only after the whole list is processed.
		// Any early return leaves it set, so the next run again bypasses the power-only check.
		return true;
	}

	/**
	 * １アップロード終了ごとにプログレスバーの通知を行う
	 * @param count アップロード処理が終了したコンテンツカウント
	 * @note 25%～90%の範囲でプログレスバー表示を行う。
	 */
	private void updateNotificationProgressWhenUpdateToStorage(int count ) {
		// MathUtil.percent scales the zero-based count against the full device list length rather
		// than the number of items actually uploaded, so skipped entries still move the bar.
		notifiManager.setNotificationLoad(25 + MathUtil.percent(count, sp_ContentList.getContentsRecordLength(),65));
	}

	/**
	 * ストレージ側に転送対象のコンテンツが存在しない条件
	 * @param smaphoPath SP内のパス
	 * @param smaphoRootDir SP内のルートパス
	 * @param storageRootDir ストレージ内のルートパス
	 * @return	true：ストレージ側に転送対象のコンテンツが存在しない、false：ストレージ側に転送対象のコンテンツが存在する
	 */
	protected boolean isNotContentsExistOnStorage(String smaphoPath, String smaphoRootDir, String storageRootDir, boolean isSync){
		// The device path is mapped to its storage path using the device and service folder names
		// of the selected settings, then looked up by path string in the storage list.
		boolean storageExistFlag = false;
		
		if( isSync ) {
			storageExistFlag = nas_ContentList.getContentsPaths().contains(SyncTaskUtils.matchSmaphoRootToStorage(smaphoPath, smaphoRootDir, storageRootDir, isSync,
					WebAccessApplication.getSyncStorage().getBackupFolderDeviceName(), WebAccessApplication.getSyncStorage().getBackupFolderServiceName()));
		} else {
			storageExistFlag = nas_ContentList.getContentsPaths().contains(SyncTaskUtils.matchSmaphoRootToStorage(smaphoPath, smaphoRootDir, storageRootDir, isSync,
					WebAccessApplication.getBackupStorage().getBackupFolderDeviceName(), WebAccessApplication.getBackupStorage().getBackupFolderServiceName()));
		}
		if(!(storageExistFlag)) {
			LogUtil.d(TAG, "ストレージ側にないので転送対象[" + smaphoPath + "]");
		}
		return !(storageExistFlag);
	}	

	/**
	 * ストレージ側に転送対象のコンテンツのサイズに差異があるかを判定する
	 * @param smaphoPath SP内のパス
	 * @param smaphoSize SP側のコンテンツサイズ
	 * @param smaphoDir SP側のコンテンツがディレクトリか否か
	 * @param storagePath ストレージ内のパス
	 * @return	true：ファイルでありストレージ側とサイズが異なる、false：ディレクトリまたはサイズが同じ
	 */
	protected boolean isNotDirectoryAndIsContentsSizeChanged(String smaphoPath, long smaphoSize, boolean smaphoDir, String storagePath){
		
		// Called only after isNotContentsExistOnStorage found the storage path in the list, so
		// getContents is given a listed path. For example, a 2048-byte device file against a
		// 1024-byte stored copy returns true, while a folder returns false whatever its sizes.
		long storageSize = nas_ContentList.getContents(storagePath).getContentsSize();
		
		if (!(smaphoDir) && smaphoSize != storageSize) {	//アップロード対象[ファイル]サイズが異なる場合、ファイル更新されたと判断
			LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":サイズが異なるので転送対象["+ smaphoPath + "] スマホ[" + smaphoSize + "] ストレージ[" + storageSize + "]");
			return true;
		} else {
			LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":フォルダまたはファイルサイズが同じなので転送対象外["+ smaphoPath + "]");
			return false;
		}
	}	
	
	/**
	 * システムフォルダの画像・ビデオデータを転送対象から除外するメソッド
	 * @param path SP内のパス
	 * @return	true:転送対象、false:転送対象外
	 */
	protected boolean isNotSystemFile(String path) {
		// Matches by prefix: a path counts as a system file when it begins with any
		// SystemMediapath entry, and the first match ends the scan.
		for (int i = 0; i < SmaphoBackupConst.FILE_PATH.SystemMediapath.length; i++){
			
			if( path.indexOf(SmaphoBackupConst.FILE_PATH.SystemMediapath[i]) == 0 ) {
				LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":システムファイルなので転送対象外とする["+ path + "]");
				return false;
				
			}	
			
		}
		return true;
	}

	/**
	 * サイズ制限を超えるファイルを転送対象としないメソッド
	 * @param contentsSize コンテンツサイズ
	 * @param path SP内のパス
	 * @param isSync 同期処理か否か
	 * @return	true:転送対象、false:転送対象外
	 */
	protected boolean isNotSizeOver(long contentsSize, String path, boolean isSync) {
		//サイズ制限の取得
		long sizeLimit = 0;
		if( isSync ) {
			// The configured limit is in megabytes and is converted to bytes; for example, 10
			// becomes 10 × 1024 × 1024 = 10485760. A file of 10485761 bytes is then skipped, while
			// one of exactly 10485760 passes because the test is strictly greater.
			sizeLimit = WebAccessApplication.getSyncStorage().getSyncFileSize() * 1024L * 1024L;
		} else {
			sizeLimit = WebAccessApplication.getBackupStorage().getBackupFileSize() * 1024L * 1024L;
		}
		// サイズ制限が0の場合は制限なし
		if (sizeLimit != 0) {
			// サイズ制限を超えていたら転送対象外
			if (contentsSize > sizeLimit) {
				LogUtil.d(TAG, "ファイルサイズ制限により対象外とする。 " + contentsSize + " > " + sizeLimit);
				// 履歴追加
				HistoryManager.LoadFromFile(mContext);
				HistoryManager.getInstance().addHistory(mContext,
								mContext.getString(R.string.log_skip_size),
								mRunKind,
								mRunType,
								path,
								"warning",
								2);

				return false;
			}
		}
		return true;
	}	
	/**
	 * 隠しファイルかどうか判定
	 * @param path 判定対象
	 * @param type ストレージタイプ
	 * @return	true:隠しファイル、false:隠しファイル以外
	 */
	protected boolean isHiddenFileName(String path, Storage.StorageType type) {
		// The switch has only a default branch, so every storage type yields false, and
		// mkdirRecursivelyOnStorage does not stop on a hidden folder as shown.
		boolean hidden = false;
		switch (type) {
		default:
			break;
		}
		return hidden;
	}
	
	/**
	 * フォルダ名が正しいかどうか判定
	 * @param path 判定対象
	 * @param storageType ストレージタイプ
	 * @return	true:正しい、false:正しくない
	 */
	protected boolean isRightFileName(String path, Storage.StorageType storageType){
		boolean rightFileName = true;
		switch (storageType) {
		// Only NAS paths are checked: for NAS, "a/b/" fails while "a/b" passes, and all other
		// storage types return true.
		case NAS:
			// フォルダ名にスラッシュ("/")で終わる場合
			if (path.endsWith("/")) {
				rightFileName = false;
			}
			break;
		default:
			break;
		}
		return rightFileName;
	}
	/**
	 * ストレージ側に隠しファイルか判定
	 * @param path 判定対象
	 * @param type ストレージタイプ
	 * @return	true:隠しファイル、false:隠しファイル以外
	 */
	protected boolean matchHiddenFilePathPattern(String path, Storage.StorageType type) {
		// Like isHiddenFileName, this has only a default branch and returns false for every type,
		// so update_to_NAS uploads every file that reaches this check.
		boolean hidden = false;
		switch (type) {
		default:
			break;
		}
		return hidden;
	}

	
	/**
	 * ストレージ上にフォルダを作成するメソッド。
	 * 複数フォルダが必要な場合はディレクトリの階層を再帰的に辿り、存在しないサブディレクトリを新規作成していく。
	 * @param path SP内のパス
	 * @param smaphoRootDir スマホ側の同期処理で同期したいルートディレクトリ
	 * @param storageRootDir ストレージサーバ側の同期処理で同期したいルートディレクトリ
	 * @param isDirectory 対象がディレクトリかファイルか（true:ディレクトリ、false:ファイル）
	 * @return	true:成功、false:エラー
	 */
	protected boolean mkdirRecursivelyOnStorage(
			String path, Protocol protocol, String smaphoRootDir, String storageRootDir, boolean isDirectory, boolean isSync) {
		// Settings are chosen by isSync exactly as in update_to_NAS, so the mapped path matches
		// the one the caller used.
		StorageCommon sc = null;
		if( isSync ) {
			sc = WebAccessApplication.getSyncStorage();
		} else {
			sc = WebAccessApplication.getBackupStorage();
		}
		
		// Despite its name, smaphoDir holds the mapped storage-side path, and all folders to
		// create are derived from it.
		String smaphoDir = SyncTaskUtils.matchSmaphoRootToStorage(
				path, smaphoRootDir, storageRootDir, isSync,
				sc.getBackupFolderDeviceName(), sc.getBackupFolderServiceName());
		String deviceName = null;
		String serviceName = null;
		// For sync, the device and service names are read from the path and the storage list; for
		// backup, they come straight from the backup settings. They are used later to trim the
		// parent path when recording a new folder.
		if( isSync ) {
			//デバイス、サービス名取得
			String[] dirName = SyncTaskUtils.getDeviceNameAndServiceName(path, smaphoRootDir, sc, nas_ContentList, isSync);
			deviceName = dirName[0];
			serviceName = dirName[1];

		} else {
			deviceName = sc.getBackupFolderDeviceName();
			serviceName = sc.getBackupFolderServiceName();

		}
		
		ArrayList<String> smaphoDirPathList = new ArrayList<String>();
		StringUtil.getDirs(smaphoDir,smaphoDirPathList);
		
		//ファイルの場合はファイル自身を除去
		if(!(isDirectory)){
			if( smaphoDirPathList.size() > 0 ){
				smaphoDirPathList.remove( smaphoDirPathList.size() - 1 ); // ファイル自身を除去
			}
		}
		
		//スマホリスト追加（同期時のみ）
		if( isSync ) {
			// Each folder of every preset sync target, prefixed with its device and service path,
			// is recorded as new when the storage list lacks it, and the bare device and service
			// path is recorded too. Because the mkdir loop below skips anything in
			// sp_NewCreatedContentList, this method never creates these folders.
			for( int findDeviceCount = 0; findDeviceCount < nas_setDirContentList.size(); findDeviceCount++ ) {
				ArrayList<String> nasSetDirPathList = new ArrayList<String>();
				StringUtil.getDirs(nas_setDirContentList.get(findDeviceCount).getContentsPath(), nasSetDirPathList);
				for(String nasSetDirPath :nasSetDirPathList){
					//デバイス、サービス名抽出作業
					String nasSetDirDevicePath = SyncTaskUtils.getPathNameOfDeviceServiceName(
							nas_setDirContentList.get(findDeviceCount).getDeviceName(),
							nas_setDirContentList.get(findDeviceCount).getServiceName()) + 
							nasSetDirPath;
					//ストレージにもスマホ側にも存在しない場合
					if ((!nas_ContentList.getContentsPaths().contains(nasSetDirDevicePath)) && 
							(!sp_NewCreatedContentList.getContentsPaths().contains(nasSetDirDevicePath))) {
						
						sp_NewCreatedContentList.addIntoContentsMapIfNotStillAdded(nasSetDirDevicePath, 0, true);
						LogUtil.d(TAG, "mkdirRecursivelyOnStorage[追加][同期]sp_NewCreatedContentList[" + nasSetDirDevicePath + "]");
					}
				}
				String nasSetDirPath2  = SyncTaskUtils.getPathNameOfDeviceServiceName(
						nas_setDirContentList.get(findDeviceCount).getDeviceName(),
						nas_setDirContentList.get(findDeviceCount).getServiceName());
				sp_NewCreatedContentList.addIntoContentsMapIfNotStillAdded(nasSetDirPath2, 0, true);
				LogUtil.d(TAG, "mkdirRecursivelyOnStorage[追加][同期]sp_NewCreatedContentList[" + nasSetDirPath2 + "]");
			}
			//スマホリスト追加（同期時のみ） ここまで

		} else {
			// For backup, the storage root under the backup device and service path is split into
			// its folders. Each missing one is recorded, so the mkdir loop treats it as present
			// and does not create it.
			String ndir = SyncTaskUtils.getPathNameOfDeviceServiceName(deviceName, serviceName) + storageRootDir;
			ArrayList<String> nasDirPathList = new ArrayList<String>();
			StringUtil.getDirs(ndir, nasDirPathList);
			
			//spContentListに含まれるようにする
			for(String nasDirPath :nasDirPathList){
				if ((!nas_ContentList.getContentsPaths().contains(nasDirPath)) && 
						(!sp_NewCreatedContentList.getContentsPaths().contains(nasDirPath))) {
					
					sp_NewCreatedContentList.addIntoContentsMapIfNotStillAdded(nasDirPath, 0, true);
					LogUtil.d(TAG, "mkdirRecursivelyOnStorage[追加][バックアップ]sp_NewCreatedContentList[" + nasDirPath + "]");
				}
			}
		}

		//存在しないフォルダをmkdir
		String deviceId = SyncTaskUtils.getDeviceIdFromPath(path, smaphoRootDir, sc, nas_ContentList, isSync);
		String serviceId = SyncTaskUtils.getServiceIdFromPath(path, smaphoRootDir, sc, nas_ContentList, isSync);
		//ファサードのインスタンス化
		StorageAccessFacade sf = new StorageAccessFacade(protocol, sc);
		
		// Folders are handled in getDirs order. Returning true below on a hidden or badly named
		// folder ends the walk without creating that folder or any later one, and the caller still
		// proceeds as if creation succeeded.
		for(String smaphoDirPath :smaphoDirPathList){
			//--- 中止を検知した場合の中止動作
			if(isCancel()==true){
				// A cancel here returns false, and the caller posts a cancel notice.
				return false;

			}
			//隠しフォルダのため作成しない 
			if (isHiddenFileName(smaphoDirPath,sc.getStorageType())) {
				LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":隠しフォルダのため作成しない["+ smaphoDirPath + "]");
				return true;
			}
			//フォルダ名不正のため作成しない
			if(!isRightFileName(smaphoDirPath,sc.getStorageType())){
				LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":フォルダ名不正のため作成しない["+ smaphoDirPath + "]");
				return true;
			}
			
			//NAS側に同じパスが無ければmkdir NASリスト追加、またはspContentListに含めるようにする
			if( (!nas_ContentList.getContentsPaths().contains(smaphoDirPath)) && 
				(!sp_NewCreatedContentList.getContentsPaths().contains(smaphoDirPath))) {	//NAS側に保存されていない場合
				LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":NAS側にないのでフォルダを作成★★★NASリスト＆スマホリスト更新[" + smaphoDirPath + "]");
				
				//目的のディレクトリに存在しない転送対象のフォルダ作成
				CommandResponse cr = sf.mkdirOnStorage(
						getCorrespondingParentContentsId(FileUtil.getParentDirName(smaphoDirPath),sc,protocol,deviceId,serviceId),
							FileUtil.getFileName(smaphoDirPath), 
							sc.getStorageType(),deviceId,serviceId);
				// A permission-denied reply is logged to history as a skipped folder but still
				// returns false, which update_to_NAS reports as an error before stopping the run.
				// Other failures add text to errormsgbuffer before returning false.
				if(cr.isHttpOK() == false){
					if ( cr.getResponseMessage().toLowerCase(Locale.ROOT).indexOf("permission denied")	>= 0) {
						LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":フォルダ作成時に権限エラーのためスキップ[" + SyncTaskUtils.matchSmaphoRootToStorage(path, smaphoRootDir, storageRootDir, isSync, sc.getBackupFolderDeviceName(), sc.getBackupFolderServiceName()) + "]");
						// 履歴追加
						HistoryManager.LoadFromFile(mContext);
						HistoryManager.getInstance().addHistory(mContext,
										mContext.getString(R.string.log_skip_mkdir),
										mRunKind,
										mRunType,
										SyncTaskUtils.matchSmaphoRootToStorage(path, smaphoRootDir, storageRootDir, isSync, sc.getBackupFolderDeviceName(),sc.getBackupFolderServiceName()),
										"error",
										1);
						
						return false;
						
					} else {
						LogUtil.e(TAG, TAG_UPDATE_TO_STORAGE + ":" + "error " + "MKDIR : " + LogUtil.getLogResInfo(cr) + ",path=["+ smaphoDirPath +"]");
						errormsgbuffer.append(mContext.getString(R.string.process_error_mkdir) + "[" + smaphoDirPath +"]");
						return false;

					}
				} else {
					// After a successful mkdir on NAS storage, a folder entry is added under its
					// parent path with the device and service prefix trimmed; for other storage
					// types the entry passed is null.
					NasContentInfo nasContent = null;
					switch (sc.getStorageType()) {
					case NAS:
						nasContent = new NasContentInfo(FileUtil.getFileName(smaphoDirPath), smaphoDirPath, true, true, 0L, 0, 0, 0);
						break;
					default:
						break;
					}
					addStorageInfoForTaskIfNotStillAdded( SyncTaskUtils.trimPathNameOfDeviceServiceName(FileUtil.getParentDirName(smaphoDirPath),deviceName,serviceName, isSync), nasContent, sc.getStorageType());
					// スマホリストにまだ存在しなければ新規追加
					if(!sp_NewCreatedContentList.getContentsPaths().contains(smaphoDirPath)){
						LogUtil.d(TAG, "★★★★★★★★スマホリスト追加の必要[" + smaphoDirPath + "]★★★★★★★★★★★★★");
						sp_NewCreatedContentList.addIntoContentsMapIfNotStillAdded(smaphoDirPath, 0, true);
					}
				}
				
			} else {	//NAS側に保存されている場合、何もしない
				LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":NAS側にあるのでフォルダを作成しない[" + smaphoDirPath + "]");

			}
		}

		return true;
	}
	
	/**
	 * ストレージアップロード成功の判定処理
	 * @param cr Http応答
	 * @param fileNasSide ストレージ側のファイル
	 * @param path SP内のパス
	 * @return	true:アップロード成功（権限エラーによるスキップを含む）、false:アップロード失敗
	 */
	private boolean isUploadSuceeded(CommandResponse cr, File fileNasSide, String path){

		// Response text is lowercased with Locale.ROOT, so the English phrase checks do not depend
		// on the device language.
		boolean isSuceeded = true;
		if( cr.isHttpOK() ){
			LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":" + "upload ok! :" + path);
		} else {
			// Permission denied leaves the result true, so the file is skipped and the run goes
			// on. A full disk or exceeded quota, matched by either phrase, returns false, as does
			// any other failure. Every non-OK reply, including permission denied, appends an
			// upload error line to errormsgbuffer.
			if ( cr.getResponseMessage().toLowerCase(Locale.ROOT).indexOf("permission denied")	>= 0) {
				LogUtil.d(TAG, TAG_UPDATE_TO_STORAGE + ":upload error:アップロード時に権限エラーのためスキップ[" + fileNasSide.getPath() +"]");
				// 履歴追加
				HistoryManager.LoadFromFile(mContext);
				HistoryManager.getInstance().addHistory(mContext,
								mContext.getString(R.string.log_skip_upload),
								mRunKind,
								mRunType,
								fileNasSide.getPath(),
								"error",
								1);
			/* nasがフルの場合のログを残す */
		} else if ((cr.getResponseMessage().toLowerCase(Locale.ROOT).indexOf("no space left on device") >= 0)||
                   (cr.getResponseMessage().toLowerCase(Locale.ROOT).indexOf("disk quota exceeded") >= 0)) {
			HistoryManager.LoadFromFile(mContext);
			HistoryManager.getInstance().addHistory(mContext,
							mContext.getString(R.string.process_error_capacity_shortage_nas),
							mRunKind,
							mRunType,
							fileNasSide.getPath(),
							"error",
							1);
			LogUtil.e(TAG, TAG_UPDATE_TO_STORAGE + ":" + "upload error : " + LogUtil.getLogResInfo(cr) + ", path = : " +fileNasSide.getPath());
			isSuceeded = false;
			
		} else {
			LogUtil.e(TAG, TAG_UPDATE_TO_STORAGE + ":" + "upload error : " + LogUtil.getLogResInfo(cr) + ", path = : " +fileNasSide.getPath());
			isSuceeded = false;
		}
		errormsgbuffer.append( mContext.getString(R.string.process_error_upload) + "[" + fileNasSide +"]");
		}
		return isSuceeded;
	}
	
	/**
	 * ストレージサーバのコンテンツIdを取得
	 * @param path 親ディレクトリのパス
	 * @param sc ストレージ設定
	 * @param protocol プロトコル
	 * @param deviceId デバイスId
	 * @param serviceId サービスId
	 * @return ストレージサーバのコンテンツId
	 */
	protected String getCorrespondingParentContentsId(String path,StorageCommon sc, Protocol protocol,String deviceId,String serviceId) {
		String retContentId = null;
		switch (sc.getStorageType()) {
		case NAS:
			// NAS identifies a parent by its path, so the path is returned unchanged; protocol,
			// deviceId and serviceId are not read here, and other storage types get null.
			retContentId = path;
			break;
		default:
			retContentId = null;
			break;
		}
		return retContentId;
	}
	
}
