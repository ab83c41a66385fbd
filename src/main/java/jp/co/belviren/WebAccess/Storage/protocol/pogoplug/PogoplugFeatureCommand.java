/*
 * Sends an "xcode" featureCommand to the JSON API as a form-urlencoded POST whose body is an XML
 * envelope built by createPostData. setParameter must be called before execute; it stores the
 * protocol (token and token key), the content info (device, service and file ids), the command
 * name and the task type. On an HTTP OK reply the first line of the body is stored in mExtra. On
 * an error reply whose body mentions "session" in any case, the result becomes code 0; other
 * errors keep the HTTP code. SocketException gives -2, FileNotFoundException -3, and any other
 * exception -1.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

public class PogoplugFeatureCommand extends PogoplugCommand {
	private static String TAG = "PogoplugFeatureCommand";

	private PogoplugProtocol mProtocol;

	private PogoplugContentInfo mContentInfo;

	private String mCommand;

	private String mType;

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		CommandResponse res = sendCommand();

		return res;
	}

	private CommandResponse sendCommand() {
		Log.d(TAG, "sendCommand() call.");
		
		CommandResponse response;
		
		try {
			String url = "https://cloudstor.pogoplug.com/svc/api/json/";
			HttpURLConnection http = makeHttpConnection(url);
			// Required before getOutputStream so the connection accepts a request body.
			http.setDoOutput(true);
			
			http.setRequestMethod(HTTP_POST);
			
			String postData = createPostData();
			Log.d(TAG, "postData = " + postData.replace(String.valueOf(mProtocol.getToken()), "****"));
			
			http.setRequestProperty("Host", http.getURL().getHost());
		    http.setRequestProperty("Content-Type",
		      "application/x-www-form-urlencoded");
			 http.setRequestProperty("Content-Length",
					 String.valueOf(postData.length()));
			 http.setRequestProperty("User-Agent", mUserAgent);
			
			OutputStream os = http.getOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(os);
			writer.write(postData);
			// Closing the writer flushes the body before getResponseCode sends the request and
			// reads the status.
			writer.close();
			os.close();
		
			response = new CommandResponse(http.getResponseCode());
			Log.d(TAG, "response code = " + http.getResponseCode());
			
			if (response.isHttpOK()) {
					InputStream is = http.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					// Only the first line of the reply is kept; anything after it is dropped.
					response.mExtra = reader.readLine();
					reader.close();
			} else {
				// The error body is read so a session failure can be told apart from other HTTP
				// errors.
				String message = getResponseMessage(http.getErrorStream());	
				// Session error reported by the server
				if (message.toLowerCase().indexOf("session") >= 0) {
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

	public void setParameter(PogoplugProtocol protocol, ContentInfo contentInfo, String command,
			String type) {
		Log.d(TAG, "setParameter() : path = " + contentInfo.getPath());
		mProtocol = protocol;
		// The cast throws ClassCastException for any other ContentInfo type, and this happens
		// outside sendCommand's try block, so it reaches the caller.
		mContentInfo = (PogoplugContentInfo)contentInfo;
		mCommand = command;
		mType = type;
	}
	
	private String createPostData() {
		String postData;
		// For command "addQueue" with type T the body is the envelope containing feature xcode,
		// command, deviceid, serviceid, fileid, tasktype T, priority -999 and the token element.
		postData = "<soapenv:Envelope><soapenv:Body><featureCommand>";
		postData += "<feature>xcode</feature>";

		postData += "<command>" + mCommand + "</command>";
		postData += "<deviceid>" + mContentInfo.getDeviceId() + "</deviceid>";
		
		// Only addQueue sends serviceid, fileid, tasktype and priority; other commands carry just
		// the command, device id and token.
		if (mCommand.equals("addQueue"))
		{
			postData += "<serviceid>" + mContentInfo.getServiceId() + "</serviceid>";
			postData += "<fileid>" + mContentInfo.getFileId() + "</fileid>";
			postData += "<tasktype>" + mType + "</tasktype>";
			
			// Priorityは-999固定
			postData += "<priority>" + "-999" + "</priority>";
		}
		
		// Token追加
		postData += "<" + mProtocol.getTokenKey() + ">";
		// The token element is named by getTokenKey, so the same key name opens and closes it.
		postData += mProtocol.getToken();
		postData += "</" + mProtocol.getTokenKey() + ">";
				
		postData += "</featureCommand></soapenv:Body></soapenv:Envelope>";
		
		return postData;
	}
}
