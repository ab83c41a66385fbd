/*
 * Sends a purge request for one path by POSTing "dummy=0" to rpc + "/purge" plus the encoded path,
 * then converts the reply with getResponse; this class has no retry variant.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class NasProtocolPurge extends NasCommand
{
	private static String TAG = "NasProtocolPurge";

    public static synchronized NasProtocolPurge getInstance()
    {
        return new NasProtocolPurge();
    }

    @Deprecated
    public NasProtocolPurge()
    {
    	mProc = "/purge";
    	mMethod = HTTP_POST;
    }

    public void setPath(String path) {
        // mPath is the inherited field; if it is left null, the request goes to rpc + "/purge"
        // alone.
        mPath = FileUtil.encodePath(path);
    }

    @Override
    public CommandResponse execute(Protocol.CookieInfo info)
    {
        String strRpc = rpc;
        if( mProc != null ) {
            strRpc += mProc;
        }
        if (mPath != null){
            strRpc += mPath;
        }
        Log.v(TAG, strRpc );
		String strPost = "dummy=0";

        return getResponse( sendCommand( info, strRpc, strPost  ) );
    }
}
