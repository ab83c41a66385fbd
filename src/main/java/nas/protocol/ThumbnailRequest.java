/*
 * Loads a thumbnail into memory as a Drawable, building the URL and headers the same way as the
 * download command. If the host refuses the connection, it asks nas to reconnect and, on success,
 * reruns through executeWithRetry(); the retrying flag keeps this recursion to a bounded depth. A
 * status below 400 decodes the body with BitmapFactory into result.data. Other statuses return
 * just the code, and failures map to -2, -3 or -1.
 */
package nas.protocol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import jp.co.belviren.WebAccess.WebAccessApplication;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;

import api.ApiResponse;
import app.network.AbstractCommand;
import w3.NasHttpClients;

/**
 * @class ThumbnailRequest
 * @brief Represents a command used to load the thumbnail of a specific file
 * from the server.
 */
public final class ThumbnailRequest extends NasCommand
{
    /**
     * Requested thumbnail size, sent as the size query parameter.
     */
    public String size;

    /**
     * True while a retry started from the refused-connection handler is running. It is reset in
     * finally, so later calls can retry again.
     */
    private boolean retrying;

    /**
     * Performs the thumbnail command.
     *
     * @return The result of the thumbnail command.
     */
    public final ApiResponse execute()
    {
        String strRpc = (this.rootPath == null ? "/rpc" : "/rpc" + this.rootPath);
        if (this.baseUrl != null)
            strRpc += this.baseUrl;
        if (this.size != null)
            strRpc += "?size=" + this.size;

        Log.v("NasProtocolThumbnail", "strRpc=" + strRpc);

        HttpClient client = null;
        try
        {
            final HttpGet request = new HttpGet();
            client = AbstractCommand.createDefaultClient();

            final URI uri = new URI(buildUrl(strRpc));
            request.setURI(uri);
            if (!NasCommand.cookie.equals(""))
                request.setHeader("Cookie", NasCommand.cookie);
            request.setHeader("User-Agent", NasHttpClients.userAgent);

            HttpResponse response;
            try
            {
                // On a refused connection, this client is shut down and the server reconnected. On
                // success, executeWithRetry() runs the whole command again once; a refused
                // connection during that rerun gives -2.
                response = client.execute(request);
            }
            catch (HttpHostConnectException e)
            {
                // The client is shut down before reconnecting, so the rerun uses a fresh client of
                // its own.
                client.getConnectionManager().shutdown();
                // If isSuccess() rejects the reconnect status, that status is returned as the
                // result with no data.
                ApiResponse result = new ApiResponse(nas.getRedirectStatus());
                if (result.isSuccess())
                {
                    // A second refusal during the retry returns -2 instead of recursing again.
                    if (retrying)
                        return new ApiResponse(-2);
                    retrying = true;
                    try
                    {
                        result = executeWithRetry();
                    }
                    finally
                    {
                        retrying = false;
                    }
                }

                return result;
            }
            StatusLine sl = response.getStatusLine();
            int statusCode = sl.getStatusCode();
            ApiResponse result = new ApiResponse(statusCode);
            // decodeStream() returns null for data it cannot decode, which gives a BitmapDrawable
            // without a bitmap rather than an error.
            if (statusCode < 400)
            {
                /* プレビュー画像をメモリロードするなら */
                InputStream is = response.getEntity().getContent();
                Bitmap bmp = BitmapFactory.decodeStream(is);
                // The application's resources are passed so the drawable takes the app's display
                // density.
                Drawable imageThumb =
                        new BitmapDrawable(WebAccessApplication.getInstance().getResources(), bmp);
                result.data = imageThumb;
            }

            return result;
        }

        catch (final SocketTimeoutException e)
        {
            // Timeouts and socket errors give -2, other I/O errors -3 and anything else -1, so
            // executeWithRetry() sees a negative code.
            e.printStackTrace();
            return new ApiResponse(-2);
        }
        catch (final SocketException e)
        {
            e.printStackTrace();
            return new ApiResponse(-2);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            return new ApiResponse(-3);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return new ApiResponse(-1);
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
    }

    public final ApiResponse executeWithRetry()
    {
        // Trace: execute() fails with -3, and getRedirectStatus() overwrites the code. If
        // isSuccess() accepts it, execute() runs a second time and that result is returned
        // unchanged; otherwise the reconnect status replaces -3. When called from the refusal
        // handler, retrying is already true, so a refusal in either inner execute() returns -2.
        ApiResponse result = execute();
        if (result.code < 0)
        {
            result.code = nas.getRedirectStatus();
            if (result.isSuccess())
            {
                result = execute();
            }
        }

        return result;
    }

    @Deprecated
    public ThumbnailRequest()
    {
        // With these defaults the request goes to "/rpc/thumbnail" with no size query.
        this.rootPath = "/thumbnail";
        this.baseUrl = null;
        this.size = null;
    }
}
