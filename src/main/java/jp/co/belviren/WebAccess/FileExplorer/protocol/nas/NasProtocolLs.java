/*
 * Lists a NAS folder by sending a GET to the /ls procedure with the encoded folder path appended,
 * attaching the stored cookie and user agent. A 200 body is parsed with parseContentList into the
 * response's mExtra. execute sends once, while executeWithRetry resends through
 * sendCommandWithRetry. On an error result, both replace the code with mNas's redirect status and
 * send again once if that status is 200. Network failures and OutOfMemoryError are turned into
 * codes instead of being thrown.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.StorageProtocolException;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public class NasProtocolLs extends NasCommand {
    private static String TAG = "NasProtocolLs";
    
    /**
     * NasProtocolLsのインスタンスを返します
     */
    synchronized static public NasProtocolLs getInstance() {
        return new NasProtocolLs();
    }
    
    /**
     * NASデバイス情報を設定し、NasProtocolLsインスタンスを生成します
     * @param nas NASデバイス情報
     * @return NasProtocolLsインスタンス
     */
    synchronized static public NasProtocolLs getInstance(Nas nas) {
        // mNas is assigned from a static method, so it is a static field, and the device set here
        // is what other commands reading mNas see as well.
        mNas = nas;
        return new NasProtocolLs();
    }
    
    @Deprecated
    public NasProtocolLs() {
        mProc = "/ls";
        mMethod = NasCommand.HTTP_GET;
        mUrl = null;
        // A null path makes sendCommand request the /ls URL with no folder suffix.
        mPath = null;
    }
    
    /**
     * パスを設定します
     * @param path フォルダパス
     */
    public void setPath(String path) {
    	// The path is encoded once here and appended to the URL unchanged.
    	mPath = FileUtil.encodePath(path);
    }

	/**
	 * ls を実行します。エラー時はリダイレクト先URLを取得し、200なら再実行します
	 */
	@Override
	public CommandResponse execute(){
		try{
			CommandResponse cresponse = sendCommand();
	
			if(cresponse.isError()){
				// The error code is overwritten. For example, -2 followed by a redirect status of
				// 200 causes one more send, and any other status is returned as the code.
				cresponse.mResponseCode = mNas.getRedirectStatus();
				if(cresponse.isHttpOK()){
					cresponse = sendCommand();
				}
			}
			return cresponse;
		}catch(OutOfMemoryError e){
			Log.e(TAG, "[LS] OutOfMemoryError");
			System.gc();
			// -10 is also the code sendCommand returns for a socket timeout.
			return new CommandResponse(-10);
		}
	}
	
	
	/**
	 * リトライ付きで ls を実行します
	 */
	public CommandResponse executeWithRetry(int maxRetry) {
		try{
			CommandResponse cresponse = sendCommandWithRetry(maxRetry, 0);
	
			if(cresponse.isError()){
				cresponse.mResponseCode = mNas.getRedirectStatus();
				if(cresponse.isHttpOK()){
					cresponse = sendCommandWithRetry(maxRetry, 0);
				}
			}
			return cresponse;
		}catch(OutOfMemoryError e){
			Log.e(TAG, "[LS] OutOfMemoryError");
			System.gc();
			return new CommandResponse(-10);
		}
	}
    
    private CommandResponse sendCommand() {
        String strRpc = rpc;
        CommandResponse ret = null;
        
        // プロシージャ名を連結しURL文字列を生成する
        if (mProc != null)
            strRpc += mProc;
        if (mPath != null)
            strRpc += mPath;
        
    	Log.v(TAG, "getURL(strRpc)="+getURL(strRpc));
        
        try {
            HttpURLConnection con = null;
            try {
                con = makeHttpConnection(getURL(strRpc));
            } catch (StorageProtocolException e) {
                throw new NasProtocolException(e);
            }
            
            if (con != null) {
                con.setRequestMethod("GET");
            	// If mCookie is null, this call throws NullPointerException, which the final catch
            	// turns into -1.
            	if (!mCookie.equals("")) {
            		con.setRequestProperty("Cookie",mCookie);
            	}
            	con.setRequestProperty("User-Agent", mUserAgent);
            	// Reading the response code sends the request. A 200 status means the body is
            	// parsed; any other status means the error stream is read instead.
            	ret = new CommandResponse(con.getResponseCode());
            	if (ret.isHttpOK()) {
            		ret.mExtra = parseContentList(con.getInputStream());
            	} else {
            		// [参考]エラーの場合のHTTPレスポンスの中身を取得するローカルメソッド
            		String body = getResponseMessage(con.getErrorStream());
            		// An error body that mentions "session" in any letter case, e.g. "Session
            		// expired", is reported as code 0 instead of the HTTP status.
            		if(body.toLowerCase(Locale.ROOT).indexOf("session")>=0) {
            			ret = new CommandResponse(0);
            			Log.e(TAG, "session error!!!");
            		}
            	}
            } else {
                // No connection could be made, so the result is -1.
                ret = new CommandResponse(-1);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // A timeout maps to -10, other socket errors to -2, FileNotFoundException to -3, and
            // every other exception, including other IOExceptions, to -1.
            ret = new CommandResponse(-10);
        } catch (SocketException e) {
            e.printStackTrace();
            ret = new CommandResponse(-2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = new CommandResponse(-3);
        } catch (Exception e) {
            e.printStackTrace();
            ret = new CommandResponse(-1);
        }
        return ret;
    }
	
	private CommandResponse sendCommandWithRetry(int maxRetry, int retryNum){

		if(checkRetry(maxRetry)){
			// When checkRetry stops the chain, the result holds only the previous attempt's
			// response code, or 0 if it stops before any attempt.
			return new CommandResponse(retryNum);
		}
		
		CommandResponse res = sendCommand();
		if (isRetrySendCommand(res.mResponseCode)) {
        	// The value passed down is the maxRetry argument plus one; checkRetry judges from it
        	// when to stop.
        	int nextRetry = maxRetry + 1;
        	ProtocolLogUtils.d(TAG, "リトライを実施：" + nextRetry);
        	res = sendCommandWithRetry(nextRetry, res.mResponseCode);
        }
		
		return res;
	}

}
