/*
 * Sends a command for the "xcode" feature as a form-encoded POST of an XML envelope to the JSON
 * API endpoint, and returns the first line of the reply. setParameter() stores the protocol, the
 * content item, the command name and the task type. execute() then builds the body with
 * createPostData(), writes it, and maps the outcome to a CommandResponse. An error reply whose
 * text mentions "session" becomes code 0. Socket failures give -2, FileNotFoundException gives -3
 * and any other exception gives -1.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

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
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

/* POSTをするのみのコマンド群 */
public class PogoplugFeatureCommand extends PogoplugCommand {
	private static String TAG = PogoplugFeatureCommand.class.getSimpleName();
	
	private PogoplugProtocol mProtocol;
	private PogoplugContentInfo mContentInfo;
	private String mCommand;
	private String mType;

	public PogoplugFeatureCommand() {
		
	}
	
	@Override
	public CommandResponse execute() {
		CommandResponse res = sendCommand();
		return res;
	}

	private CommandResponse sendCommand() {
		Log.d(TAG, "sendCommand() call.");
		
		CommandResponse response;
		try {
			HttpURLConnection http = makeHttpConnection("https://cloudstor.pogoplug.com/svc/api/json/");

			// Output must be enabled before getOutputStream(). The body is written and closed
			// before getResponseCode(), which sends the request and waits for the reply.
			http.setDoOutput(true);
			http.setRequestMethod(HTTP_POST);
			
			String postData = createPostData();

			http.setRequestProperty("Host", http.getURL().getHost());
			http.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			http.setRequestProperty("Content-Length", String.valueOf(postData.length()));
			http.setRequestProperty("User-Agent", mUserAgent);

			OutputStream os = http.getOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(os);
			writer.write(postData);
			writer.close();
			os.close();

			response = new CommandResponse(http.getResponseCode());
			Log.d(TAG, "response code = "+http.getResponseCode());
			if( response.isHttpOK() ) {
				// Command Success
				InputStream is = http.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				// Only the first line of the body is kept in mExtra, and any later lines are
				// dropped.
				String data = reader.readLine(); 
				response.mExtra = data;
				reader.close();
			} else {
				String message = getResponseMessage(http.getErrorStream());
				// The match ignores case, so "Session" or "SESSION" also turns the result into
				// code 0. Any other error body keeps the HTTP status.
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
	 * Must be called before execute(). If no command is set, createPostData() fails on the null
	 * command inside the try block and the result is -1. contentInfo must be a
	 * PogoplugContentInfo, or the cast below throws. It must also be non-null, since its path is
	 * logged first.
	 */
	public void setParameter(
			PogoplugProtocol protocol, 
			ContentInfo contentInfo,
			String command,
			String type) 
	{		
		Log.d(TAG, "setParameter() : path = " + contentInfo.getPath());
		mProtocol = protocol;
		mContentInfo = (PogoplugContentInfo)contentInfo;
		mCommand = command;
		mType = type;
	}
	
	/**
	 * With command "addQueue" and type "t", the body gets <serviceid>, <fileid>,
	 * <tasktype>t</tasktype> and <priority>-999</priority> after the device id. Any other command
	 * sends only the device id and the token element. Values are inserted as they are.
	 */
	private String createPostData()
	{
		String postData = "<soapenv:Envelope><soapenv:Body><featureCommand>" +
		"<feature>xcode</feature><command>";
		
		postData += mCommand + "</command><deviceid>" + mContentInfo.getDeviceId() + "</deviceid>";
		
		if( mCommand.equals("addQueue") ) {				
			postData += "<serviceid>" + mContentInfo.getServiceId() + "</serviceid>" +
					"<fileid>" + mContentInfo.getFileId() + "</fileid>" +
					"<tasktype>" + mType + "</tasktype>" +
					"<priority>" + "-999" + "</priority>";
		}
		
		// The protocol's token key names both the opening and the closing tag of the token
		// element.
		postData += "<" + mProtocol.getTokenKey() + ">";
		postData += mProtocol.getToken();
		postData += "</" + mProtocol.getTokenKey() + ">";
		postData += "</featureCommand></soapenv:Body></soapenv:Envelope>";
		
		return postData;
	}

}
