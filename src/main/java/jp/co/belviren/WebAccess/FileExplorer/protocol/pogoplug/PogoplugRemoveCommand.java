/*
 * Deletes one remote entry with a single authenticated GET request and turns the outcome into a
 * CommandResponse code.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class PogoplugRemoveCommand extends PogoplugCommand {

	private String mServiceId;
	private String mFileId;
	private String mDeviceId;
	private PogoplugProtocol mProtocol;
	private final String TAG = "PogoplugRemoveCommand";
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	/**
	 * Must run before execute, together with setProtocol: it copies the file, service and device
	 * ids that the request URL needs.
	 */
	public void setContent(PogoplugContentInfo dst) {
		mFileId = dst.getExclusiveInfo().fileid;
		mServiceId = dst.getServiceId();
		mDeviceId = dst.getDeviceId();
	}

	@Override
	public CommandResponse execute() {
		return sendCommand();
	}
	
	private CommandResponse sendCommand() {
		String accessUrl = "https://cloudstor.pogoplug.com/svc/api/json/removeFile";
		accessUrl += ("?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken());
		accessUrl += ("&deviceid=" + mDeviceId);
		accessUrl += ("&serviceid=" + mServiceId);
		accessUrl += ("&fileid=" + mFileId);
		// The recurse flag is always sent as 1, whatever kind of entry is removed.
		accessUrl += "&recurse=1";

		CommandResponse resp = null;
		// The token value is replaced by "***" in the logged URL, for example
		// "...?valtoken=***&deviceid=...".
		Log.v(TAG,"sendCommand: url" + accessUrl.replace("=" + mProtocol.getToken(), "=***"));
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = makeHttpConnection(accessUrl);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("User-Agent", mUserAgent);
			resp = new CommandResponse(urlConnection.getResponseCode());
			if( !resp.isHttpOK()) {
				String error = getResponseMessage(urlConnection.getErrorStream());
				// A failed response whose error body mentions "session" in any letter case becomes
				// code 0, so callers can tell a session error from other HTTP failures.
				if( error.toLowerCase().indexOf("session")>=0) {
					resp = new CommandResponse(0);
					Log.e(TAG,"session error!!!");
				}
			}
		} catch (SocketException se) {
			se.printStackTrace();
			resp = new CommandResponse(-2);
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
			resp = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			resp = new CommandResponse(-1);
		} finally {
			// The connection is disconnected on every path, including the exception paths.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return resp;
	}
}
