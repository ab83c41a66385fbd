/*
 * Moves or renames a remote entry by posting src and dst as form parameters to /rpc plus rpcSuffix
 * ("/mv"). sendMove builds the path and body once and hands them to the static moveRetry, which
 * reposts while the code counts as a network error; on a final error the redirect status is
 * checked and the chain reruns once if it counts as success. sendMoveOnce sends the same request
 * through NasCommand.postWithRetry instead.
 */
package app.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import app.network.AbstractCommand;
import app.network.CommandResult;
import app.network.NasRequest.Connection;

public final class NasMvProtocol extends NasCommand {

    /**
     * Both are concatenated into the body as is, e.g. src "/a" and dst "/b" give "src=/a&dst=/b".
     */
    public String src;
    public String dst;

    // Repeats the request on network errors until the retry limit is reached
    public static CommandResult moveRetry(Connection connection, String strRpc, String strParameter, int retryNum, int preReturn) {
        if (AbstractCommand.shouldRetry(retryNum)) {
            return new CommandResult(preReturn, null, null, null);
        }
        CommandResult result = NasCommand.toResponse(NasCommand.post(connection, strRpc, strParameter));
        if (AbstractCommand.isNetworkError(result.code)) {
            LogUtil.w("NasProtocolMv", "\u30ea\u30c8\u30e9\u30a4\u3092\u5b9f\u65bd\uff1a" + (retryNum + 1));
            return moveRetry(connection, strRpc, strParameter, retryNum + 1, result.code);
        }
        return result;
    }

    public final CommandResult sendMove(Connection connection) {
        StringBuilder sb = new StringBuilder("/rpc");
        String suffix = this.rpcSuffix;
        if (suffix != null) {
            sb.append(suffix);
        }
        LogUtil.d("NasProtocolMv", sb.toString());
        String strRpc = sb.toString();
        StringBuilder sb2 = new StringBuilder("src=");
        sb2.append(this.src);
        sb2.append("&dst=");
        sb2.append(this.dst);
        LogUtil.d("NasProtocolMv", sb2.toString());
        String strParameter = sb2.toString();

        // The retry reuses the same path and body strings, so a change to src or dst after this
        // point does not reach the second attempt.
        CommandResult result = moveRetry(connection, strRpc, strParameter, 0, 0);
        if (result.isError()) {
            // If the redirect status does not count as success, it replaces the failure code and
            // is what the caller receives.
            result.code = connection.nas.getRedirectStatus();
            if (result.isSuccess()) {
                return moveRetry(connection, strRpc, strParameter, 0, 0);
            }
        }
        return result;
    }

    @Deprecated
    public NasMvProtocol() {
        this.rpcSuffix = "/mv";
        this.src = "";
        this.dst = "";
    }

    public final CommandResult sendMoveOnce(Connection connection) {
        String strRpc = "/rpc";
        if (this.rpcSuffix != null) {
            strRpc = "/rpc" + this.rpcSuffix;
        }
        Log.v("NasProtocolMv", strRpc);
        String param = "src=" + this.src + "&dst=" + this.dst;
        Log.d("NasProtocolMv", param);

        return NasCommand.toResponse(NasCommand.postWithRetry(connection, strRpc, param));
    }
}
