/*
 * Retrieves the signed-in account's email address with a GET to getUser, passing the token as the
 * "sharetoken" query parameter. setProtocol must be called before execute, which ignores the
 * cookie. On HTTP OK, parseUser reads the JSON body and the email string becomes mExtra. An error
 * body mentioning "session" gives code 0; SocketException gives -2, FileNotFoundException -3, any
 * other exception, including a JSONException from parsing, -1.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PogoplugGetUserCommand extends PogoplugCommand {
	private final String TAG = "PogoplugGetUserCommand";

	private PogoplugProtocol mProtocol;

	public PogoplugGetUserCommand() {
		super();
	}

	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		CommandResponse res = sendCommand();

		return res;
	}

	private String createRequestURL() {
		String url = "https://cloudstor.pogoplug.com/svc/api/json/getUser";

		// Gives ".../getUser?sharetoken=<token>".
		url += "?" + "sharetoken=";
		url += mProtocol.getToken();

		return url;
	}

	private CommandResponse sendCommand() {

		String url = createRequestURL();

		Log.v(TAG, "sendCommand: url: " + url.replace(String.valueOf(mProtocol.getToken()), "****"));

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
				if (message.toLowerCase().indexOf("session") >= 0) { // セッション接続エラー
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

	// getUserで取得したjsonを解析
	private String parseUser(String jsonStr) throws JSONException {
		Log.v(TAG, "parseUser() is called.");
		// Expects a body like {"user":{"email":"..."}}; a missing "user" or "email" key throws
		// JSONException, which sendCommand turns into -1.
		JSONObject jsonObj = new JSONObject(jsonStr);

		JSONObject userObj = jsonObj.getJSONObject("user");
		String email = userObj.getString("email");
		return email;
	}

}
