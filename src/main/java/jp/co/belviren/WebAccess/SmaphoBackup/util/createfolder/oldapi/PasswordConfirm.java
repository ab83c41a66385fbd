/*
 * Checks a username and password through a device's verifyLogin action and, on success, stores the
 * returned session id as a cookie in the shared HttpPost. Later requests to that host then carry
 * it. checkPassword returns a status code: 1 for success, 2 for a rejected login or empty data,
 * and 6 for a socket failure. It returns 5 for a reply that cannot be parsed, including the empty
 * object HttpPost returns for non-200 replies.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.oldapi;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordConfirm {
    private static String TAG = "PasswordConfirm_Old";

    private static String mBufaction = "verifyLogin";
    private static String mPostDataFormat = "bufaction=verifyLogin&user=%s&password=%s";

    public static int checkPassword(String mip, boolean https, String username, String password){
        // Stays 2 when the reply parses but success is false or data is empty.
        int result = 2;

        try {
            // Encoding keeps characters such as & and = in a password from splitting into extra
            // form fields, e.g. "a&b" is sent as "a%26b".
            String post = String.format(mPostDataFormat,encodeParam(username),encodeParam(password));
            JSONObject res_json = HttpPost.getInstance().Execute(mip, https, post, mBufaction);


            VerifyLoginResponse res = new VerifyLoginResponse(res_json);

            if (res.getSuccess() && res.getData().  size() > 0) {
                // Takes the sid of the first data entry and always uses the webui_session_ cookie
                // format.
                HttpPost.getInstance().setCookie(mip, username, res.getData().get(0).get("sid"),true);
                result = 1;
            } else {
                // A failed login wipes the cookies of every host, not just mip.
                HttpPost.getInstance().resetCookie();
            }
        } catch (JSONException ex) {
            Log.d(TAG, "response error");
            result = 5;
        }catch (SocketException ex){
            Log.d(TAG, ex.toString());
            result = 6;
        }
        return result;
    }

    // フォーム値をURLエンコードする (nullはString.formatと同じく"null")
    private static String encodeParam(String value){
        if (value == null) {
            return "null";
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the raw-value fallback below
            // is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return value;
        }
    }

    private static class VerifyLoginResponse {
        private boolean success;
        private List<String> errors;
        private List<Hashtable<String, String>> data;

        /**
         * Requires "success", an "errors" array of strings and a "data" array of objects each
         * having "sid" and "pageMode"; a missing key throws JSONException up to checkPassword,
         * which returns 5.
         */
        public VerifyLoginResponse(JSONObject json) throws JSONException {
            errors = new ArrayList<String>();
            data = new ArrayList<Hashtable<String, String>>();

            success = json.getBoolean("success");
            Log.d(TAG, "success : " + success);

            JSONArray ja = json.getJSONArray("errors");
            for (int i = 0; i < ja.length(); i++) {
                errors.add(ja.getString(i));
                Log.d(TAG,"errors : "+errors.get(i));
            }

            ja = json.getJSONArray("data");
            for (int i = 0; i < ja.length(); i++) {
                Hashtable<String, String> value = new Hashtable<String, String>();
                value.put("sid", ja.getJSONObject(i).getString("sid"));
                // The sid value itself is kept out of the log.
                Log.d(TAG,"sid received");
                value.put("pageMode", ja.getJSONObject(i).getString("pageMode"));
                Log.d(TAG,"pageMode : "+value.get("pageMode"));
                data.add(value);
            }

        }

        public boolean getSuccess() {
            return success;
        }

        public List<String> getErrors() {
            return errors;
        }

        public List<Hashtable<String, String>> getData() {
            return data;
        }

    }
}
