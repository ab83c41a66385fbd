/*
 * Uploads the phone files listed in fileList to a NAS under the configured backup folder, one path
 * at a time in list order. For each path it skips entries with no info, entries outside localRoot,
 * entries already on the NAS with the same size (checked against contents.entries), system media
 * paths and files over the size limit. It creates missing remote folders with mkdir calls, then
 * uploads each file under a temporary name and renames it. Folders made during the run are tracked
 * in newCreatedContents so later paths skip them. The run returns FALSE on cancel, on the charging
 * rule, on a mkdir failure or on an upload error, and TRUE only after a full pass.
 */
package app.sync;

import app.filelist.BackupFileList;

import app.history.HistoryManager;
import app.history.StatusManager;

import app.media.FileUtil;

import app.model.DefaultSettings;
import app.model.file.FileItemBase;
import app.model.file.NasFileInfo;

import app.network.CommandResult;
import app.network.NasRequest;

import app.nas.NasMkdirProtocol;
import app.nas.NasProtocol;
import app.nas.NasRmProtocol;
import app.nas.NasUploadProtocol;

import app.prefs.AppSettings;

import storage.BackupConfig;
import storage.BackupTarget;

import app.task.CancelMonitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import items.BackupItem;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.SmaphoBackup.SmaphoBackupConst;
import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

public class BackupToElbeNix extends BackupSyncTask {
    public BackupToElbeNix(Context context, String triggerType) {
        super(context, triggerType);
    }

    /**
     * The NAS path of a phone file: the phone root is replaced by the backup folder, behind the
     * device and service folder when the backup folder has them, e.g. "/sdcard/DCIM/a.jpg" with
     * root "/sdcard" and folder "/share/Phone" gives "/share/Phone/DCIM/a.jpg".
     */
    public static String toRemotePath(String path, String localRoot, String backupFolder, String deviceName,
            String serviceName) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // String.replace swaps every occurrence of localRoot, not only the leading one. With
        // deviceName "dev" and serviceName "svc", "/sdcard/DCIM/a.jpg" with root "/sdcard" and
        // folder "/share/Phone" becomes "/dev-svc/share/Phone/DCIM/a.jpg".
        return path.replace(localRoot, getRemoteRoot(deviceName, serviceName) + backupFolder);
    }

    /**
     * "/device-service" when the backup folder has both names, else "".
     */
    public static String getRemoteRoot(String deviceName, String serviceName) {
        // If either name is empty or null, no prefix is added, and the backup folder alone becomes
        // the remote root.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(serviceName)) {
            return "";
        }
        return "/" + deviceName + "-" + serviceName;
    }

    /**
     * Adds every folder on the way to path, e.g. "/a/b/c" gives "/a", "/a/b", "/a/b/c".
     */
    public static void getDirs(String path, ArrayList<String> dirs) {
        // split drops trailing empty pieces, so "/a/b/" gives the same result as "/a/b". An empty
        // path yields nothing. A double slash such as "/a//b" adds "/a", "/a/" and "/a//b", and
        // update_to_NAS checks for that trailing slash.
        String[] parts = path.split("/");
        String dir = "";
        // Piece 0 is the empty text before the leading slash.
        for (int i = 1; i < parts.length; i++) {
            dir += "/" + parts[i];
            dirs.add(dir);
        }
    }

    /**
     * Maps the loop index onto the 25 to 90 band of the overall progress using integer division.
     * With 10 files and index 4: 4*65/10 = 26, plus 25 gives 51.
     */
    public final void updateProgress(int index) {
        logger.setProgress(index * 65 / fileList.count() + 25);
    }

    public final Boolean updateToNas(NasProtocol nasProtocol, String localRoot) {
        BackupConfig backupConfig = WebAccessApplication.backupStorage;
        String backupFolder = BackupConfig.backupPath;
        // One cancel monitor is shared by every upload command in this run.
        CancelMonitor cancelMonitor = new CancelMonitor(1);
        // Reset on each call, so it holds only the remote folders recorded or created during this
        // pass.
        newCreatedContents = new BackupFileList(1);
        LogUtil.v("BaseStorageSyncTask",
                "update_to_NAS:\u30b9\u30de\u30db\u5074\u306eRoot\u30d5\u30a9\u30eb\u30c0\uff1a[" + localRoot + "]");
        LogUtil.v("BaseStorageSyncTask",
                "update_to_NAS:\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\uff1a\u30b9\u30de\u30db\u5074[" + fileList.count() + "]");
        StringBuilder sb = new StringBuilder("update_to_NAS:\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\uff1a\u30b9\u30c8\u30ec\u30fc\u30b8\u5074[");
        LinkedHashMap<String, BackupItem> contentMap = contents.entries;
        LogUtil.v("BaseStorageSyncTask", sb.append(contentMap != null ? contentMap.size() : 0).append("]").toString());
        // index counts every path taken from the iterator, including skipped ones, so progress
        // stays tied to list position.
        Iterator iterator = fileList.getPaths().iterator();
        int index = -1;
        while (iterator.hasNext()) {
            String filePath = (String) iterator.next();
            index++;
            Log.d("BaseStorageSyncTask", "file=" + filePath);
            // Checked once per path. A cancel resets the status and ends the whole run with FALSE.
            if (isSyncCancelled()) {
                Log.d("BaseStorageSyncTask", "update_to_NAS: Status = BackupCancel");
                StatusManager.instance.resetState(this.context);
                return Boolean.FALSE;
            }
            // With "only while charging" set, the run goes on only while the phone is charging or
            // the first run after setup is pending. Otherwise it stops and also clears the
            // backupPending flag.
            if (WebAccessApplication.backupStorage.battery) {
                AppSettings settings = WebAccessApplication.settings;
                if (!settings.autoUploadInitialSetting && !settings.powerConnection) {
                    StatusManager.instance.resetState(this.context);
                    WebAccessApplication.backupPending = false;
                    return Boolean.FALSE;
                }
            }
            // Paths whose info entry is missing are skipped but still advance the progress.
            if (fileList.get(filePath) == null) {
                LogUtil.v("BaseStorageSyncTask",
                        "update_to_NAS:\u30b3\u30f3\u30c6\u30f3\u30c4\u60c5\u5831\u304cnull\u306e\u305f\u3081\u30b9\u30ad\u30c3\u30d7["
                        + filePath + "]");
                updateProgress(index);
                continue;
            }
            // Paths that do not start with localRoot are skipped without a progress update,
            // because toRemotePath could not map them.
            if (filePath.indexOf(localRoot) != 0) {
                LogUtil.v("BaseStorageSyncTask",
                        "update_to_NAS:Root\u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u5185\u306b\u7121\u3044\u306e\u3067\u30b9\u30ad\u30c3\u30d7["
                        + filePath + "]");
                continue;
            }
            long localSize = fileList.get(filePath).size;
            boolean isDirectory = fileList.get(filePath).isDirectory;
            LinkedHashMap<String, BackupItem> entries = contents.entries;
            Set<String> keySet = entries != null ? entries.keySet() : null;
            BackupConfig storage = WebAccessApplication.backupStorage;
            // A path counts as present on the NAS only when its exact remote path is a key of
            // contents.entries.
            boolean existsOnNas = keySet.contains(
                    toRemotePath(filePath, localRoot, backupFolder, storage.deviceName, storage.serviceName));
            if (!existsOnNas) {
                LogUtil.v("BaseStorageSyncTask",
                        "\u30b9\u30c8\u30ec\u30fc\u30b8\u5074\u306b\u306a\u3044\u306e\u3067\u8ee2\u9001\u5bfe\u8c61["
                        + filePath + "]");
            }
            if (existsOnNas) {
                String remotePath = toRemotePath(filePath, localRoot, backupFolder, backupConfig.deviceName, backupConfig.serviceName);
                LinkedHashMap<String, BackupItem> existing = contents.entries;
                // The remote size is taken from the same contents entry whose key matched above.
                long remoteSize = (existing != null && existing.containsKey(remotePath) ? existing.get(remotePath) : null).size;
                // Folders that exist are never re-sent. Files are re-sent only when sizes differ:
                // local 2048 against remote 1024 goes on to upload, while equal sizes skip the
                // file.
                if (!isDirectory && localSize != remoteSize) {
                    LogUtil.v("BaseStorageSyncTask",
                            "update_to_NAS:\u30b5\u30a4\u30ba\u304c\u7570\u306a\u308b\u306e\u3067\u8ee2\u9001\u5bfe\u8c61["
                            + filePath + "] \u30b9\u30de\u30db[" + localSize + "] \u30b9\u30c8\u30ec\u30fc\u30b8[" + remoteSize + "]");
                } else {
                    LogUtil.v("BaseStorageSyncTask",
                            "update_to_NAS:\u30d5\u30a9\u30eb\u30c0\u307e\u305f\u306f\u30d5\u30a1\u30a4\u30eb\u30b5\u30a4\u30ba\u304c\u540c\u3058\u306a\u306e\u3067\u8ee2\u9001\u5bfe\u8c61\u5916["
                            + filePath + "]");
                    updateProgress(index);
                    continue;
                }
            }
            boolean isSystemFile = false;
            // Only the first two entries of SystemMediapath are checked as prefixes, so that
            // array must hold at least two.
            for (int i = 0; i < 2; i++) {
                // Matches are prefix matches, so anything below either system media path is
                // excluded, even when it is missing on the NAS.
                if (filePath.indexOf(SmaphoBackupConst.FILE_PATH.SystemMediapath[i]) == 0) {
                    LogUtil.v("BaseStorageSyncTask",
                            "update_to_NAS:\u30b7\u30b9\u30c6\u30e0\u30d5\u30a1\u30a4\u30eb\u306a\u306e\u3067\u8ee2\u9001\u5bfe\u8c61\u5916\u3068\u3059\u308b["
                            + filePath + "]");
                    isSystemFile = true;
                    break;
                }
            }
            if (isSystemFile) {
                updateProgress(index);
                continue;
            }
            // The multiply is done in long so that large limits do not overflow int: 4096 MB gives
            // 4294967296 bytes. A limit of 0 disables the check. With 10 MB, a 10485761-byte file
            // is skipped and recorded in the history.
            long sizeLimit = WebAccessApplication.backupStorage.maxFileSizeMb * 1024L * 1024L;
            if (sizeLimit != 0L && localSize > sizeLimit) {
                LogUtil.v("BaseStorageSyncTask",
                        "\u30d5\u30a1\u30a4\u30eb\u30b5\u30a4\u30ba\u5236\u9650\u306b\u3088\u308a\u5bfe\u8c61\u5916\u3068\u3059\u308b\u3002 "
                        + localSize + " > " + sizeLimit);
                HistoryManager.loadFromFile(this.context);
                HistoryManager.instance.addHistory(this.context, this.context.getString(R.string.log_skip_size),
                        this.mode, this.triggerType, filePath);
                updateProgress(index);
                continue;
            }
            BackupConfig targetStorage = WebAccessApplication.backupStorage;
            String shareName = targetStorage.deviceName;
            String subFolder = targetStorage.serviceName;
            ArrayList<String> remoteDirs = new ArrayList<>();
            // The folder chain of the remote target. For a folder entry, the last element is the
            // folder itself and stays in the list so it gets created.
            getDirs(toRemotePath(filePath, localRoot, backupFolder, targetStorage.deviceName,
                    targetStorage.serviceName), remoteDirs);
            // for a file, the last element is the file itself, not a folder to create
            if (!isDirectory && remoteDirs.size() > 0) {
                remoteDirs.remove(remoteDirs.size() - 1);
            }
            // The chain of the backup root itself, such as "/dev-svc", "/dev-svc/share" and
            // "/dev-svc/share/Phone".
            String backupRoot = getRemoteRoot(shareName, subFolder) + backupFolder;
            ArrayList<String> rootDirs = new ArrayList<>();
            getDirs(backupRoot, rootDirs);
            // Root folders not yet known are only recorded in newCreatedContents, with no mkdir.
            // The mkdir loop below then treats them as present and never requests them.
            for (String rootDir : rootDirs) {
                LinkedHashMap<String, BackupItem> known = contents.entries;
                if (!(known != null ? known.keySet() : null).contains(rootDir)
                        && !newCreatedContents.getPaths().contains(rootDir)) {
                    newCreatedContents.add(0L, rootDir, true);
                    LogUtil.v("BaseStorageSyncTask",
                            "mkdirRecursivelyOnStorage[\u8ffd\u52a0][\u30d0\u30c3\u30af\u30a2\u30c3\u30d7]sp_NewCreatedContentList["
                            + rootDir + "]");
                }
            }
            // The backup config must be a Nas instance here, or the cast throws
            // ClassCastException.
            Nas nas = (Nas) targetStorage;
            boolean dirsReady = true;
            // Folders are handled from the top down, so each parent is created or known before its
            // child is requested.
            for (String dirPath : remoteDirs) {
                if (isSyncCancelled()) {
                    dirsReady = false;
                    break;
                }
                BackupTarget.ConnectionMode connectionMode = nas.storageType;
                // In the ordinal-0 mode, an empty path piece from getDirs produces a name ending
                // in "/". The loop stops there without marking failure, so the file upload below
                // still runs.
                if (connectionMode.ordinal() == 0 && dirPath.endsWith("/")) {
                    LogUtil.v("BaseStorageSyncTask",
                            "update_to_NAS:\u30d5\u30a9\u30eb\u30c0\u540d\u4e0d\u6b63\u306e\u305f\u3081\u4f5c\u6210\u3057\u306a\u3044["
                            + dirPath + "]");
                    break;
                }
                LinkedHashMap<String, BackupItem> known = contents.entries;
                // Folders seen on the NAS or created earlier in this run need no mkdir.
                if ((known != null ? known.keySet() : null).contains(dirPath)
                        || newCreatedContents.getPaths().contains(dirPath)) {
                    LogUtil.v("BaseStorageSyncTask",
                            "update_to_NAS:NAS\u5074\u306b\u3042\u308b\u306e\u3067\u30d5\u30a9\u30eb\u30c0\u3092\u4f5c\u6210\u3057\u306a\u3044["
                            + dirPath + "]");
                    continue;
                }
                LogUtil.v("BaseStorageSyncTask",
                        "update_to_NAS:NAS\u5074\u306b\u306a\u3044\u306e\u3067\u30d5\u30a9\u30eb\u30c0\u3092\u4f5c\u6210\u2605\u2605\u2605NAS\u30ea\u30b9\u30c8\uff06\u30b9\u30de\u30db\u30ea\u30b9\u30c8\u66f4\u65b0["
                        + dirPath + "]");
                String parentPath = jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil.getParentDirName(dirPath);
                // Only the ordinal-0 mode passes the parent path to createDefaultItem. Other modes
                // pass null.
                if (nas.storageType.ordinal() != 0) {
                    parentPath = null;
                }
                String dirName = jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil.getFileName(dirPath);
                FileItemBase createDefaultItem = DefaultSettings.createDefaultItem(parentPath, nas.storageType);
                NasMkdirProtocol mkdirProtocol;
                synchronized (NasMkdirProtocol.class) {
                    mkdirProtocol = new NasMkdirProtocol();
                }
                // The mkdir target is the default item's path joined with the folder name, encoded
                // for the request.
                mkdirProtocol.dirSuffix = FileUtil.encodePath(createDefaultItem.path + "/" + dirName);
                CommandResult mkdir = mkdirProtocol.mkdir(nasProtocol.connection);
                // On success, the folder is added to contents and to newCreatedContents so that
                // later paths in the same run skip the request.
                if (mkdir.isSuccess()) {
                    NasFileInfo nasFileInfo;
                    // Only the ordinal-0 mode builds a NasFileInfo for the new folder. Other modes
                    // hand null to BackupItem.
                    if (connectionMode.ordinal() != 0) {
                        nasFileInfo = null;
                    } else {
                        String name = jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil.getFileName(dirPath);
                        nasFileInfo = new NasFileInfo(name, dirPath, Boolean.TRUE, Boolean.TRUE, 0L, 0, 0, 0);
                    }
                    String dirParent = jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil.getParentDirName(dirPath);
                    if (!TextUtils.isEmpty(dirParent)) {
                        dirParent.replaceFirst(getRemoteRoot(shareName, subFolder), "");
                    }
                    BackupItem backupItem = new BackupItem(nasFileInfo, connectionMode);
                    addIntoContents(backupItem, connectionMode);
                    if (!newCreatedContents.getPaths().contains(dirPath)) {
                        LogUtil.v("BaseStorageSyncTask",
                                "\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u30b9\u30de\u30db\u30ea\u30b9\u30c8\u8ffd\u52a0\u306e\u5fc5\u8981["
                                + dirPath
                                + "]\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
                        newCreatedContents.add(0L, dirPath, true);
                    }
                    continue;
                }
                // A permission error is recorded in the history as a skip. Other errors go to
                // errorBuffer. In both cases the run then stops with the error state below.
                if (mkdir.getMessage().toLowerCase(Locale.ROOT).contains("permission denied")) {
                    LogUtil.v("BaseStorageSyncTask",
                            "update_to_NAS:\u30d5\u30a9\u30eb\u30c0\u4f5c\u6210\u6642\u306b\u6a29\u9650\u30a8\u30e9\u30fc\u306e\u305f\u3081\u30b9\u30ad\u30c3\u30d7["
                            + toRemotePath(filePath, localRoot, backupFolder, targetStorage.deviceName,
                                    targetStorage.serviceName) + "]");
                    HistoryManager.loadFromFile(this.context);
                    HistoryManager.instance.addHistory(this.context, this.context.getString(R.string.log_skip_mkdir),
                            this.mode, this.triggerType,
                            toRemotePath(filePath, localRoot, backupFolder, targetStorage.deviceName,
                                    targetStorage.serviceName));
                } else {
                    LogUtil.e("BaseStorageSyncTask",
                            "update_to_NAS:error MKDIR : " + "(res:code=[" + mkdir.code + "],message=[" + mkdir.getMessage() + "])" + ",path=[" + dirPath + "]");
                    this.errorBuffer.append(this.context.getString(R.string.process_error_mkdir) + "[" + dirPath + "]");
                }
                dirsReady = false;
                break;
            }
            // A mkdir failure or a cancel inside the folder loop sets status 6 and ends the whole
            // run with FALSE, not just this path.
            if (!dirsReady) {
                Log.d("BaseStorageSyncTask", "update_to_NAS: Status = BackupError");
                StatusManager.instance.setPriState(this.context, 6);
                return Boolean.FALSE;
            }
            // A folder entry needs no upload, because its own folder was the last one handled in
            // the loop above.
            if (isDirectory) {
                LogUtil.v("BaseStorageSyncTask",
                        "update_to_NAS:\u30d5\u30a9\u30eb\u30c0\u3092\u4f5c\u6210\u6e08\u307f\u306e\u305f\u3081\u6b21\u3078["
                        + filePath + "]");
            } else {
                LogUtil.v("BaseStorageSyncTask",
                        "update_to_NAS:\u8ee2\u9001\u5bfe\u8c61\u306e\u30d5\u30a1\u30a4\u30eb\u3092\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u2605\u2605\u2605["
                        + filePath + "]");
                // Checked again right before the upload, since the folder steps above can take a
                // while.
                if (isSyncCancelled()) {
                    Log.d("BaseStorageSyncTask", "update_to_NAS: Status = BackupCancel");
                    StatusManager.instance.resetState(this.context);
                    return Boolean.FALSE;
                }
                Nas uploadNas = (Nas) backupConfig;
                BackupTarget.ConnectionMode uploadMode = uploadNas.storageType;
                File file = new File(filePath);
                // A file that vanished from the phone since the list was built is skipped and only
                // logged.
                if (file.exists()) {
                    String remotePath = toRemotePath(filePath, localRoot, backupFolder, backupConfig.deviceName, backupConfig.serviceName);
                    File remoteFile = new File(remotePath);
                    String remoteParent = jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil.getParentDirName(remoteFile.getPath());
                    // Outside the ordinal-0 mode, the remote parent is cleared and no remote
                    // folder item is built.
                    if (uploadNas.storageType.ordinal() != 0) {
                        remoteParent = null;
                    }
                    String remoteName = jp.co.belviren.WebAccess.SmaphoBackup.util.FileUtil.getFileName(remoteFile.getPath());
                    FileItemBase remoteDir;
                    if (uploadMode.ordinal() != 0) {
                        remoteDir = null;
                    } else {
                        remoteDir = new NasFileInfo("", remoteParent, Boolean.TRUE, Boolean.TRUE, 0L, 0, 0, 0);
                    }
                    LogUtil.w("NasProtocol", "upload: started! [l] " + filePath + "->[r]" + remoteDir.path + "/" + remoteName);
                    // upload under a temporary name first, then rename it to the target name
                    String tempPath = remoteDir.path + "/WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz";
                    new NasFileInfo("/WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz", tempPath, Boolean.FALSE, Boolean.FALSE,
                            0L, 0, 0, 0);
                    NasUploadProtocol nasUploadProtocol;
                    synchronized (NasUploadProtocol.class) {
                        nasUploadProtocol = new NasUploadProtocol();
                    }
                    Log.d("Storage::AbstractCommand", "setCancelMonitor");
                    nasUploadProtocol.controller = cancelMonitor;
                    nasUploadProtocol.filePath = filePath;
                    String encodedTempPath = FileUtil.encodePath(tempPath);
                    // The upload goes to the encoded parent folder of the temporary path. The name
                    // the server reports back in detail is used for the rename.
                    nasUploadProtocol.dstPath = new File(encodedTempPath).getParent();
                    nasUploadProtocol.progressTracker = null;
                    CommandResult uploadResult = nasUploadProtocol.uploadWithSessionRetry(nasProtocol.connection);
                    if (uploadResult.isSuccess()) {
                        String tempName = uploadResult.detail;
                        NasFileInfo tempFile = new NasFileInfo(tempName, tempPath, Boolean.FALSE, Boolean.FALSE, 0L, 0, 0, 0);
                        // Renames the uploaded temporary file to the real target name. Failure
                        // here does not change uploadOk, which depends only on the upload result.
                        CommandResult rename = nasProtocol.rename(tempFile, remoteName);
                        if (!rename.isSuccess()) {
                            LogUtil.w("NasProtocol",
                                    "upload: [r]renaming tmp failed!(code=[" + rename.code + "],message=["
                                    + rename.getMessage() + "])");
                            // when the target cannot be replaced, the temporary file is removed instead
                            boolean overwritten = false;
                            // Unless the rename failed on permissions, the existing target is
                            // removed and the rename is tried once more.
                            if (!rename.getMessage().toLowerCase(Locale.ROOT).contains("permission denied")) {
                                LogUtil.w("NasProtocol", "upload: [r]try to overwrite(remove & rename)");
                                String targetPath = remoteDir.path + "/" + remoteName;
                                FileItemBase target = new NasFileInfo("", targetPath, Boolean.FALSE, Boolean.FALSE,
                                        0L, 0, 0, 0);
                                NasRmProtocol rmTarget;
                                synchronized (NasRmProtocol.class) {
                                    rmTarget = new NasRmProtocol();
                                }
                                rmTarget.targetSuffix = FileUtil.encodePath(target.path);
                                Log.d("NasProtocolRm", "[setPath] mPath = " + rmTarget.targetSuffix);
                                NasRequest.Connection connection = nasProtocol.connection;
                                CommandResult removeWithSession = rmTarget.removeWithSession(connection);
                                // A removal that returns code 0 is retried once, but only if a
                                // fresh login answers HTTP 200.
                                if (removeWithSession.code == 0 && nasProtocol.login().code == HttpURLConnection.HTTP_OK) {
                                    removeWithSession = rmTarget.removeWithSession(connection);
                                }
                                CommandResult rename2;
                                if (removeWithSession.isSuccess()) {
                                    rename2 = nasProtocol.rename(tempFile, remoteName);
                                } else {
                                    rename2 = null;
                                }
                                // True only when the target was removed and the second rename
                                // succeeded, since rename2 is null only when removal failed.
                                overwritten = removeWithSession.isSuccess() && (rename2 == null || rename2.isSuccess());
                            }
                            // When the target could not be replaced, the temporary file is deleted
                            // so it does not stay on the NAS. A failed delete is only logged.
                            if (!overwritten) {
                                NasRmProtocol rmTemp;
                                synchronized (NasRmProtocol.class) {
                                    rmTemp = new NasRmProtocol();
                                }
                                rmTemp.targetSuffix = FileUtil.encodePath(tempFile.path);
                                Log.d("NasProtocolRm", "[setPath] mPath = " + rmTemp.targetSuffix);
                                NasRequest.Connection connection2 = nasProtocol.connection;
                                CommandResult removeWithSession2 = rmTemp.removeWithSession(connection2);
                                if (removeWithSession2.code == 0 && nasProtocol.login().code == HttpURLConnection.HTTP_OK) {
                                    removeWithSession2 = rmTemp.removeWithSession(connection2);
                                }
                                if (!removeWithSession2.isSuccess()) {
                                    LogUtil.w("NasProtocol", "upload: [r]delete tmp failed!");
                                }
                            }
                        }
                    }
                    boolean uploadOk;
                    // A permission error is recorded in the history and treated as done, so the
                    // run goes on. Any other error stops the run. Full-disk and quota messages are
                    // also recorded in the history first.
                    if (uploadResult.isSuccess()) {
                        LogUtil.v("BaseStorageSyncTask", "update_to_NAS:upload ok! :".concat(filePath));
                        uploadOk = true;
                    } else {
                        String message = uploadResult.getMessage();
                        Locale locale = Locale.ROOT;
                        if (message.toLowerCase(locale).contains("permission denied")) {
                            LogUtil.v("BaseStorageSyncTask",
                                    "update_to_NAS:upload error:\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u6642\u306b\u6a29\u9650\u30a8\u30e9\u30fc\u306e\u305f\u3081\u30b9\u30ad\u30c3\u30d7["
                                    + remoteFile.getPath() + "]");
                            HistoryManager.loadFromFile(this.context);
                            HistoryManager.instance.addHistory(this.context,
                                    this.context.getString(R.string.log_skip_upload), this.mode, this.triggerType,
                                    remoteFile.getPath());
                            uploadOk = true;
                        } else {
                            if (uploadResult.getMessage().toLowerCase(locale).contains("no space left on device")
                                    || uploadResult.getMessage().toLowerCase(locale).contains("disk quota exceeded")) {
                                HistoryManager.loadFromFile(this.context);
                                HistoryManager.instance.addHistory(this.context,
                                        this.context.getString(R.string.process_error_capacity_shortage_nas), this.mode,
                                        this.triggerType, remoteFile.getPath());
                            }
                            LogUtil.e("BaseStorageSyncTask",
                                    "update_to_NAS:upload error : " + "(res:code=[" + uploadResult.code + "],message=[" + uploadResult.getMessage() + "])" + ", path = : "
                                    + remoteFile.getPath());
                            uploadOk = false;
                        }
                        // Runs for every failed upload, including the permission skip that lets
                        // the run continue.
                        this.errorBuffer.append(this.context.getString(R.string.process_error_upload) + "[" + remoteFile + "]");
                    }
                    // A failed upload sets status 6 and ends the whole run with FALSE.
                    if (!uploadOk) {
                        Log.d("BaseStorageSyncTask", "update_to_NAS: Status = BackupError");
                        StatusManager.instance.setPriState(this.context, 6);
                        return Boolean.FALSE;
                    }
                } else {
                    LogUtil.v("BaseStorageSyncTask",
                            "update_to_NAS:\u5b9f\u4f53\u304c\u306a\u3044\u306e\u3067Upload\u30b9\u30ad\u30c3\u30d7["
                            + file.toURI() + "]");
                }
            }
            updateProgress(index);
        }
        // Reached only when every item was handled, so the first-run flag is cleared and saved
        // only after a full pass.
        WebAccessApplication.settings.autoUploadInitialSetting = false;
        // Persists the cleared first-run flag so the charging exception no longer applies on later
        // runs.
        WebAccessApplication.saveAppSettings();
        return Boolean.TRUE;
    }

    protected Boolean doInBackground(Void... params) {
        // Any call here throws AbstractMethodError, so this class supplies no background body of
        // its own; the upload work lives in updateToNas.
        throw new AbstractMethodError();
    }
}
