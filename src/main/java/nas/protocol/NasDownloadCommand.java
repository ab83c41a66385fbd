/*
 * Downloads one remote file with Apache HttpClient to localPath and reports progress as a
 * percentage. The request path is /rpc plus rootPath and baseUrl, encoded by FileUtil.encodePath,
 * and is sent with the shared cookie and user agent. A status below 400 has its body streamed to
 * localPath in 10240-byte chunks, with isCancelled() checked before each write. Afterwards the
 * file is deleted if isEnabled() is true. The status is returned as a NasResponse, failures map to
 * negative codes, and the connection manager is shut down in the finally block.
 */
package nas.protocol;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import app.media.FileUtil;
import app.network.AbstractCommand;

import app.ui3.IntCallback;

import w3.NasHttpClients;

/**
 * NasDownloadCommand.
 *
 * This class performs a file download.
 */
public final class NasDownloadCommand extends NasCommand
{
    // @formatter:off
    // ===========================================================
    // Fields
    // ===========================================================

    public static Context appContext = null;

    /**
     * The file is opened with FileOutputStream, so any existing contents are overwritten.
     */
    public String localPath = null;
    public String tempPath = null;
    /**
     * This is fixed at 0, so fSize counts from zero, no Range header is sent and the temp-file
     * steps are not taken.
     */
    public final long startOffset = 0;
    /**
     * Receives whole percentages from updateProgress; when it is null, nothing is reported.
     */
    public IntCallback progressListener = null;
    /**
     * The expected size in bytes, used as the progress divisor; a 0 is raised to 1 before
     * streaming.
     */
    public long totalLength = 0;

    // ===========================================================
    // Constructors
    // ===========================================================
    public NasDownloadCommand()
    {
        this.rootPath = "/download";
        this.baseUrl = null;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public NasResponse executeDownload()
    {
        Log.v("NasProtocolDownload", "mContext:" + appContext);

        // For example, baseUrl /a/b.txt gives /rpc/download/a/b.txt, which is then encoded as a
        // whole.
        String strRpc = rootPath != null ? "/rpc" + rootPath : "/rpc";

        if (baseUrl != null) strRpc += baseUrl;
        Log.v("NasProtocolDownload", "strRpc=" + strRpc);
        HttpClient httpClient = null;
        try
        {
            HttpGet get = new HttpGet();

            httpClient = AbstractCommand.createDefaultClient();

            String encS = FileUtil.encodePath(strRpc);
            URI uri = new URI(buildUrl(encS));
            get.setURI(uri);

            // cookie is the session string shared through NasCommand; when it is empty, no Cookie
            // header is sent, as after a logout.
            if (!cookie.equals(""))
            {
                get.setHeader("Cookie", cookie);
            }

            get.setHeader("User-Agent", NasHttpClients.userAgent);

            long fSize = this.startOffset;

            if (fSize != 0)
            {
                String startOffsetString = Long.toString(this.startOffset);
                get.setHeader("Range", "bytes=" + startOffsetString + "-");
                Log.d("NasProtocolDownload",
                        " start byte range : " + startOffsetString);
                AbstractCommand.copyFileBounded(localPath,
                        tempPath);
            }

            HttpParams params = httpClient.getParams();

            // The connect and read timeouts are both 300000 ms (five minutes); a read timeout
            // surfaces as SocketTimeoutException and becomes -2.
            HttpConnectionParams.setConnectionTimeout(params, 300000);
            HttpConnectionParams.setSoTimeout(params, 300000);

            HttpResponse httpResponse = httpClient.execute(get);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            NasResponse resResponse = new NasResponse(statusCode);
            // Only statuses below 400 are read; a 4xx or 5xx returns its code without writing a
            // file.
            if (statusCode < 400)
            {
                InputStream in = httpResponse.getEntity().getContent();

                // A cancel before streaming leaves localPath untouched, and the server status is
                // still returned.
                if (!isCancelled())
                {
                    OutputStream fTmp = new BufferedOutputStream(
                            new FileOutputStream(localPath), 10240);
                    try
                    {
                        int dlRead;
                        byte[] dlBuffer = new byte[10240];

                        // Avoids a zero total in the progress calculation
                        if (totalLength == 0)
                        {
                            totalLength = 1;
                        }

                        while ((dlRead = in.read(dlBuffer)) > 0)
                        {
                            if (isCancelled())
                            {
                                Log.d("NasProtocolDownload", "Download canceld");
                                // Drops the connection, so closing the stream doesn't read the
                                // rest.
                                get.abort();
                                break;
                            }
                            else
                            {
                                fTmp.write(dlBuffer, 0, dlRead);
                                // fSize is the running byte count and is passed to updateProgress
                                // after each chunk.
                                fSize += dlRead;
                                updateProgress(fSize);
                            }

                        }
                        Log.d("NasProtocolDownload", "totalSize: " + fSize);
                        fTmp.flush();
                        in.close();
                    }
                    finally
                    {
                        // Closing in finally releases the file even when a read or write throws;
                        // the exception then reaches the catch blocks below.
                        fTmp.close();
                    }

                    if (this.startOffset != 0)
                    {
                        AbstractCommand.copyFile(localPath,
                                tempPath);

                        File file = new File(localPath);

                        file.delete();
                        File tempFile = new File(tempPath);
                        tempFile.renameTo(new File(localPath));
                        statusCode = httpResponse.getStatusLine().getStatusCode();
                    }
                }
                else
                {
                    Log.d("NasProtocolDownload", "Download canceled");
                }

                // When isEnabled() reports a cancel of the whole job, the file at localPath is
                // deleted so no partial download remains.
                if (isEnabled())
                {
                    File file = new File(localPath);
                    file.delete();
                    Log.d("NasProtocolDownload", "ダウンロードtempファイル削除!!!!!!!!!!!");
                }
            }

            // The original status is returned even after a cancel, so NasProtocolHandler.download
            // checks isCancelled() separately.
            return resResponse;
        }
        catch (SocketTimeoutException t)
        {
            // SocketTimeoutException extends InterruptedIOException, not SocketException; without
            // this catch, a timeout would fall to the IOException case and return -3.
            t.printStackTrace();
            return new NasResponse(-2);
        }
        catch (SocketException e)
        {
            e.printStackTrace();
            return new NasResponse(-2);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Other IOExceptions give -3, and anything else, such as a URISyntaxException from a
            // bad path, gives -1.
            return new NasResponse(-3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new NasResponse(-1);
        }
        finally
        {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * The percentage is computed in double and truncated, so 5120 of 10240 bytes gives 50; it
     * exceeds 100 if more bytes arrive than totalLength.
     */
    public void updateProgress(long fileSize)
    {
        if (totalLength > 0 && progressListener != null)
        {
            progressListener.accept((int) (fileSize * 100.0 / totalLength));
        }
    }
}
