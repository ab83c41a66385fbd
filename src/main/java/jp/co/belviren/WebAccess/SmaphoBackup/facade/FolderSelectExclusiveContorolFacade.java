/*
 * Checks, before a sync or backup, whether another device's exclusive-control file is present in
 * the target area on the storage, and returns true when none is found. The sync overloads log in
 * with the application's shared sync storage settings. They then check the parent folders of the
 * sync folder through CommonExclusiveControlLogic, and finally walk every folder below it
 * breadth-first. The backup overload logs in with the settings it is given and resolves the
 * folder's contents ID: the path for NAS, or the given or looked-up ID for POGOPLUG. It then
 * inspects only the files directly inside that folder. After a successful login, every return path
 * calls logout.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.facade;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.SmaphoBackupConst;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.logic.CommonExclusiveControlLogic;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.LoginManager;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Holds only static checks; each public check builds its own protocol, LoginManager and
 * StorageAccessFacade for the duration of one call.
 */
public class FolderSelectExclusiveContorolFacade {
	/** 自クラス名退避 */
	private static final String TAG = "FolderSelectExclusiveContorolFacade";
	/** 同期・バックアップ共通プロトコルファクトリーインスタンス */
	private static final StorageAccessProtocolFactory mFactory = 
									new StorageAccessProtocolFactory();

	/**
	 * 同期フォルダの親フォルダ及び配下に、他の端末の排他制御ファイルが存在しないかをチェックする機能<br>
	 * 
	 * @param mContext コンテキスト
	 * @param syncFolderPath 同期対象フォルダのパス
	 * @param syncFolderId 同期対象フォルダのフォルダID
	 * @param deviceId 同期対象フォルダのデバイスID
	 * @param serviceId 同期対象フォルダのサービスID
	 * @param exclusivefilename 排他制御ファイルとして作成するファイル名
	 * @return true:排他中ファイルが存在しない false:存在している場合、またはチェック失敗
	 */
	public static Boolean checkExclusiveControlfileCheck(Context mContext,
											 			 String syncFolderPath, String syncFolderId,
											 			 String deviceId, String serviceId,
											 			 String exclusivefilename) {
		// Passes a fresh list the caller never sees, so any messages about conflicting files or
		// failed listings are dropped and only the boolean result is returned.
		return checkExclusiveControlfileCheck(	mContext, syncFolderPath, syncFolderId,
												deviceId, serviceId, exclusivefilename,
												new ArrayList<String>());
	}

	/**
	 * 同期フォルダの親フォルダ及び配下に、他の端末の排他制御ファイルが存在しないかをチェックする機能<br>
	 * 
	 * @param context コンテキスト
	 * @param syncFolderPath 同期対象フォルダのパス
	 * @param syncFolderId 同期対象フォルダのフォルダID
	 * @param deviceId 同期対象フォルダのデバイスID
	 * @param serviceId 同期対象フォルダのサービスID
	 * @param exclusivefilename 排他制御ファイルとして作成するファイル名
	 * @param outInfo 排他中ファイル情報出力先
	 * 
	 * @return true:排他中ファイルが存在しない false:存在している場合、またはチェック失敗
	 */
	public static Boolean checkExclusiveControlfileCheck(Context context,
														 String syncFolderPath, String syncFolderId,
														 String deviceId, String serviceId,
														 String exclusivefilename,
														 ArrayList<String> outInfo) {
		//機能説明
		//１．同期用に共通設定されているストレージ情報でログインする
		//２．syncFolderPathの親ディレクトリに排他中ファイルが存在しないかチェック
		//３．syncFolderPathより深いところに排他中ファイルが存在しないかチェック
		
		boolean ret = true;
		// Reads the application-wide sync storage settings rather than caller-supplied ones; the
		// storage type decides below whether folders are addressed by path (NAS) or by file ID
		// (POGOPLUG).
		StorageCommon mSettings = WebAccessApplication.getSyncStorage();
		Storage.StorageType mType = mSettings.getStorageType();
		
		//同期用ストレージ設定のストレージ種別でプロトコル生成
		Protocol mProtocol = (new StorageAccessProtocolFactory()).createProtocol(
												mSettings.getStorageType(), mSettings);
		
		LoginManager mLoginManager = new LoginManager(context, mSettings, mProtocol);
		// Every listing below needs a logged-in protocol; a failed login returns false without
		// calling logout.
		ret = mLoginManager.login();
		if(ret == false) {
			//ログイン失敗時
			LogUtil.w(TAG, "排他チェック時ログイン失敗");
			return false;
		}
		// The facade wraps the logged-in protocol, so it is usable only until one of the logout
		// calls below.
		StorageAccessFacade mFacade = new StorageAccessFacade(mProtocol, mSettings);
		
		//先ずは、syncFolderPathよりも親ディレクトリに排他中ファイルないかチェック
		ret = checkSyncExclusionInParentFolders(syncFolderPath,	mSettings, deviceId,
												serviceId, exclusivefilename, mFacade,
												outInfo, context);
		// Parent folders are checked first; a conflict or failed listing there ends the check
		// before any folder below the sync folder is listed.
		if(ret == false) {
			mLoginManager.logout();
			return false;
		}
		
		//次に、syncFolderPathよりも子ディレクトリに排他中ファイルないかチェック
		ret = checkSyncExclusionInChidrensFolders(	syncFolderPath, syncFolderId, mType, deviceId, serviceId,
													exclusivefilename, mFacade, context, outInfo);
		if(ret == false) {
			mLoginManager.logout();
			return false;
		}
		
		mLoginManager.logout();
		return true;
	}

	/**
	 * 親フォルダから同期対象ファイルに排他ファイルが存在するかチェック
	 * 
	 * @param a_slctdFolder 同期対象のフォルダ
	 * @param mSettings 同期設定情報
	 * @param deviceId 同期親フォルダのデバイスID
	 * @param serviceId 同期親フォルダのサービスID
	 * @param myExclusiveFilename 排他制御ファイルとして作成するファイル名
	 * @param mFacade ストレージアクセスファサード
	 * @param outErrorMsgs 排他中ファイル情報出力先
	 * @param context 排他中ファイル情報出力メッセージを作成するためのメンバ
	 * 
	 * @return true:排他中ファイルなし false:排他中ファイルあり、またはチェック失敗
	 */
	private static boolean checkSyncExclusionInParentFolders(String a_slctdFolder, StorageCommon mSettings,
															 String deviceId, String serviceId, String myExclusiveFilename,
															 StorageAccessFacade mFacade,
															 ArrayList<String> outErrorMsgs, Context context) {
		
		//排他フラグ 1:排他処理中でない排他ファイル
		return CommonExclusiveControlLogic.checkSyncExclusionInParentFolders(	
											   a_slctdFolder, myExclusiveFilename,
											   deviceId, serviceId, mSettings,
											   1,
											   mFacade, outErrorMsgs, context);
	}

	/**
	 * 選択されているフォルダ以下について排他中ファイル存在しないかチェック
	 * @param currentPath 同期対象のフォルダ
	 * @param currentFileId 同期対象のフォルダID
	 * @param mType ストレージ種別
	 * @param deviceId フォルダ情報デバイスID
	 * @param serviceId フォルダ情報サービスID
	 * @param myExclusiveFilename 排他制御ファイルとして作成するファイル名
	 * @param mFacade ストレージアクセスファサード
	 * @param context 排他中ファイル情報出力メッセージを作成するためのメンバ
	 * @param outInfo 排他中ファイル情報出力先
	 * @return true:排他中ファイルなし false:排他中ファイルあり、またはチェック失敗
	 */
	private static boolean checkSyncExclusionInChidrensFolders(String currentPath, String currentFileId, Storage.StorageType mType,
														String deviceId, String serviceId, String myExclusiveFilename,
														StorageAccessFacade mFacade,
														Context context, ArrayList<String> outInfo) {
		
		// Lists the sync folder itself, using its file ID for POGOPLUG or its path for NAS, as
		// chosen by getContentsId.
		CommandResponse res = mFacade.getContentInfoListOnStorage(	
										CommonExclusiveControlLogic.getContentsId(currentPath, currentFileId, mType),
										mType, deviceId, serviceId);
		if(res.isHttpOK() == true) {
			// serchcursol is the read index into infoList, which works as a FIFO queue that grows
			// while being scanned; the while loop re-reads its size each pass, so appended folders
			// are visited too. Example: if the sync folder holds folders A and B, and A holds C,
			// the listing order is A, B, C.
			int serchcursol = 0;
			ArrayList<StorageSideInfo> infoList = new ArrayList<StorageSideInfo>();
			for(ContentInfo info: res.getExtraAsContentListInfo().contentList) {
				StorageSideInfo ssi = new StorageSideInfo(currentPath, info, mType);
				// Files at this level are tested at once and folders are queued, so a conflicting
				// file here is found before any subfolder is listed.
				if (ssi.isDir()) {
					//配下フォルダに関しては後回し
					infoList.add(ssi);
				} else {
					// Flag 1 selects the non-_doing exclusive-file pattern; a matching file whose
					// name differs from myExclusiveFilename counts as another device's lock and
					// adds a message to outInfo.
					if(CommonExclusiveControlLogic.isExclusiveSyncControlFileOtherThanMyself(ssi,
																						myExclusiveFilename,
																						1,
																						mType, mFacade, 
																						outInfo, context) == true) {
						return false;
					}
				}
			}

			//サブディレクトリ配下ファイルの有無確認
			while(serchcursol +1 <= infoList.size()) {
				// Each queued folder is listed by its own contents ID, which StorageSideInfo
				// derived from the parent listing.
				CommandResponse resOfLs2 = mFacade.getContentInfoListOnStorage(	infoList.get(serchcursol).getContentsId(),
																				mType, deviceId, serviceId);
				// A failed listing of any subfolder aborts the whole check; the message reports
				// currentPath, the sync folder, not the subfolder that failed.
				if(resOfLs2.isHttpOK() == false) {
					CommonExclusiveControlLogic.outMessageOfFailingToGettingInfo_Exclusive4(currentPath,
																							outInfo, context);
					return false;
				}
				for(ContentInfo info: resOfLs2.getExtraAsContentListInfo().contentList) {
					// The child is built on the queued folder's path, so nested entries carry full
					// paths into the pattern match and into messages.
					StorageSideInfo ssi = new StorageSideInfo(	infoList.get(serchcursol).getContentsPath(), info, mType);
					if(ssi.isDir()) {
						//さらに配下のフォルダは後でチェックするためリストへ追加
						infoList.add(ssi);
					} else {
						if(CommonExclusiveControlLogic.isExclusiveSyncControlFileOtherThanMyself(
									   								ssi, myExclusiveFilename,
														   			1,
														   			mType, mFacade, outInfo, context) == true) {
							return false;
						}
					}
				}
				serchcursol++;
			}
			// Reached only after every folder in the tree was listed and no other device's
			// exclusive file was found.
			return true;
		} else {
			//選択したパスの配下情報が取得できない
			CommonExclusiveControlLogic.outMessageOfFailingToGettingInfo_Exclusive4(currentPath, outInfo, context);
			return false;
		}
	}
	/**
	 * バックアップ対象フォルダ直下に、他の端末の排他制御ファイルが存在しないかをチェックする機能<br>
	 * 
	 * @param context コンテキスト
	 * @param mSettings NAS設定情報
	 * @param backupFolderPath バックアップ対象フォルダ
	 * @param backupFolderId バックアップ対象フォルダのフォルダID(NAS以外で使用、空の場合はパスから取得)
	 * @param exclusiveFileName 排他ファイル名
	 * @param backupFolderDeviceId バックアップ対象フォルダのデバイスID
	 * @param backupFolderServiceId バックアップ対象フォルダのサービスID
	 * @return true:排他中ファイルなし false:排他中ファイルあり、またはログイン・コンテンツID取得失敗
	 */
	public static Boolean checkExclusiveControlfileCheck(Context context, StorageCommon mSettings, 
														 String backupFolderPath, String backupFolderId, String exclusiveFileName,
														 String backupFolderDeviceId, String backupFolderServiceId) {
		// Unlike the sync overloads, this one uses the settings passed in and appends no messages
		// to any list.
		LogUtil.i(TAG, "排他チェック実行");
		//NAS接続
		Protocol mProtocol = (new StorageAccessProtocolFactory()).createProtocol(
												mSettings.getStorageType(), mSettings);
		LoginManager mLoginManager = new LoginManager(context, mSettings, mProtocol);
		boolean ret = mLoginManager.login();
		if(ret == false) {
			//ログイン失敗時
			LogUtil.w(TAG, "排他チェック時ログイン失敗");
			return false;
		}
		CommandResponse response = null;
	    final Storage.StorageType mType = mSettings.getStorageType();
	    String contentsId = "";
	    StorageAccessFacade facade = new StorageAccessFacade(mProtocol, mSettings);
	    
	    // NAS addresses the folder by path; POGOPLUG needs a file ID; any other storage type is
	    // treated as a failed lookup and returns false.
	    switch(mType) {
	    case NAS:
	    	LogUtil.v(TAG, "ストレージ->["+mSettings.getStorageType()+"]バックアップフォルダ->["+backupFolderPath+"]");
	    	contentsId = backupFolderPath;
	    	break;
		case POGOPLUG:
			LogUtil.v(TAG, "ストレージ->["+mSettings.getStorageType()+"]バックアップフォルダ->["+backupFolderPath+"],フォルダID=["+backupFolderId+"]");
			// Example: with an empty backupFolderId and path "/a/b", the ID is found by walking
			// the folders from the root; otherwise backupFolderId is used as it is, even when the
			// path is empty.
			if(TextUtils.isEmpty(backupFolderId) && !TextUtils.isEmpty(backupFolderPath)) {
				//フォルダIDがないのでパスから取得
				        contentsId = CommonExclusiveControlLogic.getContentsId(backupFolderPath, backupFolderDeviceId, backupFolderServiceId,
				        														mSettings, facade);
				        // TextUtils.isEmpty also covers the null that getContentsId returns when a
				        // level cannot be listed or matched.
				        if(TextUtils.isEmpty(contentsId)) {
				        	//コンテンツID取得失敗
				        	LogUtil.w(TAG, "コンテンツID取得失敗");
				        	mLoginManager.logout();
				            return false;
				        }
			} else {
				contentsId = backupFolderId;
			}
			break;
		default:
        	LogUtil.w(TAG, "コンテンツID取得失敗");
        	mLoginManager.logout();
			return false;
	    }
	    
	    //コンテンツフォルダ直下の一覧を取る
	    response = facade.getContentInfoListOnStorage(contentsId, mType);
	    if(response.isHttpOK() == true) {
	    	ContentListInfo contentInfoList = response.getExtraAsContentListInfo();
	    	for(ContentInfo contentInfo : contentInfoList.contentList){
	    		if(isExclusiveBackupControlFileOtherThanMyself(contentInfo, exclusiveFileName, mType) == true) {
	    			//排他中ファイルあり
	    			mLoginManager.logout();
	    			return false;
	    		}
	    	}
	    } else {
	    	//選択したコンテンツの情報が取得できない
	    	LogUtil.w(TAG, "選択中のディレクトリ情報が取得できませんでした。");
	    	mLoginManager.logout();
	    	// A failed listing is logged but reported as true, the same result as finding no
	    	// conflict.
	    	return true;
	    }
	    
	    mLoginManager.logout();
		return true;
	}
	/**
	 * バックアップ先に他の端末の排他中ファイルが存在しているかチェック
	 * <br>
	 * 
	 * @param contentInfo ファイル・フォルダ情報
	 * @param myExclusiveFilename 排他制御ファイルとして作成するファイル名
	 * @param mType STORAGETYPE
	 * @return true:他の端末の排他中ファイルである false:他の端末の排他中ファイルでない
	 */
	private static boolean isExclusiveBackupControlFileOtherThanMyself(ContentInfo contentInfo, String myExclusiveFilename, Storage.StorageType mType) {
		// Directories never count. A file counts only when its whole name matches the backup
		// pattern for the storage type and differs from myExclusiveFilename. Example: a matching
		// name equal to myExclusiveFilename gives false, and any other matching name gives true.
		if ( contentInfo.isDirectory() == false ){
            String pttn = SmaphoBackupConst.getBACKUP_ExclusiveControlfileMatchStr(mType);
            if (Pattern.matches(pttn, contentInfo.getName())) {
            	//排他中ファイル
                if(myExclusiveFilename.equals(contentInfo.getName())){
                	//自分が作成した排他中ファイル名あり
                	return false;
                } else {
                	//他の端末が作成した排他中ファイル名あり
                	LogUtil.d(TAG, "他の端末が排他中です[" + contentInfo.getPath() + "]");
                	return true;
                }
            }
		}
		return false;
	}
	
}
