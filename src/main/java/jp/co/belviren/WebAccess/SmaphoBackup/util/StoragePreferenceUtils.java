/*
 * Static helpers for storage-side preference handling: choosing an unused numbered preference XML
 * file in the app's preference directory, resetting a StorageCommonPreference's Wi-Fi and
 * auto-scheduling flags to defaults, and clearing backup and sync folder settings. The clear
 * methods build StorageSideInfo lists from a StorageCommon's folder data and pass each list to
 * ExclusiveControlFacade.deleteExclusiveControlfile with the matching flag name. The sync variant
 * also deletes the folder list XML through FolderListManager. The class keeps no state of its own.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.belviren.WebAccess.Setting.accessor.PreferencesAccessor;
import jp.co.belviren.WebAccess.SmaphoBackup.data.FolderInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.data.common.task.StorageSideInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.facade.ExclusiveControlFacade;
import jp.co.belviren.WebAccess.SmaphoBackup.manager.FolderListManager;
import jp.co.belviren.WebAccess.Storage.accessor.StorageCommonPreferenceAccessor;
import jp.co.belviren.WebAccess.Storage.data.Storage;
import jp.co.belviren.WebAccess.Storage.data.StorageCommon;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class StoragePreferenceUtils {

	private static final String TAG = "StoragePreferenceUtils";

	/**
	 * ストレージ側プリファレンスファイルの格納ディレクトリ内で、 未使用のファイル名を取得します。
	 */
	public static File getEmptyStoragePreferenceFile(Storage.StorageType storageKind,
			Context cxt) {
		// The %d in the pattern is filled by the probing loop below; any storage type other than
		// NAS or POGOPLUG gets no pattern, so the method logs a warning and returns null.
		String fmtFilename = null;
		switch (storageKind) {
		case NAS:
			fmtFilename = "nas_preference%d.xml";
			break;
		case POGOPLUG:
			fmtFilename = "pogo_preference%d.xml";
			break;
		default:
			LogUtil.w(TAG, "ストレージ種別が未定義");
			return null;
		}
		// Probes indexes upward from 0 and returns the first name that does not exist yet, e.g.
		// with nas_preference0.xml and nas_preference1.xml present it returns nas_preference2.xml;
		// only the File object is made here, the file itself is not created.
		int i = 0;
		while (true) {
			File listfile = new File(PreferencesAccessor.getPrefDir(cxt),
					String.format(fmtFilename, i));
			if (!listfile.exists()) {
				return listfile;
			}
			i++;
		}
	}

	/**
	 * デフォルトのWiFi自動設定を行う。
	 */
	public static void setDefalutWifiOptions(
			StorageCommonPreferenceAccessor.StorageCommonPreference StorCmnPref, boolean is_connected) {
		// A null preference is left untouched. When connected, each Wi-Fi flag becomes true only
		// if the application's sync or backup storage holds a non-empty ESSID; when not connected,
		// both flags are cleared.
		if (StorCmnPref != null) {
			if (is_connected) {
				// 同期設定
				if (!WebAccessApplication.getSyncStorage().getSyncEssid()
						.equals("")) {
					StorCmnPref.mSyncWifi = true;
				} else {
					StorCmnPref.mSyncWifi = false;
				}
				// バックアップ設定
				if (!WebAccessApplication.getBackupStorage().getBackupEssid()
						.equals("")) {
					StorCmnPref.mBackupWifi = true;
				} else {
					StorCmnPref.mBackupWifi = false;
				}
			} else {
				StorCmnPref.mBackupWifi = false;
				StorCmnPref.mSyncWifi = false;
			}
		}
	}

	/**
	 * デフォルトの自動処理設定を行う。 同期、バックアップの自動処理を無効に設定
	 */
	public static void setDefaultAutoSchedulingOptions(
			StorageCommonPreferenceAccessor.StorageCommonPreference StorCmnPref) {
		// Only the two auto flags change; every other field of the preference keeps its value.
		if (StorCmnPref != null) {
			StorCmnPref.mBackupAuto = false;
			StorCmnPref.mSyncAuto = false;
		}
	}

	/**
	 * バックアップフォルダ設定をクリア(排他ファイル削除)する。
	 */
	public static void clearBackupFolderSettings(String bkfolder_path,
			Context cxt, StorageCommon storage) {
		// A null or empty path does nothing. Otherwise one StorageSideInfo is built from the path
		// and the storage's backup folder file, device and service ids, and is passed with the
		// backup flag name to the exclusive-control deletion.
		if (!TextUtils.isEmpty(bkfolder_path)) {
			// バックアップ
			StorageSideInfo bkinfo = new StorageSideInfo(bkfolder_path, 0,
					true, storage.getBackupFolderFileId(),
					storage.getBackupFolderDeviceId(),
					storage.getBackupFolderServiceId(),
					storage.getStorageType());
			ArrayList<StorageSideInfo> list_bk = new ArrayList<StorageSideInfo>();
			list_bk.add(bkinfo);
			ExclusiveControlFacade.deleteExclusiveControlfile(cxt, storage,
					list_bk, storage.getBackupExcFlagName());
		}
	}

	/**
	 * 同期フォルダ設定をクリア(排他ファイル削除、フォルダリストXML削除)する。
	 */
	public static void clearSyncFoldersSettings(int prefnum, Context cxt,
			StorageCommon storage) {
		// 同期
		if (storage.getSyncTargetFolderList().size() > 0) {
			// 同期対象フォルダリストを作成
			ArrayList<StorageSideInfo> list_snc = new ArrayList<StorageSideInfo>();
			// Each sync target folder becomes one StorageSideInfo carrying its own path and ids,
			// so a single deletion call covers every target.
			for (Iterator<FolderInfo> iter = storage.getSyncTargetFolderList()
					.iterator(); iter.hasNext();) {
				FolderInfo folder = iter.next();
				StorageSideInfo syncinfo = new StorageSideInfo(
						folder.getPath(), 0, true, folder.getFileId(),
						folder.getDeviceId(), folder.getServiceId(),
						storage.getStorageType());
				list_snc.add(syncinfo);
			}
			// This call runs only when there is at least one sync target, but the folder list XML
			// for prefnum is deleted afterwards in every case.
			ExclusiveControlFacade.deleteExclusiveControlfile(cxt, storage,
					list_snc, storage.getSyncExcFlagName());
		}
		// フォルダリストXMLを削除
		FolderListManager.DeleteToFile(cxt, prefnum);
	}
}
