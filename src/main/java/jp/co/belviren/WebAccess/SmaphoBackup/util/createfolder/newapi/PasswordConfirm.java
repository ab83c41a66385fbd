/*
 * Logs in to the NAS with a username and password and stores the returned session id in the
 * HttpPost singleton, where the other request classes read it. checkPassword returns a numeric
 * status: 1 for a successful reply with a matching id, and 2 for a rejected or mismatched reply.
 * It returns 5 when the reply cannot be parsed and 6 on a socket error. Other exceptions propagate
 * to the caller.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.newapi;

import android.util.Log;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordConfirm {
    private static String TAG = "PasswordConfirm";
    private static String mBufaction = "Auth.login";
    private static String mPostDataFormat = "{\"jsonrpc\":\"2.0\",\"method\":\"Auth.login\",\"params\":{\"username\":\"%s\",\"password\":\"%s\"},\"id\":\"%d\"}";
    
    public static int checkPassword(String ipChar, String uname, String pass) {
        Random rnd = new Random();
        int id = rnd.nextInt(100000000);
        
        try{
            String strId = Integer.toString(id);
            // Credentials are escaped so that quotes or backslashes in them stay inside the JSON
            // string values.
            String post_data = String.format(Locale.US, mPostDataFormat, 
                    escapeJson(uname), escapeJson(pass), Integer.parseInt(strId));
            JSONObject recv = HttpPost.getInstance().Execute(ipChar, post_data, mBufaction);
            AuthLoginResponse response = new AuthLoginResponse(recv);

            boolean success = response.getSuccess();

            int recv_id = response.getId();

            if(success &&  (recv_id == id)){
                HttpPost.getInstance().setSid(ipChar, response.getSid());
                return 1;
            }else{
                // A failed login clears the session ids of every host, not just this one.
                HttpPost.getInstance().resetSid();
                return 2;
            }

        }catch(JSONException ex){
            // Also covers the empty object HttpPost returns on HTTP or I/O failure, which has no
            // result key to read.
            Log.d(TAG, "response error");
            return 5;
        }catch(SocketException ex){
            Log.d(TAG, ex.toString());
            return 6;
        }
    }

    /**
     * JSONObject.quote escapes the text and wraps it in quotes, so dropping the first and last
     * characters leaves just the escaped body. For example, a"b becomes "a\"b" and then a\"b; null
     * is returned unchanged.
     */
    private static String escapeJson(String s) {
        if (s == null) return null;
        String quoted = JSONObject.quote(s);
        return quoted.substring(1, quoted.length() - 1);
    }

    private static class AuthLoginResponse {
        private boolean success;
        private List<String> errors;
        private int id;
        private int uid;
        private String sid;
        
        /**
         * An error reply keeps sid empty and id and uid at 0. A success reply must contain uid,
         * sid and id, or getInt and getString throw and checkPassword returns 5.
         */
        public AuthLoginResponse(JSONObject data) throws JSONException {
            errors = new ArrayList<String>();
            id = 0;
            uid = 0;
            sid = "";
            
            if (data.has("error")) {
                success = false;
                JSONObject error = data.getJSONObject("error");
                errors.add(error.getString("message"));
                Log.d(TAG, "success : " + success);
                Log.d(TAG, "message : " + error.getString("message"));
            }
            else{
                success = true;
                JSONObject result = data.getJSONObject("result");
                uid = result.getInt("uid");
            	sid = result.getString("sid");
            	id = data.getInt("id");
                Log.d(TAG, "success : " + success);
                Log.d(TAG, "uid : " + uid);
                Log.d(TAG, "id : " + id);

            }
        }
        
        public String getSid() { return sid; }
        
        public int getId() { return id; }

        public int getUid() { return uid; }
        
        public boolean getSuccess() { return success; }
        
        public List<String> getErrors() { return errors; }

    }

}
