/*
 * Signs in to the cloud service with an email and password and returns the validation token that
 * other commands send with their requests. execute builds a GET URL with both values URL-encoded
 * and reads the first line of the reply as JSON. It puts the "valtoken" from that JSON into the
 * CommandResponse, along with the HTTP status code and message. A URL or I/O failure leaves the
 * result null.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PogoplugLoginCommand extends PogoplugCommand {

    private static String TAG = "PogoplugLoginCommand";
    
    private final String mEmail;
    
    private final String mPassword;
    
    public PogoplugLoginCommand(String email, String password) {
        mEmail = email;
        mPassword = password;
    }
    
    @Override
    public CommandResponse execute() {
        Log.d(TAG, "loginCommand() call.");
        CommandResponse res = null;
        HttpURLConnection urlconn = null;
        BufferedReader reader = null;

        try {
            // Encoding keeps characters such as "&" or "+" in the password from splitting or
            // changing the query string, so "a&b" is sent as "a%26b".
            String encPassword = URLEncoder.encode(mPassword, "UTF-8");
            String strUrl = "https://cloudstor.pogoplug.com/svc/api/json/loginUser" + "?email=" + URLEncoder.encode(mEmail, "UTF-8")
                    + "&password=" + encPassword;
            // The password is masked so that it never reaches the log
            Log.d(TAG, "strUrl: " + strUrl.replace("&password=" + encPassword, "&password=****"));
            
            URL url = new URL(strUrl);
            urlconn = (HttpURLConnection) url.openConnection();
            urlconn.setRequestMethod("GET");
            // Redirects are not followed, so a redirect reply's status is what ends up in the
            // response.
            urlconn.setInstanceFollowRedirects(false);
            urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
            
            urlconn.connect();
            reader = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
            Log.d(TAG, "loginCommand() : get valtoken.");
            String valtoken = null;
            try {
                // Only the first line of the body is parsed, so the whole JSON object must arrive
                // on one line. A parse failure or a missing "valtoken" is logged and leaves the
                // token null, while the status is still returned.
                JSONObject jobj = new JSONObject(reader.readLine());
                valtoken = jobj.get("valtoken").toString();
                Log.d(TAG, "valtoken = " + (valtoken != null ? "****" : null));
            } catch (JSONException e) {
                Log.e(TAG, "JSONException occurs.", e);
            }
            res = new CommandResponse(urlconn.getResponseCode(),
                    urlconn.getResponseMessage(), null, valtoken, null);

        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException occurs.");
        } catch (IOException e) {
            Log.e(TAG, "IOException occurs.");
        } finally {
            Log.d(TAG, "loginCommand() : close connection.");
            // The connection is disconnected before the reader is closed, and an IOException from
            // closing is only logged and does not change the result.
            try {
                if (urlconn != null) {
                    urlconn.disconnect();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException occurs.");
                e.printStackTrace();
            }
        }
        return res;
    }
}
