/*
 * Lists a remote directory by sending a GET to /rpc plus rpcSuffix ("/ls" from the constructor)
 * plus token, and parsing a success body into a file list. sendWithSessionRetry calls
 * retryOnRedirect, which calls requestOnce again while the code counts as a network error and
 * shouldRetry has not stopped it. If the final result is an error, the redirect status of
 * connection.nas is fetched and, when it counts as success, the whole chain runs once more.
 */
package app.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import app.network.AbstractCommand;
import app.network.CommandResult;
import app.network.NasRequest.Connection;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Locale;


public final class NasLsProtocol extends NasCommand {

    // On an error, refreshes the redirect status of the NAS and tries once more
    public final CommandResult sendWithSessionRetry(Connection connection) {
        // The catch covers both attempts; on OutOfMemoryError a garbage collection is requested
        // and code -10 is returned with no data.
        try {
            CommandResult result = retryOnRedirect(connection, 0, 0);
            if (result.isError()) {
                // The failure code is overwritten here, so when no second attempt runs the caller
                // receives the redirect status instead of the original code.
                result.code = connection.nas.getRedirectStatus();
                if (result.isSuccess()) {
                    return retryOnRedirect(connection, 0, 0);
                }
            }
            return result;
        } catch (OutOfMemoryError e) {
            Log.e("NasProtocolLs", "[LS] OutOfMemoryError");
            System.gc();
            return new CommandResult(-10, null, null, null);
        }
    }

    /**
     * One GET with no retry. Failure statuses are returned as is unless the error body mentions a
     * session, which yields code 0; a socket timeout gives -10, other socket errors -2,
     * FileNotFoundException -3 and any other exception -1.
     */
    public final CommandResult requestOnce(Connection connection) {
        String strRpc = "/rpc";
        if (this.rpcSuffix != null) {
            strRpc = "/rpc" + this.rpcSuffix;
        }
        if (token != null) {
            strRpc = new StringBuilder(strRpc).append(token).toString();
        }
        Log.v("NasProtocolLs", "getURL(strRpc)=" + buildUrl(connection, strRpc));
        try {
            HttpURLConnection conn;
            try {
                conn = AbstractCommand.openConnection(buildUrl(connection, strRpc));
            } catch (NasException e) {
                throw new NasException(e);
            }
            conn.setRequestMethod("GET");
            // An empty connection name sends no Cookie header.
            if (!connection.name.equals("")) {
                conn.setRequestProperty("Cookie", connection.name);
            }
            conn.setRequestProperty("User-Agent", "");
            CommandResult result = new CommandResult(conn.getResponseCode(), null, null, null);
            if (result.isSuccess()) {
                result.data = NasCommand.parseFileList(conn.getInputStream());
                return result;
            }
            InputStream errorStream = conn.getErrorStream();
            if (errorStream == null) {
                return result;
            }
            String input = readStream(errorStream);
            // Lower-cased first, so "Session" or "SESSION" also matches.
            String inputLow = input.toLowerCase(Locale.ROOT);
            if (inputLow.contains("session")) {
                Log.e("NasProtocolLs", "session error!!!");
                return new CommandResult(0, null, null, null);
            }
            return result;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new CommandResult(-10, null, null, null);
        } catch (SocketException e) {
            e.printStackTrace();
            return new CommandResult(-2, null, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new CommandResult(-3, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new CommandResult(-1, null, null, null);
        }
    }

    // Repeats the request on network errors until the retry limit is reached
    public final CommandResult retryOnRedirect(Connection connection, int retryNum, int preReturn) {
        if (AbstractCommand.shouldRetry(retryNum)) {
            return new CommandResult(preReturn, null, null, null);
        }
        CommandResult result = requestOnce(connection);
        if (AbstractCommand.isNetworkError(result.code)) {
            LogUtil.w("NasProtocolLs", "\u30ea\u30c8\u30e9\u30a4\u3092\u5b9f\u65bd\uff1a" + (retryNum + 1));
            return retryOnRedirect(connection, retryNum + 1, result.code);
        }
        return result;
    }

    @Deprecated
    public NasLsProtocol() {
        this.rpcSuffix = "/ls";
        token = null;
    }
}
