/*
 * Ends the NAS session by posting a dummy form body to "/rpc/logout" through postWithRetry, then
 * clears the stored session cookie.
 */
package app.nas;

import android.util.Log;

import app.network.CommandResult;
import app.network.NasRequest;

public final class LogoutCommand extends NasCommand {
    @Deprecated
    public LogoutCommand() {
        this.rpcSuffix = "/logout";
    }

    public final CommandResult performLogout(NasRequest.Connection connection) {
        String rpcPath = "/rpc" + this.rpcSuffix;
        if (this.rpcSuffix == null) {
            rpcPath = "/rpc";
        }
        Log.v("NasProtocolLogout", rpcPath);
        Log.e("NasProtocolLogout", "dummy=0");
        RawResult postWithRetry = NasCommand.postWithRetry(connection, rpcPath, "dummy=0");
        // Cleared whatever the post returned, so later posts on this connection send no Cookie
        // header.
        connection.name = "";
        return NasCommand.toResponse(postWithRetry);
    }
}
