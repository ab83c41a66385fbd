/*
 * Deletes a remote entry by posting a placeholder parameter to /rpc plus rpcSuffix ("/rm") plus
 * targetSuffix. removeWithSession runs removeRetry, which rebuilds the path and reposts on each
 * network error until shouldRetry stops it, then on a final error checks the redirect status and
 * reruns the chain once if it counts as success. sendRemoveOnce sends the same request through
 * NasCommand.postWithRetry with no redirect check.
 */
package app.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import app.network.AbstractCommand;
import app.network.CommandResult;
import app.network.NasRequest.Connection;


public final class NasRmProtocol extends NasCommand {

    /**
     * Appended to the path as is; for example "/x" gives "/rpc/rm/x", and null adds nothing.
     */
    public String targetSuffix;

    public final CommandResult sendRemoveOnce(Connection connection) {
        String strRpc = "/rpc";
        if (this.rpcSuffix != null) {
            strRpc = "/rpc" + this.rpcSuffix;
        }
        if (this.targetSuffix != null) {
            strRpc = new StringBuilder(strRpc).append(this.targetSuffix).toString();
        }
        Log.v("NasProtocolRm", strRpc);
        String strParameter = "dummy=0";
        Log.d("NasProtocolRm", strParameter);
        return NasCommand.toResponse(NasCommand.postWithRetry(connection, strRpc, strParameter));
    }

    // Repeats the request on network errors until the retry limit is reached
    public final CommandResult removeRetry(Connection connection, int retryNum, int preReturn) {
        // The first call passes 0 for both counters; once the limit is reached the previous
        // failure code is returned without data.
        if (AbstractCommand.shouldRetry(retryNum)) {
            return new CommandResult(preReturn, null, null, null);
        }

        String strRpc = "/rpc";
        if (this.rpcSuffix != null) {
            strRpc = "/rpc" + this.rpcSuffix;
        }
        if (this.targetSuffix != null) {
            strRpc = new StringBuilder(strRpc).append(this.targetSuffix).toString();
        }

        LogUtil.d("NasProtocolRm", strRpc);
        String strParameter = "dummy=0";
        LogUtil.d("NasProtocolRm", strParameter);

        CommandResult result = NasCommand.toResponse(NasCommand.post(connection, strRpc, strParameter));
        if (AbstractCommand.isNetworkError(result.code)) {
            LogUtil.w("NasProtocolRm", "\u30ea\u30c8\u30e9\u30a4\u3092\u5b9f\u65bd\uff1a" + (retryNum + 1));
            return removeRetry(connection, retryNum + 1, result.code);
        }
        return result;
    }

    @Deprecated
    public NasRmProtocol() {
        this.rpcSuffix = "/rm";
    }

    // On an error, refreshes the redirect status of the NAS and tries once more
    public final CommandResult removeWithSession(Connection connection) {
        CommandResult result = removeRetry(connection, 0, 0);
        if (result.isError()) {
            // The failure code is replaced by the redirect status; if that is not success, the
            // caller receives it instead of the original code.
            result.code = connection.nas.getRedirectStatus();
            if (result.isSuccess()) {
                return removeRetry(connection, 0, 0);
            }
        }
        return result;
    }
}
