/*
 * Creates a remote directory by posting a fixed placeholder parameter to /rpc plus rpcSuffix
 * ("/mkdir" from the constructor) plus dirSuffix. mkdir runs mkdirRetry, which reposts while the
 * code counts as a network error, and on a final error checks the redirect status of
 * connection.nas and reruns the chain once if that status counts as success.
 */
package app.nas;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import app.network.AbstractCommand;
import app.network.CommandResult;
import app.network.NasRequest.Connection;


public final class NasMkdirProtocol extends NasCommand {

    /**
     * Appended directly to the path, so it must carry its own leading slash; null adds nothing.
     */
    public String dirSuffix;

    // Repeats the request on network errors until the retry limit is reached
    public final CommandResult mkdirRetry(Connection connection, int retryNum, int preReturn) {
        if (AbstractCommand.shouldRetry(retryNum)) {
            return new CommandResult(preReturn, null, null, null);
        }

        String strRpc = "/rpc";
        if (this.rpcSuffix != null) {
            strRpc = "/rpc" + this.rpcSuffix;
        }
        if (this.dirSuffix != null) {
            strRpc = new StringBuilder(strRpc).append(this.dirSuffix).toString();
        }

        LogUtil.d("NasProtocolMkdir", strRpc);
        // The body is a constant; the directory to create travels only in the path, e.g. dirSuffix
        // "/new" gives "/rpc/mkdir/new".
        String strParameter = "dummy=0";
        LogUtil.d("NasProtocolMkdir", strParameter);

        CommandResult result = NasCommand.toResponse(NasCommand.post(connection, strRpc, strParameter));
        if (AbstractCommand.isNetworkError(result.code)) {
            LogUtil.w("NasProtocolMkdir", "\u30ea\u30c8\u30e9\u30a4\u3092\u5b9f\u65bd\uff1a" + (retryNum + 1));
            return mkdirRetry(connection, retryNum + 1, result.code);
        }
        return result;
    }

    @Deprecated
    public NasMkdirProtocol() {
        this.rpcSuffix = "/mkdir";
    }

    // On an error, refreshes the redirect status of the NAS and tries once more
    public final CommandResult mkdir(Connection connection) {
        CommandResult result = mkdirRetry(connection, 0, 0);
        if (result.isError()) {
            result.code = connection.nas.getRedirectStatus();
            if (result.isSuccess()) {
                return mkdirRetry(connection, 0, 0);
            }
        }
        return result;
    }
}
