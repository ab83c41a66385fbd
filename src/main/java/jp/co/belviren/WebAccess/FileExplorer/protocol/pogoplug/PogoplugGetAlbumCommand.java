/*
 * Fetches album information with an authenticated GET and parses the reply into the response's
 * extra data. setProtocol() must be called first. The token is read in createRequestURL(), which
 * runs before the try block, so a null protocol throws out of execute(). Results are 0 for session
 * errors, -2 for socket errors, -3 for FileNotFoundException and -1 otherwise.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

/**
 * getAlbum のコマンド
 */
public class PogoplugGetAlbumCommand extends PogoplugCommand {
	private final String TAG = "PogoplugGetAlbumCommand";

	private PogoplugProtocol mProtocol;
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	
	@Override
	public CommandResponse execute() {
		CommandResponse res = sendCommand();
		return res;
	}

	private String createRequestURL()
	{	
		String url = "https://cloudstor.pogoplug.com/svc/api/json/getAlbum";
		// The query key here is the fixed "sharetoken", not the protocol's token key.
		url += "?sharetoken=" + mProtocol.getToken();
		return url;
	}
	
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
				// If parsing the body throws, the generic catch handles it and the result is -1.
				response.mExtra = PogoplugContentInfo.parseAlbumContentInfo(message);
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
}
