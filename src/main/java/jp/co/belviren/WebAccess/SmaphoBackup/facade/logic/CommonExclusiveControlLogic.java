/*
 * Shared helpers for exclusive-control checks: they resolve contents IDs from paths, recognise
 * exclusive files by name pattern, and decide whether a found file belongs to another device. NAS
 * folders are addressed by path, while POGOPLUG folders need IDs found by listing from root "0"
 * downward one level at a time. Flag 1 treats any matching file other than this device's own as a
 * conflict. Flag 2 deletes a matching file whose ctime is more than 30 minutes old and reports a
 * conflict only for newer files. Conflicts and listing failures are logged and appended as
 * localised messages when both a list and a Context are given.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.facade.logic;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.SmaphoBackupConst;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.StorageAccessFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.StringUtil;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;

public class CommonExclusiveControlLogic {
	/** 自クラス名称 */
	private static final String TAG = "CommonExclusiveControlLogic";

	/**
	 * Finds the ID of a top-level folder. NAS returns the path unchanged. POGOPLUG lists root "0",
	 * compares the last name component of targetContentsPath with each entry's name, and returns
	 * the first match's file ID. It returns null when nothing matches, when the listing fails, or
	 * for any other storage type.
	 */
	public static String getContentsIdUnderRootFolder(String targetContentsPath,
													  String deviceId, String serviceId,
			  				  						  Storage.StorageType storageKind,
			  				  						  StorageAccessFacade mFacade) {
		String contentsId = "";
		CommandResponse res = null;
		
		switch(storageKind) {
		case NAS:
			//NASはパスをそのまま使用
			return targetContentsPath;
		case POGOPLUG:
			//ルートフォルダ("0")直下の一覧を取得
			res = mFacade.getContentInfoListOnStorage("0",
													  storageKind, deviceId, serviceId);
	        if(res.isHttpOK() ==  true) {
	            ContentListInfo contentInfoList = res.getExtraAsContentListInfo();
	            for(ContentInfo targetFolderName : contentInfoList.contentList){
	                if(TextUtils.equals(FileUtil.getFileName(targetContentsPath),
	                					targetFolderName.getName())) {
	                	// Relies on POGOPLUG listings holding PogoplugContentInfo entries; the
	                	// first entry whose name matches wins, whether it is a file or a folder.
	                	contentsId = ((PogoplugContentInfo)targetFolderName).getFileId();
	                	return contentsId;
	                }
	            }
	            //ルート直下に同名フォルダなし
	            return null;
	        }
			// Reached only when the root listing fails; control falls through to the warning and
			// the null below.
			break;
		default:
			//同期対象フォルダはNASかPOGOしかないから
			return null;
		}
        //ルート直下取得失敗
		LogUtil.w(TAG, "RootフォルダID取得失敗"+LogUtil.getLogResInfo(res));
		return null;
	}
	
	/**
	 * Chooses the identifier passed to listing calls without any storage access: the file ID for
	 * POGOPLUG, the path for NAS, and an empty string for any other type.
	 */
	public static String getContentsId(String targetContentsPath,
			  						   String targetContentsFileId,
			  						   Storage.StorageType storageKind) {
		String contentsId = "";
		switch(storageKind) {
		case POGOPLUG:
			//ID比較
			contentsId = targetContentsFileId;
			break;
		case NAS:
			//パス比較
			contentsId = targetContentsPath;
			break;
		default:
			//同期対象フォルダはNASかPOGOしかないから
			return "";
		}
        return contentsId;
	}

	/**
	 * Resolves the POGOPLUG file ID of backupFolderPath by descending from the top-level folder
	 * one level per pass; for any other storage type, the path itself is returned.
	 */
	public static String getContentsId(	String backupFolderPath,
										String backupFolderDeviceId, String backupFolderServiceId,
										StorageCommon mSettings,
										StorageAccessFacade mFacade) {
		Storage.StorageType mType = mSettings.getStorageType();
	    CommandResponse res = null;

	    //POGOPLUGの場合のみ、コンテンツ名を"/"で分割し階層ごとにコンテンツIDを辿る
	    if (StorageAccessProtocolFactory.STORAGE_KIND_POGOPLUG == mType) {
	    	String backupFolderIdTemp = null;
	    	String backupFolderPathTemp = null;
	        ArrayList<String> targetPathList = new ArrayList<String>();
	        StringUtil.getDirs(backupFolderPath, targetPathList);
	        
	        // If StringUtil.getDirs yields no entries, the loop below never runs and null is
	        // returned.
	        if(targetPathList.size() > 0) {
	        	//ルート直下のフォルダから検索開始
	        	backupFolderPathTemp = targetPathList.get(0);
	        	backupFolderIdTemp = getContentsIdUnderRootFolder(	targetPathList.get(0),
	        														backupFolderDeviceId, backupFolderServiceId,
	        														mType, mFacade);
	        }
	        // The loop runs once per entry of targetPathList. Each pass lists the current folder
	        // and either returns an exact match or moves one level down. If no child matches, the
	        // same folder is listed again on the next pass, and null follows once the passes run
	        // out.
	        for (int i = 0; i < targetPathList.size(); i++) {
		        res = mFacade.getContentInfoListOnStorage(	getContentsId(	backupFolderPathTemp,
		        															backupFolderIdTemp, mType),
		        											mType, backupFolderDeviceId, backupFolderServiceId);
		        if(res.isHttpOK() ==  false) {
		        	return null;
		        }
		    	ContentListInfo contentInfoList = res.getExtraAsContentListInfo();
		    	for(ContentInfo contentInfo : contentInfoList.contentList){
		    		StorageSideInfo tempssinfo = new StorageSideInfo(	backupFolderPathTemp, contentInfo, mType);
		    		if(tempssinfo.isDir()) {
			    		// An exact path match returns that folder's ID. Otherwise, a folder whose
			    		// path followed by "/" begins the target path becomes the next level. For example,
			    		// with target "/a/b/c", folder "/a/b" is descended into.
			    		if(TextUtils.equals(backupFolderPath, tempssinfo.getContentsPath())) {
			    			//該当コンテンツIDが発見された
							return tempssinfo.getContentsId();
			    		}else if(backupFolderPath.startsWith(tempssinfo.getContentsPath() + "/")) {
			    			//次階層へ
							backupFolderIdTemp = tempssinfo.getContentsId();
							backupFolderPathTemp = tempssinfo.getContentsPath();
			    			// This break leaves only the loop over children; the outer for
			    			// continues by listing the newly chosen folder.
			    			break;
			    		}
		    		}
		    	}
	        }
	        //コンテンツIDが見つからなかった
	        return null;
		}

	    // Storage types other than POGOPLUG use the path itself as the contents ID.
	    return backupFolderPath;
	}

	/**
	 * 同期・バックアップ処理の排他ファイル作成の名前をつける
	 * 
	 * @param beforeFileName ファイル名
	 * @param exclusiveFlg 識別フラグ(2:排他処理中)
	 * @return 排他ファイル名
	 */
	public static String getExclusiveFileName(String beforeFileName, int exclusiveFlg) {
		// Flag 2 appends "_doing" and any other flag returns the name unchanged; for example "x"
		// with flag 2 gives "x_doing".
		if(exclusiveFlg == 2) {
			//同期先に存在する排他ファイルの末尾に_doingという文字列ありケース
			return beforeFileName + "_doing";
		}
		
		return beforeFileName;
	}

	/**
	 * Pattern.matches requires the whole path string to match the storage-specific regex for the
	 * flag; flags other than 1 and 2 never match.
	 */
	public static boolean checkExclusiveControlfile(String path, int exclusiveflag, Storage.StorageType mType) {
		//2:排他処理中(_doing付)ファイル 1:排他処理中でないファイル
		if (exclusiveflag == 2) {
			return Pattern.matches(SmaphoBackupConst.getSYNCtoNAS_ExclusiveControldoingCheckMatchStr(mType), path);
		} else if (exclusiveflag == 1) {
			return Pattern.matches(SmaphoBackupConst.getSYNCtoNAS_ExclusiveControlNotDoingCheckMatchStr(mType), path);
		}
		return false;
	}

	/**
	 * 同期対象フォルダの親フォルダに排他制御中フラグ付ファイルが存在しないかチェックする
	 * 
	 * @param a_slctdFolder 同期対象フォルダ
	 * @param myExclusiveFilename 排他制御ファイルとして作成するファイル名
	 * @param deviceId 同期設定時に選択したフォルダ情報:デバイスID
	 * @param serviceId 同期設定時に選択したフォルダ情報:サービスID
	 * @param mSettings 同期設定情報
	 * @param exclusiveFlag 排他フラグ
	 * @param mFacade ストレージアクセスファサード
	 * @param outErrorMsgs 排他中ファイル格納先
	 * @param context メッセージ作成用コンテキスト
	 * @return true:排他中ファイルなし false:排他中ファイルあり、またはチェック失敗
	 */
	public static boolean checkSyncExclusionInParentFolders(String a_slctdFolder, String myExclusiveFilename, 
															 String deviceId, String serviceId, StorageCommon mSettings,
															 int exclusiveFlag,
															 StorageAccessFacade mFacade,
															 ArrayList<String> outErrorMsgs, Context context) {
		CommandResponse res = null;
		Storage.StorageType mType = mSettings.getStorageType();

		//先ずは、親ディレクトリに排他中ファイルないかチェック
		ArrayList<String> parentFolderList = new ArrayList<String>();
		// parentFolderList drives the number of levels walked; its first entry is resolved under
		// the root to get the starting contents ID.
		StringUtil.getDirs(a_slctdFolder, parentFolderList);
		
		String a_path = null;
		String a_fileId = null;
		if(parentFolderList.size()>0) {
	    	a_path = parentFolderList.get(0);
			a_fileId = getContentsIdUnderRootFolder(parentFolderList.get(0), deviceId, serviceId, mType, mFacade);
		}
		// Each pass lists the folder in a_path/a_fileId, checks its files for another device's
		// exclusive file, and then moves to the child that lies on the way to a_slctdFolder. If no
		// child lies on the way, the same folder is listed again on the next pass.
		for(int i=0; i<parentFolderList.size(); i++) {
			//対象階層のコンテンツ情報リスト取得
			res = mFacade.getContentInfoListOnStorage(	getContentsId(a_path, a_fileId, mType),
														mType, deviceId, serviceId);
	        // A failed listing stops the walk, adds a message naming a_path, and counts as a
	        // failed check.
	        if(res.isHttpOK() ==  false) {
	        	outMessageOfFailingToGettingInfo_Exclusive4(a_path, outErrorMsgs, context);
	        	return false;
	        } else {
	            ContentListInfo contentInfoList = res.getExtraAsContentListInfo();
	            String nextPath = a_path;
	            String nextFileId = a_fileId;
	            for(ContentInfo targetFolderName : contentInfoList.contentList){
	        		StorageSideInfo info = new StorageSideInfo(a_path, targetFolderName, mType);
	        		// This runs before the isDir test, but
	        		// isExclusiveSyncControlFileOtherThanMyself returns false for directories
	        		// itself.
	        		if(isExclusiveSyncControlFileOtherThanMyself(	info,
															myExclusiveFilename, exclusiveFlag,
															mType, mFacade, outErrorMsgs, context)==true) {
	        			return false;
	        		}
	            	if(info.isDir()) {
			        	// A child is followed if it is a_slctdFolder or one of its ancestors; the
			        	// appended "/" means that for target "/a/b", child "/a" matches but "/ab"
			        	// does not.
			        	if(TextUtils.equals(a_slctdFolder, info.getContentsPath())
			        			|| a_slctdFolder.startsWith(info.getContentsPath() + "/")) {
			        		//次階層のコンテンツID取得のみ
				    		nextPath = info.getContentsPath();
				    		nextFileId = info.getContentsId();
			        	}
	            	}
	            }
	            // The next level is applied only after the whole listing, so every entry at this
	            // level is checked under a_path before descending.
	            a_path = nextPath;
	            a_fileId = nextFileId;
	        }
		}
		
		return true;
	}

	/**
	 * 排他ファイルチェック：他に端末の排他ファイル存在チェック
	 * 
	 * @param info ストレージ側情報
	 * @param myExclusiveFilename 排他制御ファイルとして作成するファイル名
	 * @param exclusiveFlg 排他フラグ
	 * @param mType ストレージ種別
	 * @param mFacade ストレージアクセスファサード
	 * @param outErrorMsgs 排他中ファイル格納先
	 * @param context メッセージ作成用コンテキスト
	 * @return true:他の端末の排他中ファイルあり false:それ以外
	 */
	public static boolean isExclusiveSyncControlFileOtherThanMyself(StorageSideInfo info, String myExclusiveFilename,
																	int exclusiveFlg, Storage.StorageType mType,
																	StorageAccessFacade mFacade,
																	ArrayList<String> outErrorMsgs, Context context) {

		// Directories and names that do not match the flag's pattern are never conflicts. Flag 1
		// excludes only this device's own file name. Flag 2 hands the decision to the ctime check,
		// which may delete the file.
		if ( info.isDir() == false ){
    		if(checkExclusiveControlfile(info.getContentsPath(), exclusiveFlg, mType) == true) {
    			//排他ファイルの場合
	    		if ( exclusiveFlg == 1 ) {
	            	
	            	// Only the file name part of the path is compared with this device's own
	            	// exclusive file name.
	            	if ( TextUtils.equals(myExclusiveFilename, FileUtil.getFileName(info.getContentsPath())) == true) {
	            		return false;
	            	}
	            	
	            	//上記以外の場合は、異常
	        		outMessageOfOtherExclusiveFileExsiting_Exclusive6(info.getContentsPath(), outErrorMsgs, context);
	            	return true;
	            	
	    		} else if ( exclusiveFlg == 2 ) {
	    			if (isExclusiveSyncControlFileOtherThanMyselfWithChangeTime(info, myExclusiveFilename,
	    																mType, mFacade, outErrorMsgs, context) == true) {
	            		//自分以外の端末排他中ファイルあり
	            		return true;
		    		}
    			}
    		}
		}
		//排他ファイルじゃない
    	return false;
	}

	/**
	 * A file with this device's own name is never a conflict. For any other file,
	 * deleteCtimeOldFile returning true (old file, removal attempted) means no conflict. False
	 * means the file is recent, so a message is added and true is returned.
	 */
	public static boolean isExclusiveSyncControlFileOtherThanMyselfWithChangeTime(StorageSideInfo info, String myExclusiveFilename,
											    							  Storage.StorageType mType,
											    							  StorageAccessFacade mFacade,
											    							  ArrayList<String> outErrorMsgs, Context context) {
		//自分以外の排他ファイルはctimeによる判断処理を実施
		if ( TextUtils.equals(myExclusiveFilename, FileUtil.getFileName(info.getContentsPath())) == false) {
			if(	deleteCtimeOldFile(info, info.getDeviceId(), info.getServiceId(), mType,
									mFacade) ==/*削除の有無*/ false) {
	    		outMessageOfOtherExclusiveFileExsiting_Exclusive6(info.getContentsPath(), outErrorMsgs, context);
				return true;
			}
		}
    	return false;
	}

	/**
	 * サーバー側の排他中ファイルのctimeを取得し30分経過していれば削除する
	 * 
 	 * @param info ストレージ側情報
 	 * @param deviceId デバイスID
 	 * @param serviceId サービスID
 	 * @param mType ストレージ種別
 	 * @param facade プロトコルファサード
 	 * 
	 * @return 30分以上過ぎた場合TRUE それ以外の場合はFALSE
	 */
	public static boolean deleteCtimeOldFile(StorageSideInfo info, String deviceId, String serviceId,
											 Storage.StorageType mType,
											 StorageAccessFacade facade) {
		// Once the file is judged stale, true is returned even if the removal request fails; that
		// failure is only logged at debug level.
		if(clearCheckExcFlag(info.getContentsCtime(), mType)) {
			//30分より前に作成された排他中ファイルは削除する
			CommandResponse res = facade.removeContentInfoOnStorage(info.getContentsId(), mType, deviceId, serviceId);
			if(res.isHttpOK() ==  false) {
				LogUtil.d(TAG, "deleteCtimeOldFile: 削除に失敗しました["+info.getContentsPath()+"],"+LogUtil.getLogResInfo(res));
			}
			return true;
		}
		return false;
	}


	/**
	 * 排他フラグ無視すべきか否か判断する
	 * @param cTime ストレージ側作成日時
	 * @param storageType ストレージ種別
	 * @return true:30分以上たっている false:それ以外
	 */
	public static boolean clearCheckExcFlag(long cTime, Storage.StorageType storageType) {
		//ストレージ種別でファイルのタイムスタンプの単位が違う
		//NASは秒単位なので1000をかけてミリ秒にする
		long cTimeInUnitMilisec = 0;
		// Example: a NAS ctime of 1,000 seconds becomes 1,000,000 ms, and POGOPLUG values are
		// taken as milliseconds. For any other type the value stays 0, the epoch, which lies
		// before the 30-minute cutoff, so the result is true.
		switch(storageType) {
		case NAS:
			cTimeInUnitMilisec = cTime * 1000;
			break;
		case POGOPLUG:
			cTimeInUnitMilisec = cTime;
			break;
		default:
			break;
		}
		
		Date cDate = new Date(cTimeInUnitMilisec);
	    Calendar cal = Calendar.getInstance();
	    //30分前
	    cal.add(Calendar.MINUTE, -30);
	    Date currentMinus30Date = cal.getTime();
		LogUtil.v(TAG, "ctime=["+cDate.toGMTString()+"],current=["+currentMinus30Date.toGMTString()+"]");
		LogUtil.v(TAG, "ctime=["+cTimeInUnitMilisec+"](milisec),current=["+cal.getTimeInMillis()+"](milisec)");
		return cDate.before(cal.getTime());
	}

	/** 
	 * Exclusive6 異常ログ出力処理
	 * 
	 * @param path コンテンツパス
	 * @param outErrorMsgs メッセージ出力先
	 * @param context メッセージ作成用コンテキスト
	 */
	public static void outMessageOfOtherExclusiveFileExsiting_Exclusive6(String path, ArrayList<String> outErrorMsgs, Context context) {
		// Both a message list and a Context are required; if either is null, nothing is logged or
		// stored.
		if(outErrorMsgs == null) {
			return;
		}
		if(context == null) {
			return;
		}
		
		LogUtil.d(TAG, context.getString(R.string.exclusive_6) + "[" + path + "]");
		outErrorMsgs.add(context.getString(R.string.exclusive_6) + "[" + path + "]");
	}

	/** 
	 * Exclusive4 異常ログ出力処理
	 * 
	 * @param path コンテンツパス
	 * @param outErrorMsgs メッセージ出力先
	 * @param context メッセージ作成用コンテキスト
	 */
	public static void outMessageOfFailingToGettingInfo_Exclusive4(String path, ArrayList<String> outErrorMsgs, Context context) {
		// Same null rules as the Exclusive6 variant; the stored entry is the exclusive_4 string
		// followed by the path in brackets.
		if(outErrorMsgs == null) {
			return;
		}
		if(context == null) {
			return;
		}
		
		LogUtil.d(TAG, context.getString(R.string.exclusive_4) + "[" + path + "]");
		outErrorMsgs.add(context.getString(R.string.exclusive_4) + "[" + path + "]");
	}
}
