/*
 * Moves or renames an entry on the NAS by POSTing "src=" and "dst=" with the encoded source and
 * destination paths to rpc + "/mv". execute sends once. executeWithRetry builds the RPC and body
 * once with getRpcString and getPostString and resends through sendCommandWithRetry while
 * isRetrySendCommand accepts the code. It then falls back to getRedirectURL like the other
 * commands.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class NasProtocolMv extends NasCommand
{
    private static String TAG = "NasProtocolMv";
    private String mSrc;
    private String mDst;

    public static synchronized NasProtocolMv getInstance()
    {
        return new NasProtocolMv();
    }

    @Deprecated
    public NasProtocolMv()
    {
    	mProc = "/mv";
    	mMethod = HTTP_POST;
        // With these empty defaults, an unset side is posted as an empty value, for example
        // "src=&dst=" followed by the encoded destination.
        mSrc = "";
        mDst = "";
    }

    public void setSrc(String src) {
        mSrc = FileUtil.encodePath(src);
        Log.d(TAG,"[setSrc] mSrc = " + mSrc );
    }

    public void setDst(String dst) {
        mDst = FileUtil.encodePath(dst);
        Log.d(TAG,"[setDst] mDst = " + mDst );
    }

    @Override
    public CommandResponse execute(Protocol.CookieInfo info)
    {
        String strRpc = rpc;
        if( mProc != null ) {
            strRpc += mProc;
        }
        Log.v(TAG, strRpc );
        // The setters have already encoded both paths with FileUtil.encodePath, and they go into
        // the body without further form encoding.
        String strPost = "src=" + mSrc + "&dst=" + mDst;
        Log.d(TAG, strPost );

        return getResponse( sendCommand( info, strRpc, strPost ));
    }

    private String getRpcString(){
    	StringBuffer mBuffer = new StringBuffer( rpc );
    	if( mProc != null ){
    		mBuffer.append( mProc );
    	}
    	ProtocolLogUtils.v(TAG, mBuffer.toString());
    	return mBuffer.toString();
    }

    private String getPostString(){
    	StringBuffer mBuffer = new StringBuffer("src=");
    	mBuffer.append( mSrc ).append("&dst=").append( mDst );
    	ProtocolLogUtils.v(TAG, mBuffer.toString());
    	return mBuffer.toString();
    }

    /**
     * 移動を行う
     */
    @Override
    public CommandResponse executeWithRetry(Protocol.CookieInfo info, int rery_count){
        // This local rpc shadows the inherited field. Both strings are built once, so every
        // attempt posts the same request.
        String rpc = getRpcString();
        String post = getPostString();
    	CommandResponse response = sendCommandWithRetry(info, rpc, post, rery_count, 0);
    	if( response.isError() ){
    		response.mResponseCode = info.storage.getRedirectURL();
    		if( response.isHttpOK() ){
    			response = sendCommandWithRetry(info, rpc, post, rery_count, 0);
    		}
    	}
    	return response;
    }

    /**
     * Stops when checkRetry rejects the count and returns a response with the last failed code, or
     * 0 if no attempt was made.
     */
    private CommandResponse sendCommandWithRetry(Protocol.CookieInfo info, String rpc, String post, int retry_count, int code){
    	if(checkRetry(retry_count) ) return new CommandResponse( code );
    	// execute(info, rpc, post) resolves to the inherited three-argument method, not the
    	// one-argument override above.
    	CommandResponse response = getResponse( execute(info, rpc, post) );
    	if( isRetrySendCommand(response.mResponseCode) ){
    		int nextCount = retry_count + 1;
    		ProtocolLogUtils.d(TAG, "\u30ea\u30c8\u30e9\u30a4\u3092\u5b9f\u65bd\uff1a" + nextCount);
    		return sendCommandWithRetry(info, rpc, post, nextCount, response.mResponseCode );
    	}
    	return response;
    }

}
