/*
 * Asks the NAS for its version with a GET to rpc + "/version" plus mPath, and returns the status
 * code, with the body as the message when the status is 200. Failures map to -1 for no connection
 * or an unexpected exception, -2 for socket timeouts and socket errors, and -3 for other I/O
 * errors. execute wraps sendCommand with getResponse.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.Storage.protocol.StorageProtocolException;

/*********************************************
 * version
 ********************************************/
public class NasProtocolVersion extends NasCommand {

	private static String TAG = "NasProtocolVersion";
	/**
	 * Reset in a finally block after the resend, so later calls on the same object can again do
	 * one redirect resend.
	 */
	private boolean mResent = false;
	
	public static synchronized NasProtocolVersion getInstance() {
		return new NasProtocolVersion();
	}
	@Deprecated
	public NasProtocolVersion() {
		mProc  = "/version";
		mMethod = HTTP_POST;
	}
	
	public NasCommand.Response sendCommand(Protocol.CookieInfo param) {
		HttpURLConnection urlConn = null;
		NasCommand.Response res = null;
		String strRpc = rpc;
		
		if(mProc != null)
			strRpc += mProc;
		if(mPath != null)
			strRpc += mPath;
		Log.v(TAG, strRpc);

		try {
			try {
				urlConn = makeHttpConnection(getURL(param, strRpc));
			} catch (StorageProtocolException e) {
				throw new NasProtocolException(e);
			}
			
			// A null connection returns -1 without sending a request.
			if (urlConn == null)
				return new NasCommand.Response(-1);
			
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("User-Agent", mUserAgent);
			
			// An unknown host triggers a redirect check. On 200 this method calls itself again
			// once; an UnknownHostException during that resend is reported as an IOException.
			try {
				res = new NasCommand.Response(urlConn.getResponseCode());
			} catch (UnknownHostException e) {
				if (mResent)
					throw e;
				// リダイレクト確認
				res = new NasCommand.Response(param.storage.getRedirectURL());
				if ( res.mCode == HttpURLConnection.HTTP_OK ) {
					// 再送
					mResent = true;
					try {
						res = this.sendCommand(param);
					} finally {
						mResent = false;
					}
				}
				// When the redirect check does not return 200, its code is returned as the result.
				return res;
			}

			if(res.mCode == HttpURLConnection.HTTP_OK) {
				InputStream in = urlConn.getInputStream();   // get the reply
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				try {
					String line;
					// Lines are joined with no line breaks between them.
					while((line = reader.readLine()) != null)
						res.mMessage += line;
				} finally {
					in.close();
					reader.close();
				}
			}
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			res = new NasCommand.Response(-2);
		}catch (SocketException e){
			e.printStackTrace();
			res = new NasCommand.Response(-2);
		}catch (IOException e) {
			e.printStackTrace();
			res = new NasCommand.Response(-3);
		} catch (Exception e){
			e.printStackTrace();
			res = new NasCommand.Response(-1);
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}
		
		return res;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo param) {
		Response response = sendCommand(param);
		
		return getResponse(response);
	}
	
}
