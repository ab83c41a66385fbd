package app.backup;

import android.util.Log;

import app.nas.LogoutCommand;
import app.nas.NasProtocol;
import java.net.HttpURLConnection;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import storage.BackupConfig;

/**
 * Logs in to the backup NAS with the user and password stored for it, and logs out again when a
 * run has finished.
 */
public final class BackupController {
    public final BackupConfig config;
    public final NasProtocol protocol;

    public BackupController(BackupConfig config, NasProtocol protocol) {
        this.config = config;
        this.protocol = protocol;
    }

    /**
     * Without a stored user or password nothing is sent and the login counts as failed.
     */
    public final boolean login() {
        Nas nas = (Nas) config;
        if (nas == null || "".equals(nas.deviceId) || "".equals(nas.mountPath)) {
            return false;
        }
        protocol.username = nas.deviceId.trim();
        protocol.password = nas.mountPath;
        int code = protocol.login().code;
        Log.d("BackupController", "login : " + code);
        return code == HttpURLConnection.HTTP_OK;
    }

    public final void logout() {
        LogoutCommand logout;
        synchronized (LogoutCommand.class) {
            logout = new LogoutCommand();
        }
        logout.performLogout(protocol.connection);
    }

    /**
     * Called off the UI thread once a backup run has ended; the session of the run is closed.
     */
    public final void notifyFinished() {
        logout();
    }
}
