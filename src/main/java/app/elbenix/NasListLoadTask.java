/*
 * Lists one NAS directory in the background. It checks the NAS redirect status, logs in through a
 * BackupController, fetches the entry for directoryPath through NasProtocol, and logs out again.
 * The result goes into contentList on success or into errorCode otherwise, for
 * ListLoadTask.onPostExecute to act on.
 */
package app.elbenix;

import java.net.HttpURLConnection;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import app.backup.BackupController;
import app.folder.browse.FolderBrowseHost;
import app.model.file.FileListing;
import app.model.file.NasFileInfo;
import app.nas.NasProtocol;
import app.network.CommandResult;
import storage.BackupConfig;

import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public final class NasListLoadTask extends ListLoadTask {

    public NasListLoadTask(FolderBrowseHost host, BackupConfig tNASInfo, String dirPath) {
        super(host, tNASInfo, dirPath);
    }

    @Override
    public final Boolean doInBackground(Void... params) {
        // Default code for any failure that sets no code of its own, including exceptions caught
        // below, which turn into a false result.
        errorCode = -1;
        try {
            return lsDir(nasTarget);
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    private boolean lsDir(BackupConfig backupTarget) {
        NasProtocol nasProtocol;
        int redirectStatus;
        if (backupTarget != null) {
            LogUtil.d("NasProtocolLsTask", "NAS=" + ((Nas) backupTarget).name + ":" + ((Nas) backupTarget).serverUrl);
            boolean doRedirect = false;
            // Only HTTP 200 lets the listing go on; any other status becomes the error code, and a
            // cancel seen at this point sets -6.
            redirectStatus = ((Nas) backupTarget).getRedirectStatus();
            if (isCancelled()) {
                LogUtil.e("NasProtocolLsTask", "canceled : after getRedirectURL");
                errorCode = -6;
            } else if (redirectStatus == HttpURLConnection.HTTP_OK) {
                doRedirect = true;
            } else {
                errorCode = redirectStatus;
            }
            if (!doRedirect) {
                return false;
            }
        }
        if (((Nas) backupTarget).storageType.ordinal() != 0) {
            nasProtocol = null;
        } else {
            Nas nas = (Nas) backupTarget;
            Nas nasConfig = (Nas) backupTarget;
            nasConfig.serverUrl = nas.serverUrl;
            nas.getRedirectStatus();
            nasProtocol = new NasProtocol(nasConfig);
        }
        BackupController contentManager = new BackupController(backupTarget, nasProtocol);
        // The logout in the finally block covers only the path after a successful login.
        if (!contentManager.login()) {
            LogUtil.e("NasProtocolLsTask", "\u30ed\u30b0\u30a4\u30f3\u5931\u6557");
            return false;
        }
        try {
            NasFileInfo nasFileInfo = null;
            if (((Nas) backupTarget).storageType.ordinal() == 0) {
                String limitedDirectoryPath = "";
                Boolean isRoot = true;
                Boolean isHidden = true;
                // directoryPath is passed as the second argument, with both flags true and the
                // numeric fields zero.
                nasFileInfo = new NasFileInfo(limitedDirectoryPath, this.directoryPath, isRoot, isHidden, 0L, 0, 0, 0);
            }
            CommandResult commandResult = nasProtocol.fetchFile(nasFileInfo);
            if (isCancelled()) {
                LogUtil.e("NasProtocolLsTask", "canceled : after setNas");
                errorCode = -6;
            } else if (commandResult.isSuccess()) {
                // The listing's children become contentList; a cancel seen after the fetch
                // discards them and reports -6 instead.
                contentList = ((FileListing) commandResult.data).children;
                return true;
            }
            else {
                errorCode = commandResult.code;
            }
            return false;
        } finally {
            contentManager.logout();
        }
    }
}
