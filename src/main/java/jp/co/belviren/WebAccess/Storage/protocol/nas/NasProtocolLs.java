/*
 * Lists a NAS directory with a GET to rpc + "/ls" plus the encoded path, sending the session
 * cookie and parsing an OK body into mExtra with parseContentList. execute sends once, and
 * executeWithRetry repeats through sendCommandWithRetry. When the result is an error, both store
 * info.storage.getRedirectURL() as the code and send again once if that counts as HTTP OK. An
 * error body mentioning "session" becomes code 0, and an OutOfMemoryError while listing becomes
 * -10.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.Storage.protocol.StorageProtocolException;

public class NasProtocolLs extends NasCommand
{
	private static String TAG = "NasProtocolLs";

	public static synchronized NasProtocolLs getInstance()
    {
        return new NasProtocolLs();
    }

	@Deprecated
    public NasProtocolLs()
    {
    	mProc = "/ls";
        mMethod = HTTP_GET;
        // With mPath null, the request goes to rpc + "/ls" with no path appended.
        mUrl = null;
        mPath = null;
    }

    public void setPath(String path) {
        // The encoded path is appended straight onto the URL after "/ls".
        mPath = FileUtil.encodePath(path);
    }

    @Override
    public CommandResponse execute(Protocol.CookieInfo info)
    {
    	CommandResponse response;
		try {
			response = sendCommand(info);
			if( response.isError() ) {
			    response.mResponseCode = info.storage.getRedirectURL();
			    if( response.isHttpOK() ) {
			        response = sendCommand(info);
			    }
			}
			return response;
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.e(TAG, "[LS] OutOfMemoryError");
			response = new CommandResponse(-10);
		}
		return response;
    }

    /**
     * executeメソッドのリトライあり検証用.
     */
    @Override
    public CommandResponse executeWithRetry(Protocol.CookieInfo info, int rery_count) {
    	CommandResponse response;
    	try {
    		// Counting starts from rery_count with a last code of 0, so if checkRetry rejects that
    		// count at once, the result carries code 0.
    		response = sendCommandWithRetry(info, rery_count, 0);
    		if( response.isError() ){
    			response.mResponseCode = info.storage.getRedirectURL();
    			if( response.isHttpOK() ){
    				response = sendCommandWithRetry(info, rery_count, 0);
    			}
    		}
    		return response;
    	} catch (OutOfMemoryError e) {
    		Log.e(TAG, "[LS] OutOfMemoryError");
    		System.gc();
    		response = new CommandResponse(-10);
    	}
    	return response;
    }

    private CommandResponse sendCommand(Protocol.CookieInfo info)
    {
    	CommandResponse response;
        String strRpc = rpc;
        if( mProc != null ) {
            strRpc += mProc;
        }
        if (mPath != null) {
            strRpc += mPath;
        }
        Log.v(TAG, "getURL(strRpc)=" + getURL( info, strRpc ));

        try {
        	HttpURLConnection con = null;
			try {
				con = makeHttpConnection(getURL( info, strRpc ));
			} catch (StorageProtocolException e) {
				throw new NasProtocolException(e);
			}
            if( con != null ) {
            	con.setRequestMethod("GET");

                // An empty cookie, as left by logout, means the request goes out without a Cookie
                // header.
                if( !info.cookie.equals("") ) {
                    con.setRequestProperty("Cookie", info.cookie );
                }
                con.setRequestProperty("User-Agent", mUserAgent);

                response = new CommandResponse(con.getResponseCode());
                if( response.isHttpOK() ) {
                    response.mExtra = parseContentList(con.getInputStream());
                } else {
                    String strErrorBody = getResponseMessage(con.getErrorStream());
                    // The body is lower-cased with Locale.ROOT so "Session", "SESSION" and
                    // "session" all match. For example, a 401 with body "Session expired" yields
                    // code 0, while other error bodies keep their HTTP status.
                    String strErrorLower = strErrorBody.toLowerCase(Locale.ROOT);
                    int lsSessionEndIndex = strErrorLower.indexOf("session");
                    if (lsSessionEndIndex >= 0) {
                        response = new CommandResponse(0);
                        Log.e(TAG, "session error!!!");
                    }
                }

            } else {
            	response = new CommandResponse(-1);
            }

        } catch( SocketTimeoutException e ) {
            e.printStackTrace();
            response = new CommandResponse(-10);

        } catch ( SocketException e ) {
            e.printStackTrace();
            response = new CommandResponse(-2);

        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
            response = new CommandResponse(-3);

        } catch ( Exception e ) {
            e.printStackTrace();
            response = new CommandResponse(-1);
        }
        return response;
    }

    /**
     * Each accepted retry recurses with the count raised by one and the failed code carried along.
     * Once checkRetry stops it, a new response holding only that last code is returned. Example:
     * starting at 0 with failing code X twice, if checkRetry is true at 2 the result is
     * CommandResponse(X).
     */
    private CommandResponse sendCommandWithRetry(Protocol.CookieInfo info, int retry_count, int code){
    	if(checkRetry(retry_count)) return new CommandResponse(code);
    	CommandResponse response = sendCommand(info);
    	if(isRetrySendCommand(response.mResponseCode)){
    		int nextCount = retry_count + 1;
    		ProtocolLogUtils.d(TAG, "\u30ea\u30c8\u30e9\u30a4\u3092\u5b9f\u65bd\uff1a" + nextCount);
    		return sendCommandWithRetry(info, nextCount, response.mResponseCode);
    	}
    	return response;
    }

}
