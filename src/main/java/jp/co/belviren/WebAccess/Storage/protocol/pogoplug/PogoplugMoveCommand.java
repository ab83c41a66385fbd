/*
 * Renames or moves one remote file through the moveFile endpoint. Before execute, callers set the
 * protocol, the source entry with setSrcContent and the target name with setNewName. execute sends
 * a single GET built from those fields and reports only the status, with no body data. The
 * connection is disconnected in a finally block.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugMoveCommand extends PogoplugCommand {

	private String TAG = "PogoplugMoveCommand";
	private String mDeviceId, mServiceId, mFileId, mFileName;
	private PogoplugProtocol mProtocol;

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		
		CommandResponse res = sendCommand();
		
		return res;
	}
	
	private CommandResponse sendCommand() {
		Log.d(TAG,"sendCommand() call.");

		CommandResponse response;

		// The new name is encoded and sent as both filename and name; the ids are appended as
		// given.
		String url = "https://cloudstor.pogoplug.com/svc/api/json/moveFile"
				+ "?filename=" + this.encodeString(mFileName) 
				+ "&name=" + this.encodeString(mFileName) 
				+ "&deviceid=" + mDeviceId 
				+ "&serviceid=" + mServiceId 
				+ "&fileid=" + mFileId 
				+ "&" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
		Log.d(TAG,"URL = moveFile request.");
		
		HttpURLConnection http = null;
		try {
			http = this.makeHttpConnection(url);
	
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);
			
			response = new CommandResponse(http.getResponseCode());
			
			// Success needs no body parsing. Only a failed status reads the error stream, to
			// detect a session error and map it to code 0.
			if (!response.isHttpOK()) {
				String m = getResponseMessage(http.getErrorStream());
				if (m.toLowerCase().indexOf("session") >= 0) {
					response = new CommandResponse(0);
					Log.e(TAG,"session error!!!");
				}	
			}
			
		} catch (SocketException e) {
			// There is no separate timeout case: SocketTimeoutException is not a SocketException,
			// so it falls to the generic handler and gives -1.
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
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	
	public void setSrcContent(PogoplugContentInfo pogoplugContentInfo) {
		this.mDeviceId = pogoplugContentInfo.getDeviceId();
		this.mServiceId = pogoplugContentInfo.getServiceId();
		// The file id comes from the exclusive info, not from getFileId as in the list command.
		this.mFileId = pogoplugContentInfo.getExclusiveInfo().fileid;
	}
	
	public void setNewName(String newPath) {
		// The value is stored as mFileName and is URL-encoded only when the request is built.
		Log.d(TAG,"setDstPath() : newName = " + newPath);
		this.mFileName = newPath;
	}
}
