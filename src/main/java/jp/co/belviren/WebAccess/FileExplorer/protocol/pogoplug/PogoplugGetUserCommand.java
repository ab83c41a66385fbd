/*
 * Fetches the signed-in user's record with a GET and returns the user's email address as the
 * response's extra data. setProtocol() must be called first, because the token is read outside the
 * try block. A body missing the expected keys throws JSONException, which the generic handler
 * turns into -1. Session errors give 0.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getUserコマンドの実装
 */
public class PogoplugGetUserCommand extends PogoplugCommand {
	private final String TAG = "PogoplugGetUserCommand";

	private PogoplugProtocol mProtocol;
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	
	@Override
	public CommandResponse execute() {
		CommandResponse res = sendCommand();
		return res;
	}

	/**
	 * リクエストURLを生成
	 * @return リクエストURL
	 */
	private String createRequestURL()
	{	
		String url = "https://cloudstor.pogoplug.com/svc/api/json/getUser";
		// Uses the fixed "sharetoken" key, not the protocol's token key.
		url += "?sharetoken=" + mProtocol.getToken();
		return url;
	}

	/**
	 * getUserコマンドを実行
	 * @return 結果
	 */
	private CommandResponse sendCommand() {
		String url = createRequestURL();
		Log.v(TAG, "sendCommand() call.");
		CommandResponse response;
		try {
			HttpURLConnection http = makeHttpConnection(url);
			
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);		
			response = new CommandResponse(http.getResponseCode());
			
			if (response.isHttpOK()) {
				String message = getResponseMessage(http.getInputStream());
				response.mExtra = parseUser(message);
			} else {
				String message = getResponseMessage(http.getErrorStream());
				if( message.toLowerCase().indexOf("session") >= 0 ) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		}
		return response;
	}

	/**
	 * 受け取ったJSONの文字列からユーザーのメールアドレスを抜き出す 
	 * @param jsonStr 受け取ったJSON文字列
	 * @return メールアドレス
	 * @throws JSONException
	 */
	private String parseUser(String jsonStr) throws JSONException {		
		Log.v(TAG, "parseUser() is called.");
		JSONObject json = new JSONObject(jsonStr);
		JSONObject user = json.getJSONObject("user");
		String name = user.getString("email");		

		return name;
	}

}
