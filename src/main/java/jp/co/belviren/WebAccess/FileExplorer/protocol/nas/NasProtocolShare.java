/*
 * Asks the NAS to share a directory for a set number of seconds. execute() posts "ttl=<seconds>"
 * to rpc + "/share" + the encoded directory path through the inherited sendCommand(String,
 * String), and converts the reply with getResponse. The time to live stays 0 until setTtlFromDays
 * is called.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class NasProtocolShare extends NasCommand {
    private static String TAG = "NasProtocolShare";
    private String mDirPath;
    private int mTtl;

    public static synchronized NasProtocolShare getInstance() {
        NasProtocolShare nasProtocolShare = new NasProtocolShare();
        return nasProtocolShare;
    }

    @Deprecated
    public NasProtocolShare() {
        mProc = "/share";
        mMethod = HTTP_POST;
        mTtl = 0;
    }

    public void setDirPath(String path) {
        mDirPath = FileUtil.encodePath(path);
    }

    public void setTtlFromDays(int days) {
        // Converts days to seconds, so 7 days gives 7 * 86400 = 604800; more than 24855 days
        // overflows int.
        mTtl = days * 60 * 60 * 24;
        Log.e("TTL", Integer.toString(mTtl));
    }

    @Override
    public CommandResponse execute() {
        String strRpc = rpc;
        if (mProc != null)
            strRpc += mProc;
        // Without a directory path the request goes to /share alone.
        if (mDirPath != null)
            strRpc += mDirPath;
        Log.v(TAG, strRpc);
        String strPostData = "ttl=" + Integer.toString(mTtl);
        Log.e(TAG, strPostData);
        return getResponse(sendCommand(strRpc, strPostData));
    }
}
