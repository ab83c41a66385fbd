/*
 * Lists a remote directory over HTTP. execute() calls fetchList(), which builds the "/rpc" path,
 * sends a GET with the shared cookie and user agent, and turns the reply into an ApiResponse whose
 * data comes from parseFileList(). Failures become negative codes. A negative code makes execute()
 * ask nas for a reconnect and, if isSuccess() accepts that status, send the request once more.
 */
package nas.protocol;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import api.ApiResponse;
import w3.NasHttpClients;

public final class ListRequest extends NasCommand
{
    /**
     * Performs the list command, retrying once after a reconnect if it failed.
     *
     * @return The result of the list command.
     */
    public final ApiResponse execute()
    {
        try
        {
            ApiResponse result = fetchList();
            // Only negative codes from fetchList() trigger the reconnect; an HTTP error or a
            // session error (0) is returned unchanged. If the reconnect is not accepted, the
            // caller gets the reconnect's own status in place of the negative code.
            if (result.code < 0)
            {
                result.code = nas.getRedirectStatus();
                if (result.isSuccess())
                {
                    result = fetchList();
                }
            }

            return result;
        }
        catch (final OutOfMemoryError e)
        {
            // Running out of memory while building the listing maps to -10, the same code
            // fetchList() uses for a timeout.
            Log.e("NasProtocolLs", "[LS] OutOfMemoryError");
            System.gc();
            return new ApiResponse(-10, null, null);
        }
    }

    /**
     * Sends the list request once.
     *
     * @return The result of performing the list command.
     */
    public final ApiResponse fetchList()
    {
        ApiResponse result;

        // With rootPath "/ls" and baseUrl "/docs" the path becomes "/rpc/ls/docs". baseUrl is
        // appended as is, so without a leading slash it would run into the command name.
        String strRpc = (this.rootPath == null ? "/rpc" : "/rpc" + this.rootPath);
        if (this.baseUrl != null)
            strRpc += this.baseUrl;

        Log.v("NasProtocolLs", "getURL(strRpc)=" + buildUrl(strRpc));

        try
        {
            HttpURLConnection connection = null;
            try
            {
                // A NasWrappedException from openConnection() is rewrapped and rethrown, so it
                // reaches the handlers below.
                connection = this.openConnection(this.buildUrl(strRpc));
            }
            catch (NasWrappedException e)
            {
                throw new NasWrappedException(e);
            }
            connection.setRequestMethod("GET");
            // cookie is shared NasCommand state that LoginRequest sets; an empty string means no
            // Cookie header is sent.
            if (!this.cookie.equals(""))
                connection.setRequestProperty("Cookie", this.cookie);

            connection.setRequestProperty("User-Agent", NasHttpClients.userAgent);

            // getResponseCode() sends the request. The body is parsed only when isSuccess()
            // accepts that code.
            result = new ApiResponse(connection.getResponseCode(), null, null);
            if (result.isSuccess())
            {
                InputStream inputStream = connection.getInputStream();
                result.data = this.parseFileList(inputStream);
            }
            else
            {
                InputStream errorStream = connection.getErrorStream();
                // The error body is lowercased with Locale.ROOT, so the match on "session" ignores
                // case and the device locale. A match replaces the HTTP code with 0; otherwise the
                // HTTP code is kept with null data.
                String errorstr = errorStream == null ? "" : this.readStream(errorStream).toLowerCase(Locale.ROOT);
                if (errorstr.contains("session"))
                {
                    result = new ApiResponse(0, null, null);
                    Log.e("NasProtocolLs", "session error!!!");
                }
            }
        }

        catch (SocketTimeoutException e)
        {
            // A timeout gives -10, other socket errors -2, FileNotFoundException -3 and anything
            // else -1. These negative codes are what execute() retries on.
            e.printStackTrace();
            result = new ApiResponse(-10, null, null);
        }
        catch (SocketException e)
        {
            e.printStackTrace();
            result = new ApiResponse(-2, null, null);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            result = new ApiResponse(-3, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = new ApiResponse(-1, null, null);
        }
        return result;
    }

    /**
     * Sets the command path, so fetchList() requests "/rpc/ls" plus any baseUrl.
     */
    @Deprecated
    public ListRequest()
    {
        this.rootPath = "/ls";
        this.baseUrl = null;
    }
}
