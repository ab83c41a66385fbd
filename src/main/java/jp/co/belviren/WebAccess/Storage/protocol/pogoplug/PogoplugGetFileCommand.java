/*
 * Fetches one file's metadata with a GET to getFile, naming it by device, service and file id plus
 * the protocol's token. setProtocol and setParameter must be called before execute, which ignores
 * the cookie. On HTTP OK the body goes to PogoplugContentInfo.parseContent together with the
 * service and device ids, and the result is stored in mExtra. An error body mentioning "session"
 * gives code 0; SocketException gives -2, FileNotFoundException -3, other exceptions -1.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugGetFileCommand extends PogoplugCommand {
	private static String TAG = "PogoplugGetFileCommand";

	private PogoplugProtocol mProtocol;

	private String mDeviceId;

	private String mServiceId;

	private String mFileId;

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		CommandResponse res = sendCommand();

		return res;
	}

	public void setProtocol(PogoplugProtocol pogoplugProtocol) {
		mProtocol = pogoplugProtocol;
	}

	public void setParameter(String deviceId, String serviceId, String fileId) {
		mDeviceId = deviceId;
		mServiceId = serviceId;
		mFileId = fileId;
	}

	private String createRequestURL() {
		// With key "k", token "t" and ids D, S, F this yields
		// ".../getFile?k=t&deviceid=D&serviceid=S&fileid=F", each value appended as given.
		String url = "https://cloudstor.pogoplug.com/svc/api/json/getFile" + "?"
				+ mProtocol.getTokenKey() + "=" + mProtocol.getToken()
				+ "&deviceid=" + mDeviceId + "&serviceid=" + mServiceId
				+ "&fileid=" + mFileId;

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
				// The request's service and device ids are passed along with the body to the
				// parser.
				response.mExtra = PogoplugContentInfo.parseContent(message,
						mServiceId, mDeviceId);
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
}
