package app.nas;

import android.util.Log;

import androidx.activity.n_2;

import app.filebrowser.FragmentUtils;
import app.media.FileUtil;
import app.model.file.NasFileInfo;
import app.network.CommandResponse;
import app.network.NasRequest;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public final class NasProtocol extends NasRequest {
    public String username = "";
    public String password = "";

    /**
     * Requests go through this.info, which carries the NAS and the session cookie.
     */
    public NasProtocol(Nas nas) {
        this.info.nas = nas;
    }

    /**
     * The path is encoded before sending. Session recovery is left to sendWithSessionRetry.
     */
    public final CommandResponse fetchFile(NasFileInfo nasFileInfo) {
        NasLsProtocol nasLsProtocol;
        synchronized (NasLsProtocol.class) {
            nasLsProtocol = new NasLsProtocol();
        }
        nasLsProtocol.path = FileUtil.encodePath(nasFileInfo.path);
        return nasLsProtocol.sendWithSessionRetry(this.info);
    }

    public final CommandResponse login() {
        LoginCommand loginCommand;
        synchronized (LoginCommand.class) {
            loginCommand = new LoginCommand();
        }
        loginCommand.username = this.username;
        loginCommand.password = this.password;
        NasRequest.Connection connection = this.info;
        LoginCommand.LoginResult performLogin = loginCommand.performLogin(connection);
        // Same recovery as postWithRetry: after a transport failure the redirect status decides
        // whether one more attempt is made.
        if (performLogin.code < 0) {
            performLogin.code = connection.nas.getRedirectStatus();
            if (performLogin.code == 200) {
                performLogin = loginCommand.performLogin(connection);
            }
        }
        return new CommandResponse(performLogin.code, performLogin, null, null);
    }

    public final CommandResponse rename(NasFileInfo nasFileInfo, String str) {
        NasMvProtocol nasMvProtocol;
        String str2 = nasFileInfo.path;
        // The new name stays in the same parent directory: parent path, "/", then the new name.
        String sb2 = nasFileInfo.getParentPath() + "/" + str;
        n_2.x0("NasProtocol", "rename: src: " + str2 + ", dst: " + sb2);
        synchronized (NasMvProtocol.class) {
            nasMvProtocol = new NasMvProtocol();
        }
        nasMvProtocol.src = FileUtil.encodePath(str2);
        Log.d("NasProtocolMv", "[setSrc] mSrc = " + nasMvProtocol.src);
        nasMvProtocol.dst = FileUtil.encodePath(sb2);
        FragmentUtils.appendAndLog(new StringBuilder("[setDst] mDst = "), nasMvProtocol.dst, "NasProtocolMv");
        NasRequest.Connection connection = this.info;
        CommandResponse sendMove = nasMvProtocol.sendMove(connection);
        // Code 0 triggers one fresh login and one repeat of the move. Any other result is returned
        // as is.
        if (sendMove.code == 0 && login().code == 200) {
            return nasMvProtocol.sendMove(connection);
        }
        return sendMove;
    }
}
