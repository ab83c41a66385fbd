/*
 * Polls the transfer-progress endpoint for one copy until the reply reports done, then returns the
 * last response. setProtocol and setParameters must come before execute. The source file id comes
 * from the source content's exclusive info, while the device and service ids come from the
 * destination. A non-OK status ends polling at once with that status, or with 0 when the error
 * body mentions session; exceptions map to -2, -3 and -1 as in the other commands.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URLEncoder;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pogoplug の transferProgress コマンドのクラス
 * コピーが完了するまで進捗を問い合わせる
 *
 */
public class PogoplugTransferProgressCommand extends PogoplugCommand {
	private PogoplugProtocol mProtocol;
	private String mSrcFileId;
	private String mDstDeviceId;
	private String mDstServiceId;
	private String mProgressId;
	
	private String TAG = "PogoplugTransfarProgressCommand";
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	
	public void setParameters(PogoplugContentInfo srcContent, PogoplugContentInfo dstContent, String id) {
		mSrcFileId = srcContent.getExclusiveInfo().fileid;
		mDstDeviceId = dstContent.getDeviceId();
		mDstServiceId = dstContent.getServiceId();
		// Encoding once here keeps characters such as & or + in the id from splitting the query;
		// on UnsupportedEncodingException the raw id is used instead.
		try {
			mProgressId = URLEncoder.encode(id, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mProgressId = id;
		}
	}
	
	
	@Override
	public CommandResponse execute(Protocol.CookieInfo cookieInfo) {
		CommandResponse res = sendCommand();


		return res;
	}
	
	// ログ出力用にトークンを伏せたURLを返す
	private String maskToken(String url) {
		Object token = mProtocol.getToken();
		if (token == null || token.toString().length() == 0) {
			return url;
		}
		return url.replace(token.toString(), "****");
	}
	
	private CommandResponse sendCommand() {
		String url = "https://cloudstor.pogoplug.com/svc/api/json/";
		url += "transferProgress";
		url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		
		url += "&deviceid=" + mDstDeviceId;
		url += "&serviceid=" + mDstServiceId;
		url += "&progressid=" + mProgressId;
		url += "&fileid=" + mSrcFileId;
		
		
		
		Log.v(TAG, "sendCommand: url = " + maskToken(url));
		CommandResponse res;
		
		
		try {
			String message;
			// Opens a new connection each round with no pause between requests. Polling goes on
			// until isFinish returns true or a request or read fails, and res holds the status of
			// the last OK reply.
			do{
				HttpURLConnection http = makeHttpConnection(url);
				http.setRequestMethod("GET");
				http.setRequestProperty("User-Agent", mUserAgent);
				
				res = new CommandResponse(http.getResponseCode());
				if(!res.isHttpOK()) { //HTTPアドレスが正常かチェック
					String errorMessage = getResponseMessage(http.getErrorStream()); // 不正のリクエストの場合，エラーの詳細情報を取得
					if (errorMessage.toLowerCase().indexOf("session") >= 0 ) { // session不正ならセッションエラーとする
						res = new CommandResponse(0);
						Log.e(TAG, "session error!!!");
					}
					
					return res;
				}
				
				message = getResponseMessage(http.getInputStream());
				
			} while( !isFinish(message) );
			
			
		} catch (SocketException e) {
			e.printStackTrace();
			res = new CommandResponse(-2);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = new CommandResponse(-3);

		} catch (Exception e) {
			e.printStackTrace();
			res = new CommandResponse(-1);
			
		}
		
		return res;
	}
	
	/**
	 * Returns true only when done, read as a string, equals "1". Any JSONException, such as a
	 * missing key or a non-JSON body, is logged and counts as not finished, so polling continues.
	 * Example: {"done":0,"copiedsize":10,"totalsize":40} logs "copied size = 10 / 40" and returns
	 * false.
	 */
	private boolean isFinish(String json) {
		boolean result = false;
		
        try {
            JSONObject rootObject = new JSONObject(json);
            
            if (rootObject.get("done").toString().equals("1")) {
            	Log.d(TAG, "copy is finished.");
                result = true;
            } else {
            	Log.d(TAG, "copied size = " + rootObject.get("copiedsize").toString() + " / " + rootObject.get("totalsize").toString());
            }

        } catch (JSONException e) {
            Log.e(TAG, "JSONException occurs.", e);
        }
        
        return result;
	}
	
}
