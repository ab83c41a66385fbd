/*
 * Queries one file's details by device, service and file id, and returns them parsed.
 * setProtocol() and setParameter() must both run before execute(). The URL is built outside the
 * try block, so a null protocol throws instead of returning a code. A non-OK reply that mentions
 * "session" becomes code 0, and any other keeps its HTTP status.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

/**
 * ポグプラのgetfileコマンドです。
 * ファイルの詳細情報を返します。
 */
public class PogoplugGetFileCommand extends PogoplugCommand  {

	private static String TAG = PogoplugGetFileCommand.class.getSimpleName();

	private PogoplugProtocol mProtocol;
	private String mDeviceId;
	private String mServiceId;
	private String mFileId;
	
	@Override
	public CommandResponse execute() {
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

	/**
	 * リクエストURLを作成します。
	 * @return URLを返します。
	 */
	private String createRequestURL() {
		String url = "https://cloudstor.pogoplug.com"+"/svc/api/json/getFile";
		// The parameter name comes from the protocol's token key. The ids are appended as given,
		// so an id never set shows up as the text "null".
		url += "?"+mProtocol.getTokenKey()+ "=" + mProtocol.getToken();
		url += "&deviceid=" + mDeviceId;
		url += "&serviceid=" + mServiceId;
		url += "&fileid=" + mFileId;
		return url;
	}

	/**
	 * コマンドを実行します。
	 * @return コマンド実行結果を返します。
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
			if( response.isHttpOK() ) {
				String message = getResponseMessage(http.getInputStream());
				// The service and device ids go to the parser along with the body. Any parse
				// exception ends in -1.
				response.mExtra = PogoplugContentInfo.parseContent(message, mServiceId, mDeviceId);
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
