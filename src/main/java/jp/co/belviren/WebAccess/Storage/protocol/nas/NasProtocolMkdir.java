/*
 * Creates a directory on the NAS by POSTing the placeholder body "dummy=0" to rpc + "/mkdir" plus
 * the encoded directory path. execute sends once. executeWithRetry resends through
 * sendCommandWithRetry while isRetrySendCommand accepts the code, then applies the same
 * getRedirectURL fallback as the other commands. getRpc and getPostData rebuild exactly the
 * strings execute uses.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class NasProtocolMkdir extends NasCommand
{
	private static String TAG = "NasProtocolMkdir";
    /**
     * Null until setDirPath is called; while null, the request goes to rpc + "/mkdir" with no
     * path.
     */
    private String mDirPath;

    public static synchronized NasProtocolMkdir getInstance()
    {
        return new NasProtocolMkdir();
    }

    @Deprecated
    public NasProtocolMkdir()
    {
    	mProc = "/mkdir";
    	mMethod = HTTP_POST;
    }

    public void setDirPath(String path) {
        mDirPath = FileUtil.encodePath(path);
    }

    @Override
    public CommandResponse execute(Protocol.CookieInfo info)
    {
        String strRpc = rpc;
        if( mProc != null ) {
            strRpc += mProc;
        }
        if( mDirPath != null ) {
            strRpc += mDirPath;
        }
        Log.v(TAG, strRpc );
		String strPost = "dummy=0";
		Log.e( TAG, strPost );

        return getResponse( sendCommand( info, strRpc, strPost  ) );
    }

    /**
     * executeのリトライ用.
     */
    @Override
    public CommandResponse executeWithRetry(Protocol.CookieInfo info, int rery_count){
    	CommandResponse response = sendCommandWithRetry(info, rery_count, 0);
    	if( response.isError() ){
    		response.mResponseCode = info.storage.getRedirectURL();
    		if( response.isHttpOK() ){
    			response = sendCommandWithRetry(info, rery_count, 0);
    		}
    	}
    	return response;
    }

    /**
     * ディレクトリ作成のリトライ.
     */
    private CommandResponse sendCommandWithRetry(Protocol.CookieInfo info, int retry_count, int code){
    	if(checkRetry(retry_count)) return new CommandResponse(code);
    	// super.execute(info, rpc, post) is the inherited three-argument call, not this class's
    	// execute(info). A fresh RPC string and body are built for each attempt.
    	CommandResponse response = getResponse(super.execute(info, getRpc(), getPostData()));
    	if(isRetrySendCommand(response.mResponseCode)){
    		int nextCount = retry_count + 1;
    		ProtocolLogUtils.d(TAG, "\u30ea\u30c8\u30e9\u30a4\u3092\u5b9f\u65bd\uff1a" + nextCount);
    		// The failed code travels with the count so that, when checkRetry ends the retries,
    		// the returned response still reports it.
    		return sendCommandWithRetry(info, nextCount, response.mResponseCode);
    	}
    	return response;
    }

    /**
     * sendCommand用のRPC文字列を出力する。
     */
    private String getRpc(){
    	String strRpc = rpc;
    	if( mProc != null ){
    		strRpc += mProc;
    	}
    	if( mDirPath != null ){
    		strRpc += mDirPath;
    	}
    	ProtocolLogUtils.v(TAG, strRpc);
    	return strRpc;
    }

    /**
     * sendCommand用のPOST文字列を出力する。
     */
    private String getPostData(){
    	String strPost = "dummy=0";
    	ProtocolLogUtils.v(TAG, strPost);
    	return strPost;
    }



}
