/*
 * Queries the NAS "/version" endpoint over HttpURLConnection and returns the HTTP status with the
 * body text collected in mMessage. A host lookup failure triggers a redirect lookup, and the
 * request is resent recursively when that lookup returns 200. Negative codes signal local
 * failures: -1 for no connection or an unexpected exception, -2 for socket errors or timeouts, -3
 * for other I/O errors. execute passes the result through getResponse.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.StorageProtocolException;

/**
 * このプロトコルは"/version"を発行する際に使用する。
 * javaのHttp関連クラスを使用して実装されている。
 */
public class NasProtocolVersion extends NasCommand {
	/** ログ出力用タグ */
	private static String TAG = "NasProtocolVersion";
	
	/**
	 * NasProtocolVersionクラスインスタンス生成
	 * 
	 * @return NasProtocolVersionクラスインスタンス
	 */
	public static synchronized NasProtocolVersion getInstance() {
		return new NasProtocolVersion();
	}
	
	/**
	 * RPCコマンドをセットするためのコンストラクタ
	 */
	@Deprecated
	public NasProtocolVersion() {
		mProc = "/version";
		mMethod = HTTP_POST;
	}

    /**
     * コマンド送信
     * 
	 * @return NasCommand.Response実行結果
     */    
    public NasCommand.Response sendCommand() {

        // The URL is built as rpc + "/version" + mPath, with each suffix appended only when it is
        // non-null.
        String strRpc = rpc;
        if (null != mProc) {
        	strRpc += mProc;
        }
        if (null != mPath) {
        	strRpc += mPath;
        }
		Log.v(TAG, strRpc);
	
		HttpURLConnection httpUrlConnection = null;
        
        try {
        	try {
        		httpUrlConnection = makeHttpConnection(getURL(strRpc));
        	} catch (StorageProtocolException e) {
        		 throw new NasProtocolException(e);
        	}
        	if(null == httpUrlConnection){
        		return new Response(-1);
        	}
    		// The request is always sent as GET here; mMethod, set in the constructor, is not read
    		// by this method.
    		httpUrlConnection.setRequestMethod("GET");
    		httpUrlConnection.setRequestProperty("User-Agent", this.mUserAgent);

        	Response res;
        	try {
        		// getResponseCode opens the connection, so an unresolvable host is reported at
        		// this point as UnknownHostException.
        		res = new Response(httpUrlConnection.getResponseCode());
        	} catch (UnknownHostException e) {
        		//接続先ホスト取得失敗のため、リダイレクト先URLの取得を行う
        		res = new Response(mNas.getRedirectStatus());
				if(res.mCode == HttpURLConnection.HTTP_OK){
					//リダイレクト先URLの取得に成功したため再送を行う
					return sendCommand();
				}
				//リダイレクト先URLの取得に失敗したため、その結果を返却
        		return res;
        	}

        	if (res.mCode == HttpURLConnection.HTTP_OK) {       	
	    		String line="";
	    		
	    		InputStream in = httpUrlConnection.getInputStream();
	    		try {
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		        
	    		while ((line = reader.readLine()) != null) {
		        	// Lines are joined with no separator, so any line breaks in the body are lost.
		        	res.mMessage += line;
	    		}
		        reader.close();
	    		} finally {
	    		in.close();
	    		}
        	}
    		return res;
    	} catch (SocketTimeoutException e) {
    		e.printStackTrace();
    		return new NasCommand.Response(-2);
    	} catch (SocketException e) {
    		e.printStackTrace();
    		return new NasCommand.Response(-2);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return new NasCommand.Response(-3);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return new NasCommand.Response(-1);
    	} finally {
    		if (null != httpUrlConnection) {
    			httpUrlConnection.disconnect();
    		}
    	}
    }
    
	@Override
	public CommandResponse execute() {
		Response tmpRes = sendCommand();
        return getResponse(tmpRes);
	}

}
