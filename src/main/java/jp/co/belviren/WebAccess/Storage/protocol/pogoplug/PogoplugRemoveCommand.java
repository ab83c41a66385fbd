/*
 * Deletes one remote item with a single GET request. setProtocol and setContent must both be
 * called before execute, because the URL is built from the protocol's token key and token plus the
 * content's device, service and file ids, with recurse=1 always set. The HTTP status becomes the
 * response code, session errors map to 0, and exceptions map to negative codes.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugRemoveCommand extends PogoplugCommand {

	private final String TAG = "PogoplugRemoveCommand";

	private PogoplugProtocol mProtocol;

	private String mFileId;

	private String mServiceId;

	private String mDeviceId;

	public PogoplugRemoveCommand() {
	}

	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	/**
	 * The ids are copied when this is called, so later changes to contentInfo do not affect the
	 * request.
	 */
	public void setContent(PogoplugContentInfo contentInfo) {
		mFileId = contentInfo.getExclusiveInfo().fileid;
		mServiceId = contentInfo.getServiceId();
		mDeviceId = contentInfo.getDeviceId();
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		return sendCommand();
	}

	private CommandResponse sendCommand() {
		CommandResponse response = null;
		String url = "https://cloudstor.pogoplug.com/svc/api/json/removeFile";
		url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken(); // token
		url += "&deviceid=" + mDeviceId;			// DeviceID
		url += "&serviceid=" + mServiceId;		// ServiceID
		url += "&fileid=" + mFileId;
		url += "&recurse=1";

		// トークンはログに出さない
		Log.v(TAG, "sendCommand: deviceid=" + mDeviceId + ", serviceid=" + mServiceId + ", fileid=" + mFileId);

		HttpURLConnection http = null;
		try {
			http = makeHttpConnection(url);
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);
			response = new CommandResponse(http.getResponseCode());
			if (!response.isHttpOK()) {
				InputStream errorIs = http.getErrorStream();
				String errMessage = getResponseMessage(errorIs);
				// For a non-OK reply whose error body contains "session" in any letter case, the
				// code is replaced with 0. For example, a 401 whose body mentions "Session" yields
				// 0, so callers can tell it apart from other HTTP failures.
				if (errMessage.toLowerCase().indexOf("session") >= 0) {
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
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
		return response;
	}
}
