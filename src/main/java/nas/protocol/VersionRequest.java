/*
 * Fetches the server's version text with a plain GET on "/rpc/version" plus baseUrl, without the
 * session cookie. On HTTP 200 the body becomes the NasResponse message. Other codes are returned
 * as they are, and exceptions map to -2, -3 or -1. An unresolvable host triggers one reconnect and
 * rerun, guarded by the resent flag, and the connection is disconnected in the finally block.
 */
package nas.protocol;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import w3.NasHttpClients;

/**
 * @class VersionRequest
 * @brief Represents a command used to retrieve the version of the
 * server.
 */
public final class VersionRequest extends NasCommand
{
    /**
     * Set only during the rerun, so a second UnknownHostException is rethrown instead of
     * recursing. It is reset in finally even if the rerun throws.
     */
    private boolean resent;

    /**
     * Performs the version command.
     *
     * @return The result of the version command.
     */
    public final NasResponse execute()
    {
        String strRpc = (this.rootPath == null ? "/rpc" : "/rpc" + this.rootPath);

        if (this.baseUrl != null)
            strRpc += this.baseUrl;

        Log.v("NasProtocolVersion", strRpc);

        HttpURLConnection connection = null;
        try
        {
            try
            {
                // A NasWrappedException from openConnection() is rewrapped and rethrown into the
                // handlers below.
                connection = this.openConnection(this.buildUrl(strRpc));
            }
            catch (NasWrappedException e)
            {
                throw new NasWrappedException(e);
            }

            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", NasHttpClients.userAgent);

            NasResponse result = null;
            try
            {
                // getResponseCode() sends the request. If the host cannot be resolved, the server
                // is reconnected, and on 200 the whole command runs again once; an unresolvable
                // host during that rerun gives -3. If the reconnect fails, its code becomes the
                // result and body is not set.
                result = new NasResponse(connection.getResponseCode());
            }
            catch (UnknownHostException e)
            {
                // UnknownHostException extends IOException, so this rethrow ends in the
                // IOException handler.
                if (resent)
                    throw e;
                result = new NasResponse(nas.getRedirectStatus());
                if (result.code == HttpURLConnection.HTTP_OK)
                {
                    resent = true;
                    try
                    {
                        // The rerun opens its own connection; this one is disconnected by the
                        // finally block once the rerun returns.
                        return execute();
                    }
                    finally
                    {
                        resent = false;
                    }
                }
            }
            // Only exactly 200 reads the body; codes such as 204 or 404 are returned without a
            // message being set.
            if (result.code == HttpURLConnection.HTTP_OK)
            {
                InputStream in = connection.getInputStream();
                try
                {
                    String line = "";
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sbResult = new StringBuilder("");
                    // 1行ずつテキストを読み込む
                    while ((line = bufReader.readLine()) != null)
                    {
                        // Lines are joined without separators, so a body of "a" and "b" on two
                        // lines becomes "ab" in message.
                        sbResult.append(line);
                    }
                    result.message = sbResult.toString();
                    bufReader.close();
                }
                finally
                {
                    in.close();
                }
            }

            return result;
        }
        catch (SocketTimeoutException ex)
        {
            // Timeouts and other socket errors give -2, remaining I/O errors -3 and anything else
            // -1.
            ex.printStackTrace();
            return (new NasResponse(-2));
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
            return (new NasResponse(-2));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return (new NasResponse(-3));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return (new NasResponse(-1));
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Deprecated
    public VersionRequest()
    {
        // With no baseUrl the request path is "/rpc/version".
        this.rootPath = "/version";
    }
}
