/*
 * Creates a temporary share for a NAS path with a fixed one-day lifetime by posting "ttl=86400" to
 * rpc + "/share" + the encoded path. When redirect is enabled and the share post returns HTTP 200,
 * the reply message is passed to getRedirectURL on a NasCommand instance, and that second response
 * replaces the first. In every other case the share response is returned unchanged. execute()
 * converts the final Response with getResponse.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import java.net.HttpURLConnection;

public class NasProtocolShareTemp extends NasCommand {
    private static String TAG = "NasProtocolShareTemp";
    private String mDirPath;
    private int mTtl;
    private boolean mRedirect;

    public static synchronized NasProtocolShareTemp getInstance() {
        NasProtocolShareTemp nasProtocolShareTemp = new NasProtocolShareTemp();
        return nasProtocolShareTemp;
    }

    @Deprecated
    public NasProtocolShareTemp() {
        mProc = "/share";
        mMethod = HTTP_POST;
        // The lifetime is always 1 day, which is 86400 seconds, because setTtlFromDays is private
        // and is called only here.
        setTtlFromDays(1);
        mRedirect = false;
    }

    public void setRedirect(Boolean redirect) {
        mRedirect = redirect;
    }


    public void setDirPath(String path) {
        mDirPath = FileUtil.encodePath(path);
    }

    private void setTtlFromDays(int days) {
        mTtl = days * 60 * 60 * 24;
        Log.e("TTL", Integer.toString(mTtl));
    }

    @Override
    public CommandResponse execute() {
        return getResponse(sendCommand());
    }

    private Response sendCommand() {
        String strRpc = rpc;
        if (mProc != null)
            strRpc += mProc;
        if (mDirPath != null)
            strRpc += mDirPath;
        Log.v(TAG, strRpc);
        String strPostData = "ttl=" + Integer.toString(mTtl);
        Log.e(TAG, strPostData);
        Response response = sendCommand(strRpc, strPostData);
        // The redirect lookup happens only after a successful share, so a failed share reaches
        // getResponse with its own code.
        if (mRedirect && response.mCode == HttpURLConnection.HTTP_OK) {
            response = NasCommand.getInstance().getRedirectURL(response.mMessage);
            if (response.mCode == HttpURLConnection.HTTP_OK) {
                response.mMessage = response.mMessage;
            }
        }
        return response;
    }
}
