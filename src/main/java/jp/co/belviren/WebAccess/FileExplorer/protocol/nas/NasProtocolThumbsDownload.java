/*
 * Downloads a NAS thumbnail into a local file named by setTempName. execute() calls sendCommand();
 * on an error result it fetches mNas.getRedirectStatus() and, if that status is HTTP OK, calls
 * sendCommand() once more. sendCommand() GETs rpc + "/thumbnail" + the path with an optional size
 * query, using the client from getHttpClient. It streams the body into the file in 10 KB chunks,
 * checks for cancellation on each chunk, and maps exceptions to negative codes. The path, temp
 * name and size must be set before execute().
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class NasProtocolThumbsDownload extends NasCommand {
    /**
     * 10 * 1024 = 10240 bytes, used both as the output buffer size and as the read chunk size.
     */
    private static int BUFFER_SIZE = 1024 * 10;
    private static String TAG = "NasProtocolThumbnailDownload";
    /**
     * Local file path opened with FileOutputStream when the status is below 400; if it is null,
     * opening fails and the catch-all returns -1.
     */
    private String mTempName;
    private String mSize;

    public static synchronized NasProtocolThumbsDownload getInstance() {
        NasProtocolThumbsDownload nasProtocolThumbsDownload = new NasProtocolThumbsDownload();
        return nasProtocolThumbsDownload;
    }

    @Deprecated
    public NasProtocolThumbsDownload() {
        mProc = "/thumbnail";
        mUrl = null;
        mPath = null;
        mTempName = null;
        mSize = null;
    }

    public void setPath(String path) {
        mPath = FileUtil.encodePath(path);
    }

    public void setTempName(String temp) {
        mTempName = temp;
    }

    public void setSize(String size) {
        mSize = size;
    }

    @Override
    public CommandResponse execute() {

        CommandResponse response = sendCommand();

        if (response.isError()) {
            int code = mNas.getRedirectStatus();
            // On an error the code becomes the redirect status. A non-OK status is returned in
            // place of the original error, and OK starts one more download that overwrites the
            // same temp file.
            response.mResponseCode = code;
            if (response.isHttpOK()) {
                response = sendCommand();
            }
        }
        return response;
    }

    public CommandResponse sendCommand() {

        String strRpc = rpc;
        if (mProc != null) {
            strRpc += mProc;
        }
        if (mPath != null) {
            strRpc += mPath;
        }
        if (mSize != null) {
            strRpc += "?size=" + mSize;
        }
        Log.v(TAG, strRpc);
        HttpClient httpClient = null;

        CommandResponse result = null;
        InputStream inputstream = null;
        BufferedOutputStream bos = null;
        try {
            HttpGet httpGet = new HttpGet();
            httpClient = getHttpClient();
            httpGet.setURI(new URI(getURL(strRpc)));
            if (!mCookie.equals(""))
                httpGet.setHeader("Cookie", mCookie);
            httpGet.setHeader("User-Agent", mUserAgent);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            int code = httpResponse.getStatusLine().getStatusCode();

            result = new CommandResponse(code);
            // For status 400 and above nothing is written, and only the status code is returned.
            if (code < 400) {
                inputstream = httpResponse.getEntity().getContent();
                bos = new BufferedOutputStream(new FileOutputStream(mTempName), BUFFER_SIZE);

                byte[] buf = new byte[BUFFER_SIZE];
                int length;
                // read returns -1 at end of stream; the > 0 test also stops the loop on a
                // zero-length read.
                while ((length = inputstream.read(buf)) > 0) {
                    // Cancellation is checked after each chunk is read but before it is written,
                    // so a cancelled download leaves a partial file and still returns the HTTP
                    // status code.
                    if (isCommandCanceled()) {
                        Log.d(TAG, "Download canceld");
                        break;
                    }
                    bos.write(buf, 0, length);
                }

                // This closes the streams on the success path; closeQuietly in finally handles the
                // paths that throw before reaching this point.
                bos.flush();
                inputstream.close();
                bos.close();
            }
        } catch (SocketTimeoutException e) {
            // Timeouts and socket errors give -2; these clauses must stay above the IOException
            // clause, which handles file write failures with -3.
            result = new CommandResponse(-2);
            e.printStackTrace();
        } catch (SocketException e) {
            result = new CommandResponse(-2);
            e.printStackTrace();
        } catch (IOException e) {
            result = new CommandResponse(-3);
            e.printStackTrace();
        } catch (Exception e) {
            result = new CommandResponse(-1);
            e.printStackTrace();
        } finally {
            // Output is closed before input, and any close error is only logged, so the client
            // shutdown still runs.
            closeQuietly(bos);
            closeQuietly(inputstream);
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Accepts null because either stream may never have been opened when an error status or an
     * exception came first.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
