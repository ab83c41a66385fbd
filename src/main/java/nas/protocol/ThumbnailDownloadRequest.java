/*
 * Downloads a thumbnail to a local file with an Apache HttpClient GET on "/rpc/thumbnail" plus
 * baseUrl and an optional size query, sending the shared cookie and user agent. A status below 400
 * streams the body into destinationPath in 10240-byte buffers, checking isCancelled() before the
 * file is opened and before each write. The returned ApiResponse carries only the HTTP status or a
 * negative failure code. The client's connection manager is shut down in the finally block.
 */
package nas.protocol;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import api.ApiResponse;
import app.network.AbstractCommand;
import w3.NasHttpClients;

/**
 * @class ThumbnailDownloadRequest
 * @brief Represents a command used to download the thumbnail of a specific file
 * from the server into a local file.
 */
public final class ThumbnailDownloadRequest extends NasCommand
{
    private static final String LOG_TAG = "NasProtocolThumbnailDownload";

    /**
     * Local file path the downloaded thumbnail is written to.
     */
    public String destinationPath;

    /**
     * Sent as the size query value when not null.
     */
    public String size;

    /**
     * Performs the thumbnail download command.
     *
     * @return The result of the thumbnail download command.
     */
    public final ApiResponse execute()
    {
        // For example, baseUrl "/a.jpg" and size "S" give "/rpc/thumbnail/a.jpg?size=S".
        String strRpc = (this.rootPath == null ? "/rpc" : "/rpc" + this.rootPath);
        if (this.baseUrl != null)
            strRpc += this.baseUrl;
        if (this.size != null)
            strRpc += "?size=" + this.size;

        Log.v("NasProtocolThumbnailDownload", strRpc);

        HttpClient client = null;
        try
        {
            final HttpGet request = new HttpGet();
            client = AbstractCommand.createDefaultClient();

            final URI uri = new URI(buildUrl(strRpc));
            request.setURI(uri);
            // An empty shared cookie means no Cookie header is sent.
            if (!NasCommand.cookie.equals(""))
                request.setHeader("Cookie", NasCommand.cookie);
            request.setHeader("User-Agent", NasHttpClients.userAgent);

            final HttpResponse response = client.execute(request);
            final StatusLine sl = response.getStatusLine();
            final int statusCode = sl.getStatusCode();
            final ApiResponse result = new ApiResponse(statusCode);
            // Any status below 400 counts as success here, including 3xx, and the body is saved. A
            // status of 400 or above returns that status with no file written.
            if (statusCode < 400)
            {
                final InputStream is = response.getEntity().getContent();
                // If the task is already cancelled, the file is not created at all, yet the HTTP
                // status is still returned.
                if (!this.isCancelled())
                {
                    final OutputStream os = new BufferedOutputStream(
                            new FileOutputStream(this.destinationPath), 10240);
                    try
                    {
                        final byte[] buf = new byte[10240];
                        int len;
                        while (true)
                        {
                            // Each read() returns at most 10240 bytes, and -1 at the end. A
                            // 25000-byte body needs at least three reads, such as 10240, 10240 and
                            // 4520, before -1 ends the loop.
                            len = is.read(buf);
                            if (len > 0)
                            {
                                // Cancelling mid-download stops writing and leaves a partial file
                                // at destinationPath, while the status code is still returned.
                                if (!this.isCancelled())
                                {
                                    os.write(buf, 0, len);
                                }
                                else
                                {
                                    Log.d(LOG_TAG, "Download canceld");
                                    break;
                                }
                            }
                            else
                                break;
                        }
                        os.flush();
                        is.close();
                    }
                    finally
                    {
                        // The file is closed even when a write fails; that failure then reaches
                        // the IOException handler and gives -3.
                        os.close();
                    }
                }
                else
                {
                    Log.d(LOG_TAG, "thumb download canceled");
                }
            }

            return result;
        }
        catch (final SocketTimeoutException e)
        {
            // Timeouts and socket errors give -2 and other I/O errors, including file write
            // failures, give -3. Anything else, such as a malformed URI, gives -1.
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

    @Deprecated
    public ThumbnailDownloadRequest()
    {
        // With these defaults the request goes to "/rpc/thumbnail" with no file part and no size
        // query.
        this.rootPath = "/thumbnail";
        this.baseUrl = null;
        this.destinationPath = null;
        this.size = null;
    }
}
