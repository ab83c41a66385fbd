/*
 * Fetches the album listing with a GET to getAlbum, passing the token as the "sharetoken" query
 * parameter. setProtocol must be called before execute, which ignores the cookie. On HTTP OK the
 * body is parsed by PogoplugContentInfo.parseAlbumContentInfo into mExtra; an error body
 * mentioning "session" yields code 0. SocketException maps to -2, FileNotFoundException to -3, and
 * any other exception to -1.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugGetAlbumCommand extends PogoplugCommand {

	private final String TAG = "PogoplugGetAlbumCommand";

	private PogoplugProtocol mProtocol;

	public PogoplugGetAlbumCommand() {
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
		String url = "https://cloudstor.pogoplug.com/svc/api/json/getAlbum";

		// Gives ".../getAlbum?sharetoken=<token>", with the token appended as returned by the
		// protocol.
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
				// An exception thrown while parsing lands in the generic catch, so a malformed
				// body returns -1 rather than the HTTP code.
				response.mExtra = PogoplugContentInfo.parseAlbumContentInfo(message);

			} else {
				String message = getResponseMessage(http.getErrorStream());
				// The match ignores case, so "Session" or "SESSION" in the error body also gives
				// code 0.
				if (message.toLowerCase().indexOf("session") >= 0) { // 不正なセッションの場合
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

}
