package app.nas;

import android.util.Log;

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

    /**
     * The path is encoded before sending. Session recovery is left to sendWithSessionRetry.
     */
    public final CommandResult fetchFile(NasFileInfo nasFileInfo) {
        NasLsProtocol nasLsProtocol;
        synchronized (NasLsProtocol.class) {
            nasLsProtocol = new NasLsProtocol();
        }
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
        LoginCommand.LoginResult performLogin = loginCommand.performLogin(connection);
        // Same recovery as postWithRetry: after a transport failure the redirect status decides
        // whether one more attempt is made.
        if (performLogin.code < 0) {
            performLogin.code = connection.nas.getRedirectStatus();
            if (performLogin.code == 200) {
                performLogin = loginCommand.performLogin(connection);
            }
        }
        return new CommandResult(performLogin.code, performLogin, null, null);
    }

    public final CommandResult rename(NasFileInfo nasFileInfo, String str) {
        NasMvProtocol nasMvProtocol;
        String str2 = nasFileInfo.path;
        // The new name stays in the same parent directory: parent path, "/", then the new name.
        String sb2 = nasFileInfo.getParentPath() + "/" + str;
        LogUtil.d("NasProtocol", "rename: src: " + str2 + ", dst: " + sb2);
        synchronized (NasMvProtocol.class) {
            nasMvProtocol = new NasMvProtocol();
        }
        nasMvProtocol.src = FileUtil.encodePath(str2);
        Log.d("NasProtocolMv", "[setSrc] mSrc = " + nasMvProtocol.src);
        nasMvProtocol.dst = FileUtil.encodePath(sb2);
        FragmentUtils.appendAndLog(new StringBuilder("[setDst] mDst = "), nasMvProtocol.dst, "NasProtocolMv");
        NasRequest.Connection connection = this.connection;
        CommandResult sendMove = nasMvProtocol.sendMove(connection);
        // Code 0 triggers one fresh login and one repeat of the move. Any other result is returned
        // as is.
        if (sendMove.code == 0 && login().code == 200) {
            return nasMvProtocol.sendMove(connection);
        }
        return sendMove;
    }
}
