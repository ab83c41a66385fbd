/*
 * Gives one NAS a front end that holds the credentials and a shared connection, and runs listing,
 * login and rename requests through a fresh command object each time. login stores the session
 * cookie in that connection, where later requests find it. Login retries once when the NAS
 * redirect status comes back 200, and rename logs in again and retries once when the move reports
 * code 0.
 */
package app.nas;

import android.util.Log;

import java.net.HttpURLConnection;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import app.filebrowser.FragmentUtils;
import app.media.FileUtil;
import app.model.file.NasFileInfo;
import app.network.CommandResult;
import app.network.NasRequest;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public final class NasProtocol extends NasRequest {
    public String username = "";
    public String password = "";

    /**
     * Requests go through this.connection, which carries the NAS and the session cookie.
     */
    public NasProtocol(Nas nas) {
        this.connection.nas = nas;
    }

    public final CommandResult fetchFile(NasFileInfo nasFileInfo) {
        NasLsProtocol nasLsProtocol;
        synchronized (NasLsProtocol.class) {
            nasLsProtocol = new NasLsProtocol();
        }
        // The listed path travels encoded in the token field.
        nasLsProtocol.token = FileUtil.encodePath(nasFileInfo.path);
        return nasLsProtocol.sendWithSessionRetry(this.connection);
    }

    public final CommandResult login() {
        LoginCommand loginCommand;
        synchronized (LoginCommand.class) {
            loginCommand = new LoginCommand();
        }
        loginCommand.username = this.username;
        loginCommand.password = this.password;
        NasRequest.Connection connection = this.connection;
        LoginCommand.LoginResult loginResult = loginCommand.performLogin(connection);
        // Negative codes are local failures; the code is replaced by the NAS redirect status, and
        // only a 200 leads to a second attempt.
        if (loginResult.code < 0) {
            loginResult.code = connection.nas.getRedirectStatus();
            if (loginResult.code == HttpURLConnection.HTTP_OK) {
                loginResult = loginCommand.performLogin(connection);
            }
        }
        return new CommandResult(loginResult.code, loginResult, null, null);
    }

    public final CommandResult rename(NasFileInfo nasFileInfo, String newName) {
        NasMvProtocol nasMvProtocol;
        String srcPath = nasFileInfo.path;
        // With parent path /share/docs and newName b.txt, dst is /share/docs/b.txt; both paths are
        // encoded before sending.
        String dstPath = nasFileInfo.getParentPath() + "/" + newName;
        LogUtil.d("NasProtocol", "rename: src: " + srcPath + ", dst: " + dstPath);
        synchronized (NasMvProtocol.class) {
            nasMvProtocol = new NasMvProtocol();
        }
        nasMvProtocol.src = FileUtil.encodePath(srcPath);
        Log.d("NasProtocolMv", "[setSrc] mSrc = " + nasMvProtocol.src);
        nasMvProtocol.dst = FileUtil.encodePath(dstPath);
        FragmentUtils.appendAndLog(new StringBuilder("[setDst] mDst = "), nasMvProtocol.dst, "NasProtocolMv");
        NasRequest.Connection connection = this.connection;
        CommandResult result = nasMvProtocol.sendMove(connection);
        // Code 0 is post's session-error code; the move is repeated once only if a fresh login
        // returns 200, otherwise the first result stands.
        if (result.code == 0 && login().code == HttpURLConnection.HTTP_OK) {
            return nasMvProtocol.sendMove(connection);
        }
        return result;
    }
}
