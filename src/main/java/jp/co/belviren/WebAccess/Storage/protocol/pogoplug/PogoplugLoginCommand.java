/*
 * Signs in through the loginUser endpoint with an email and password and returns the session token
 * in a CommandResponse. The constructor fixes the credentials. execute sends a GET with both
 * values encoded into the query, reads the first line of the reply as JSON, and takes valtoken
 * from it.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PogoplugLoginCommand extends PogoplugCommand{
	
	private static String TAG = "PogoplugLoginCommand";
	private final String mEmail;
	private final String mPassword;
	
	public PogoplugLoginCommand(String email, String password){
		mEmail = email;
		mPassword = password;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		Log.d(TAG,"loginCommand() call.");
		String message;
		String valtoken = null;
		URL url = null;
		HttpURLConnection urlconn = null;
		CommandResponse response = null;
		BufferedReader br = null;
		
		try {
			String strUrl = "https://cloudstor.pogoplug.com/svc/api/json/loginUser?email="+this.encodeString(mEmail)+"&password="+this.encodeString(mPassword);
			Log.d(TAG,"loginCommand() : request login.");
			url = new URL(strUrl);
            urlconn = (HttpURLConnection) url.openConnection();
            urlconn.setRequestMethod("GET");
            // Redirects are not followed, so a redirecting server gives its 3xx status here.
            urlconn.setInstanceFollowRedirects( false );
            urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3" );
            urlconn.connect();
            br = new BufferedReader(new InputStreamReader( urlconn.getInputStream()) );
            
            Log.d(TAG,"loginCommand() : get valtoken.");
            try {
            	// Only the first line is parsed, so the JSON body is expected on a single line.
            	message = br.readLine();
            	JSONObject initialObject = new JSONObject(message);
            	valtoken = initialObject.get("valtoken").toString();
            	Log.d(TAG,"valtoken received.");
            } catch (JSONException jsone) {
            	// A parse failure is only logged; the response is still built, with the status
            	// code and a null token.
            	Log.e(TAG,"JSONException occurs.",jsone);
            }
            response = new CommandResponse(urlconn.getResponseCode(),urlconn.getResponseMessage(),null,valtoken,null);
		} catch (MalformedURLException muerr) {
			// On a malformed URL or any IOException, including the one getInputStream throws for
			// an error status, response stays null and execute returns null.
			Log.e(TAG,"MalformedURLException occurs.");
		} catch (IOException ioerr) {
			Log.e(TAG,"IOException occurs.");
		} finally {
			Log.d(TAG,"loginCommand() : close connection.");
			try {
				// Disconnect and close run whether or not the request succeeded; the null checks
				// cover failures that happen before either object exists.
				if(urlconn != null) {
					urlconn.disconnect();
				}
				if(br != null) {
					br.close();
				}
			} catch (IOException ioerr) {
				Log.e(TAG,"IOException occurs.");
				ioerr.printStackTrace();
			}
		}
		return response;
	}
}
