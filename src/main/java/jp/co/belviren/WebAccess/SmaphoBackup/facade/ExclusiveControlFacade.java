/*
 * Manages the marker files that keep backup and sync jobs from running over each other on remote
 * storage. isNotOthersExecutingSyncTask lists the target folders, and for sync toward the phone
 * also their parents, looking for another job's control file. createExclusiveControlfile makes the
 * marker locally and uploads it into every given folder. The delete methods remove it again,
 * either on the caller's thread or on a worker thread that logs in first. Every remote call goes
 * through a StorageAccessFacade built from the caller's Protocol and StorageCommon.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.facade;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.SmaphoBackupConst;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideTaskData;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.logic.CommonExclusiveControlLogic;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.LoginManager;
import jp.co.belviren.WebAccess.SmaphoBackup.task.utils.SyncTaskUtils;
import jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.StringUtil;
import jp.co.belviren.WebAccess.Storage.data.Storage.StorageType;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.Storage.factory.StorageAccessProtocolFactory;
import jp.co.belviren.WebAccess.Storage.protocol.CommandCancelMonitor;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class ExclusiveControlFacade {

	private static final String TAG = "ExclusiveControlFacade";
	private static final StorageAccessProtocolFactory mFactory = new StorageAccessProtocolFactory();

	/**
	 * 自分以外の同期用排他ファイルがあれば同期処理はしない。
	 * 同期用排他ファイル無し = 同期処理 OK
	 */
	public static boolean isNotOthersExecutingSyncTask(
			Context context, StorageCommon common,
			Protocol protocol,
			StorageSideTaskData targetContentsPathInfo,
			ArrayList<StorageSideInfo> nas_slctdFolders,
			boolean isSynctoNAS, String exclusiveFilename,
			ArrayList<String> outErrorMsgs) {

		// 2 = sync task type
		String myExclusiveFilename =
				CommonExclusiveControlLogic.getExclusiveFileName(exclusiveFilename, 2);

		// A single facade is reused for every check in this call, so all listings share the
		// caller's protocol session.
		StorageAccessFacade mStorageAccessFacade = new StorageAccessFacade(protocol, common);

		// The loop ends at the first conflict, so later paths are not examined once another job is
		// found.
		Set<String> paths = targetContentsPathInfo.getContentsPaths();
		for (String a_path : paths) {
			StorageSideInfo info = targetContentsPathInfo.getContents(a_path);
			String contentsPath = info.getContentsPath();
			String deviceId = info.getDeviceId();
			String serviceId = info.getServiceId();
			// A true result means a control file of another job sits alongside this content, so
			// sync must not start.
			if (CommonExclusiveControlLogic.isExclusiveSyncControlFileOtherThanMyself(info,
					myExclusiveFilename,
					2,
					common.getStorageType(),
					mStorageAccessFacade,
					outErrorMsgs, context)) {
				return false;
			}

			// Only folders that are ancestors of, or equal to, a selected folder are listed again,
			// because those are where a conflicting job's marker could cover the selected tree.
			// The change-time variant is then applied to each marker found.
			if (info.isDir() && isBelongToParentFoldersOfSlctdFolder(contentsPath, nas_slctdFolders)) {
				ArrayList<StorageSideInfo> exFlagInfoList =
						getExclusiveFlagListOnTargetFolder(info, common, deviceId, serviceId,
								mStorageAccessFacade);
				for (StorageSideInfo exFlagInfo : exFlagInfoList) {
					if (CommonExclusiveControlLogic.isExclusiveSyncControlFileOtherThanMyselfWithChangeTime(
							exFlagInfo, myExclusiveFilename, common.getStorageType(),
							mStorageAccessFacade, outErrorMsgs, context)) {
						return false;
					}
				}
			}
		}

		// Syncing towards the phone also checks the parent folders of the selected NAS folders
		if (!isSynctoNAS) {
			// The phone-bound direction adds the parent-folder walk, and its result becomes the
			// final answer. The NAS-bound direction passes once the loop above finds nothing.
			return checkExclusionInParentFoldersWhenSyncToSmapho(nas_slctdFolders,
					myExclusiveFilename,
					common,
					mStorageAccessFacade,
					outErrorMsgs,
					context);
		} else {
			return true;
		}
	}

	/**
	 * 選択フォルダの親フォルダに他の排他ファイルが無いかを確認する。
	 */
	private static boolean checkExclusionInParentFoldersWhenSyncToSmapho(
			ArrayList<StorageSideInfo> nas_slctdFolders,
			String myExclusiveFilename,
			StorageCommon info,
			StorageAccessFacade mStorageAccessFacade,
			ArrayList<String> outErrorMsgs,
			Context context) {

		for (StorageSideInfo a_folderInfo : nas_slctdFolders) {
			String a_slctdFolder = a_folderInfo.getContentsPath();

			ArrayList<String> parentFolderList = new ArrayList<String>();
			StringUtil.getDirs(a_slctdFolder, parentFolderList);

			String deviceId = a_folderInfo.getDeviceId();
			String serviceId = a_folderInfo.getServiceId();
			// The shared logic walks the ancestors of this selected folder. Any false from it
			// stops the whole check, so one blocked folder is enough to refuse.
			if (!CommonExclusiveControlLogic.checkSyncExclusionInParentFolders(
					a_slctdFolder,
					myExclusiveFilename,
					deviceId,
					serviceId,
					info, 2,
					mStorageAccessFacade,
					outErrorMsgs,
					context)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * targetPathが選択フォルダのパス(デバイス・サービス名付き)に含まれるかを判定する。
	 *
	 * @param targetPath
	 * @param nas_slctdFolders
	 * @return
	 */
	private static boolean isBelongToParentFoldersOfSlctdFolder(String targetPath,
																ArrayList<StorageSideInfo> nas_slctdFolders) {
		// The match is a plain substring test on the prefixed path. If a folder's prefix plus
		// contents path were "/d/s/a/b", then a targetPath of "/d/s/a" matches and so does
		// "/d/s/a/b". An empty targetPath matches any folder, because indexOf("") is 0.
		for (StorageSideInfo a_folder : nas_slctdFolders) {
			String prefix = SyncTaskUtils.getPathNameOfDeviceServiceName(
					a_folder.getDeviceName(), a_folder.getServiceName());
			String path = prefix + a_folder.getContentsPath();
			if (path.indexOf(targetPath) >= 0) {
				return true;
			}
		}
		return false;
	}

	private static ArrayList<StorageSideInfo> getExclusiveFlagListOnTargetFolder(StorageSideInfo targetInfo,
																				 StorageCommon common,
																				 String deviceId,
																				 String serviceId,
																				 StorageAccessFacade mStorageAccessFacade) {
		ArrayList<StorageSideInfo> retList = new ArrayList<StorageSideInfo>();
		// The folder is listed by its contents id and not by its path.
		CommandResponse res = mStorageAccessFacade.getContentInfoListOnStorage(
				targetInfo.getContentsId(), common.getStorageType(), deviceId, serviceId);
		// A failed listing yields an empty list, which the caller reads as no markers in this
		// folder.
		if (res.isHttpOK()) {
			ContentListInfo contentsList = res.getExtraAsContentListInfo();
			for (ContentInfo a_contents : contentsList.contentList) {
				if (CommonExclusiveControlLogic.checkExclusiveControlfile(a_contents.getName(), 2,
						common.getStorageType())) {
					// Each marker is wrapped with the listed folder's path as its parent, so the
					// change-time check can place it.
					retList.add(new StorageSideInfo(targetInfo.getContentsPath(), a_contents,
							common.getStorageType()));
				}
			}
		}
		return retList;
	}

	public static boolean createExclusiveControlfile(Context context, StorageCommon info,
													 Protocol protocol,
													 String exclusiveFilename,
													 ArrayList<StorageSideInfo> storageSideInfoList) {
		// The local file has to exist before any upload. If it cannot be made, nothing is sent.
		if (!FileUtil.makeNewFile(context, exclusiveFilename)) {
			LogUtil.e(TAG, "排他ファイル作成に失敗[" + exclusiveFilename + "]");
			return false;
		}

		// The upload source is built from a fixed app data directory joined with the marker's
		// name.
		String localFilePath = "/data/data/jp.co.belviren.SmaphoBackup/" + exclusiveFilename;
		StorageAccessFacade mStorageAccessFacade = new StorageAccessFacade(protocol, info);
		// One cancel monitor is shared by all uploads in this loop.
		CommandCancelMonitor cancelMonitor = new CommandCancelMonitor();
		for (StorageSideInfo storageSideInfo : storageSideInfoList) {
			// Remove an existing control file of the same name before uploading
			removeAfterLs(storageSideInfo, exclusiveFilename, mStorageAccessFacade, info.getStorageType(),
					storageSideInfo.getDeviceId(), storageSideInfo.getServiceId());
			CommandResponse res = mStorageAccessFacade.upload(localFilePath,
					storageSideInfo.getContentsId(),
					exclusiveFilename, cancelMonitor, null, info.getStorageType(),
					storageSideInfo.getDeviceId(), storageSideInfo.getServiceId());
			// The first failed upload returns false at once. Markers already uploaded to earlier
			// folders stay in place.
			if (!res.isHttpOK()) {
				LogUtil.e(TAG, "排他ファイルのアップロードに失敗" + LogUtil.getLogResInfo(res));
				return false;
			}
		}
		return true;
	}

	/**
	 * 親フォルダ内のfileNameを探して削除する。
	 *
	 * @param parentContents
	 * @param fileName
	 * @param mStorageAccessFacade
	 * @param storageKind
	 * @param mDeviceId
	 * @param mServiceId
	 */
	private static void removeAfterLs(StorageSideInfo parentContents,
									  String fileName,
									  StorageAccessFacade mStorageAccessFacade,
									  StorageType storageKind,
									  String mDeviceId,
									  String mServiceId) {
		// An empty result means the file was not found, or the storage type has no way to resolve
		// it. Either way nothing is removed.
		String targetPath = getTargetPath(storageKind, parentContents.getContentsId(), fileName, mDeviceId, mServiceId, mStorageAccessFacade);
		if (TextUtils.isEmpty(targetPath)) {
			LogUtil.v(TAG, "removeAfterLs: 削除対象のコンテンツが存在しませんでした["
							+ parentContents.getContentsPath() + "/" + fileName + "]");
		} else {
			CommandResponse res = mStorageAccessFacade.removeContentInfoOnStorage(targetPath, storageKind, mDeviceId, mServiceId);

			// A failed delete is only logged at debug level and never reported back to the caller.
			if (!res.isHttpOK()) {
				LogUtil.d(TAG, "removeAfterLs: 削除に失敗しました["
								+ parentContents.getContentsPath() + "/" +
								fileName + "]," +
								LogUtil.getLogResInfo(res));
			}
		}
	}

	private static String getTargetPath(StorageType storageKind, String parentPath, String fileName, String deviceId, String serviceId, StorageAccessFacade mStorageAccessFacade) {
		String targetPath = "";
		switch (storageKind) {
			case NAS:
				// For NAS the parent's contents id serves as a path, so a parent "/share/x" and a
				// file "lock" give "/share/x/lock".
				targetPath = parentPath + "/" + fileName;
				break;
			case POGOPLUG:
				// Pogoplug removes by file id, so look the file up in the parent listing
				CommandResponse res = mStorageAccessFacade.getContentInfoListOnStorage(
						parentPath, storageKind, deviceId, serviceId);
				if (res.isHttpOK()) {
					ContentListInfo infoList = res.getExtraAsContentListInfo();
					for (ContentInfo info : infoList.contentList) {
						if (TextUtils.equals(fileName, info.getName())) {
							targetPath = ((PogoplugContentInfo)info).getFileId();
							break;
						}
					}
				}
				break;
			// Any other storage type resolves to an empty string, so removeAfterLs only logs and
			// deletes nothing.
			default:
				break;
		}
		return targetPath;
	}

	public static void deleteExclusiveControlfileWithoutImplementingRunnable(Context context,
																			 StorageCommon info,
																			 Protocol protocol,
																			 ArrayList<StorageSideInfo> storageSideInfos,
																			 String exclusiveFileName) {
		StorageAccessFacade mStorageAccessFacade =
				new StorageAccessFacade(protocol, info);

		// Each entry is taken as the folder that holds the marker. A failure in one folder never
		// stops the others, and no result is returned.
		for (int i = 0; i < storageSideInfos.size(); i++) {
			removeAfterLs(storageSideInfos.get(i), exclusiveFileName,
					mStorageAccessFacade, info.getStorageType(),
					storageSideInfos.get(i).getDeviceId(),
					storageSideInfos.get(i).getServiceId());
		}
	}

	public static void deleteExclusiveControlfile(
					final Context context, final StorageCommon info,
					final ArrayList<StorageSideInfo> storageSideInfos) {

		// The removal runs on a new thread, so the method returns before any delete happens and
		// the caller gets no success value.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				Protocol protocol = new StorageAccessProtocolFactory().createProtocol(info.getStorageType(), info);
				LoginManager mLoginManager = new LoginManager(context, info, protocol);
				// Nothing is deleted unless login succeeds, and logout is only reached after a
				// successful login.
				if (mLoginManager.login()) {
					StorageAccessFacade mStorageAccessFacade = new StorageAccessFacade(protocol, info);
					for (int i = 0; i < storageSideInfos.size(); i++) {
						// Unlike the four-argument overload, each entry here is the control file
						// itself and is removed directly by its contents id, with no listing
						// first.
						CommandResponse resOfRm = mStorageAccessFacade.removeContentInfoOnStorage(
									storageSideInfos.get(i).getContentsId(),
									info.getStorageType(),
									storageSideInfos.get(i).getDeviceId(), storageSideInfos.get(i).getServiceId());
						if (!resOfRm.isHttpOK()) {
							LogUtil.e(TAG, "deleteExclusiveControlfile[" + storageSideInfos.get(i).getContentsPath()
											+ "]error: code = " + resOfRm.mResponseCode + ", message = " + resOfRm.getResponseMessage());
						}
					}
					mLoginManager.logout();
				} else {
					LogUtil.w(TAG, "ログイン失敗");
				}
			}
		});

		worker.start();

	}

	public static void deleteExclusiveControlfile(
			final Context context, final StorageCommon info,
			final ArrayList<StorageSideInfo> storageSideInfos, final String exclusivefilename) {

		Thread worker = new Thread(new Runnable() {
			public void run() {
				Protocol protocol = new StorageAccessProtocolFactory().createProtocol(info.getStorageType(), info);
				LoginManager mLoginManager = new LoginManager(context, info, protocol);
				if (!mLoginManager.login()) {
					LogUtil.w(TAG, "ログイン失敗");
				} else {
					// The same parent-folder removal as the synchronous method, wrapped in its own
					// login and logout on a worker thread.
					deleteExclusiveControlfileWithoutImplementingRunnable(
							context, info, protocol, storageSideInfos, exclusivefilename);
					mLoginManager.logout();
				}
			}
		});

		worker.start();

	}

	public static boolean checkSpaphoBackUpControlfile(String path, StorageType mType) {
		// Pattern.matches needs the whole path to fit the pattern, and a match against either the
		// backup pattern or the sync-to-NAS pattern for this storage type counts.
		return Pattern.matches(
						SmaphoBackupConst.getBACKUP_ExclusiveControlfileMatchStr(mType), path) ||
				Pattern.matches(
						SmaphoBackupConst.getSYNCtoNAS_ExclusiveControlfileMatchStr(mType), path);

	}
}
