/*
 * Fetches a thumbnail image for a NAS file with Apache HttpClient and returns it as a Drawable in
 * the CommandResponse. sendCommand() calls executeThumbnail(), which GETs rpc + "/thumbnail" + the
 * path with an optional size query and decodes the body when the status is below 400. After an
 * error result, or when the host cannot be reached, the redirect status is fetched again through
 * mNas.getRedirectStatus(). The fetch is then retried if that status is HTTP OK. The mRetrying
 * flag keeps a connect failure from starting retries without end.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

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
import org.apache.http.conn.HttpHostConnectException;

public class NasProtocolThumbnail extends NasCommand {
    private static String TAG = "NasProtocolThumbnail";
    String mSize;
    /**
     * True while a retry started by a connect failure is running; another connect failure during
     * that time returns -2 instead of recursing.
     */
    private boolean mRetrying;

    /**
     * Returns a new instance on every call, so path and size are never shared between requests.
     */
    public static synchronized NasProtocolThumbnail getInstance() {
        NasProtocolThumbnail nasProtocolThumbnail = new NasProtocolThumbnail();
        return nasProtocolThumbnail;
    }

    @Deprecated
    public NasProtocolThumbnail() {
        mProc = "/thumbnail";
        mUrl = null;
        mPath = null;
        mSize = null;
    }

    public void setPath(String path) {
        mPath = FileUtil.encodePath(path);
    }

    public void setSize(String size) {
        // Used as the size query value exactly as given, without encoding.
        mSize = size;
    }

    /**
     * On an error the response code is overwritten with the code from mNas.getRedirectStatus(). The
     * thumbnail is fetched once more only if that code is HTTP OK.
     */
    public CommandResponse sendCommand() {

        CommandResponse response = executeThumbnail();

        if (response.isError()) {
            // If the redirect status is not OK, the caller receives that status as the response
            // code in place of the original error.
            int code = mNas.getRedirectStatus();
            response.mResponseCode = code;
            if (response.isHttpOK()) {
                response = executeThumbnail();
            }
        }
        return response;
    }

    private CommandResponse executeThumbnail() {
        CommandResponse result = null;
        HttpClient httpClient = null;

        String strRpc = rpc;
        if (mProc != null) {
            strRpc += mProc;
        }
        if (mPath != null) {
            strRpc += mPath;
        }
        if (mSize != null) {
            // Path P and size S give rpc + "/thumbnail" + P + "?size=" + S.
            strRpc += "?size=" + mSize;
        }
        Log.v(TAG, "strRpc=" + strRpc);
        try {
            HttpGet httpGet = new HttpGet();
            // A fresh client is created for each fetch, and its connection manager is shut down in
            // the finally block.
            httpClient = initHttpClient();
            httpGet.setURI(new URI(getURL(strRpc)));
            if (!mCookie.equals(""))
                httpGet.setHeader("Cookie", mCookie);
            httpGet.setHeader("User-Agent", mUserAgent);

            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(httpGet);
            } catch (HttpHostConnectException ex) {
                // host unreachable: refresh the redirect URL and retry once
                httpClient.getConnectionManager().shutdown();
                // The nested sendCommand may make a further fetch after its own status check;
                // mRetrying stays true the whole time, so any connect failure inside it returns
                // -2.
                CommandResponse myResponse = new CommandResponse(mNas.getRedirectStatus());
                if (myResponse.isHttpOK()) {
                    if (mRetrying) {
                        return new CommandResponse(-2);
                    }
                    mRetrying = true;
                    try {
                        myResponse = sendCommand();
                    } finally {
                        // Reset in finally so that a later, separate call can retry again even if
                        // the nested call throws.
                        mRetrying = false;
                    }
                }
                return myResponse;
            }
            int code = httpResponse.getStatusLine().getStatusCode();
            result = new CommandResponse(code);
            // Every status below 400, redirects included, is decoded as an image;
            // BitmapFactory.decodeStream returns null for data it cannot decode.
            if (code < 400) {
                InputStream inputstream = httpResponse.getEntity().getContent();
                Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(inputstream));
                result.mExtra = drawable;
            }
        } catch (SocketTimeoutException e) {
            // Timeouts and socket errors give -2; these clauses must stay above the IOException
            // clause, which would otherwise catch them first and give -3.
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
            httpClient.getConnectionManager().shutdown();

        }
        return result;
    }
}
