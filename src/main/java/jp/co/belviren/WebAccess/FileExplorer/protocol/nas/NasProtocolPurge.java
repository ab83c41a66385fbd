/*
 * Sends a purge request for a NAS path as a POST to /purge, with the path appended to the URL and
 * a placeholder body. It makes a single attempt with no redirect or retry handling, and the result
 * is mapped by the inherited getResponse. The path lives in the inherited mPath field, encoded by
 * setPath.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class NasProtocolPurge extends NasCommand {
    private static String TAG = "NasProtocolPurge";

    /**
     * NasProtocolPurgeのインスタンスを返します
     */
    synchronized static public NasProtocolPurge getInstance() {
        return new NasProtocolPurge();
    }
    @Deprecated
    public NasProtocolPurge() {
        mProc = "/purge";
        mMethod = NasCommand.HTTP_POST;
    }
    
    /**
     * パスを設定します
     * @param path フォルダパス
     */
    public void setPath(String path) {
  		// The encoded path is appended to the URL as it is; it is not sent in the body.
  		mPath = FileUtil.encodePath(path);
    }

    @Override
    public CommandResponse execute() {
        String page = rpc;
    
        // プロシージャ名を連結しURL文字列を生成する
        if (mProc != null)
            page += mProc;
        if (mPath != null)
            page += mPath;
    
        Log.v(TAG, page);
    
        // ダミーのPOSTデータ
        String strDummyPost = "dummy=0";
    
        return getResponse(sendCommand(page, strDummyPost));
    }
}
