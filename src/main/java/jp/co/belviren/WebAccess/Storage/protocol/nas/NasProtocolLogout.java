/*
 * Ends the NAS session by POSTing a placeholder body to rpc + "/logout" through the inherited
 * sendCommand, then converts the reply with getResponse.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class NasProtocolLogout extends NasCommand
{
	private static String TAG = "NasProtocolLogout";

    public static synchronized NasProtocolLogout getInstance()
    {
        return new NasProtocolLogout();
    }

    @Deprecated
	public NasProtocolLogout()
	{
		mProc = "/logout";
		mMethod = HTTP_POST;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo info)
    {
        String strRpc = rpc;
        if( mProc != null ) {
            strRpc += mProc;
        }
        Log.v(TAG, strRpc );
		String strPost = "dummy=0";
		Log.e( TAG, strPost );

		NasCommand.Response res = sendCommand( info, strRpc, strPost );
		// The cookie is cleared whatever the reply, so later commands such as ls send no Cookie
		// header.
		info.cookie = "";
		return getResponse( res );
    }
}
