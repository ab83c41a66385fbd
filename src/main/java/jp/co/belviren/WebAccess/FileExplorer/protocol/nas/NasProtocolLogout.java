/*
 * Ends the NAS session by POSTing a placeholder body to the /logout procedure, then calling
 * clearCookie whatever the request's outcome, and mapping the result through getResponse.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class NasProtocolLogout extends NasCommand {
    private static String TAG = "NasProtocolLogout";

    /**
     * NasProtocolLogoutのインスタンスを返します
     */
    synchronized static public NasProtocolLogout getInstance() {
        return new NasProtocolLogout();
    }
    @Deprecated
    public NasProtocolLogout() {
        mProc = "/logout";
        mMethod = NasCommand.HTTP_POST;
    }

    @Override
    public CommandResponse execute() {
        String strRpc = rpc;

        // プロシージャ名を連結しURL文字列を生成する
        if (mProc != null)
            strRpc += mProc;
    
        Log.v(TAG, strRpc);

        String strDummyPost = "dummy=0";
        Log.e(TAG, strDummyPost);

        NasCommand.Response response = sendCommand(strRpc, strDummyPost);

        // Called even when the logout request failed, so the local cookie is cleared either way.
        clearCookie();

        return getResponse(response);
    }
}
