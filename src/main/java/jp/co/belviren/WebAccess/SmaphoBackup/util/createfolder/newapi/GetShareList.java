/*
 * Fetches the NAS share list over the JSON-RPC endpoint via HttpPost, using the stored session id.
 * The reply is parsed into share name/id pairs and device id/name pairs. getList sends the request
 * with a random id and returns the parsed response only when the reply id matches and no error was
 * reported. Otherwise, or on any exception, it returns null, so callers never see the errors list.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.newapi;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareList extends Thread {
    private static String TAG = "GetShareList";
    private static String mMethod = "share.get_list";
    private static String mPostDataFormat = "{\"jsonrpc\":\"2.0\",\"method\":\"share.get_list\",\"params\":{\"sid\":\"%s\"},\"id\":\"%d\"}";
    
    public static GetShareListResponse getList(String hostname) {
        Random rnd = new Random();
        int id = rnd.nextInt(100000000);
    	try{
            String strId = Integer.toString(id);
            String post_data = String.format(Locale.US, mPostDataFormat, HttpPost.getInstance().getSid(hostname), Integer.parseInt(strId));
            JSONObject recv = HttpPost.getInstance().Execute(hostname, post_data, mMethod);
            GetShareListResponse response = new GetShareListResponse(recv);
            
            // An error reply keeps id at 0 and success false, so it is rejected here and the
            // caller gets null.
            if((response.id == id) && response.success) {
            	return response;
            }else{
                return null;
            }

        } catch (Exception e) {
            // Also catches the parse failure caused by the empty object HttpPost returns on HTTP
            // or I/O failure, which has no result key.
            Log.d(TAG, e.toString());
            return null;
        }
    }

    public static class GetShareListResponse {
        public boolean success;
        public List<String> errors;
        public List<Pair<String,Integer>> shareList;
        public List<Pair<String, String>> deviceNameList;
        public int id;

        /**
         * The lists are created before parsing, so they are never null and stay empty on an error
         * reply. Every share adds one shareList entry, but only shares with a device_id add to
         * deviceNameList, so the two lists can differ in length and are not index-aligned.
         */
        public GetShareListResponse(JSONObject data) throws JSONException {
            errors = new ArrayList<String>();
            shareList = new ArrayList<Pair<String,Integer>>();
            deviceNameList = new ArrayList<Pair<String,String>>();
            id = 0;
            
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
            	JSONArray jsonarray = result.getJSONArray("shares");
                int len = jsonarray.length();
                
                for(int i = 0;i < len; i++){
                	JSONObject share = jsonarray.getJSONObject(i);
                	shareList.add(new Pair<String, Integer>(share.getString("name"), share.getInt("share_id")));
    				// When device_id exists, device_name must exist too, or getString throws and
    				// the whole response fails to parse.
    				if(share.has("device_id"))
    					deviceNameList.add(new Pair<String, String>(share.getString("device_id"), share.getString("device_name")));
                    Log.d(TAG, "share : " + share.getString("name"));
                    Log.d(TAG, "device_name : " + share.optString("device_name"));
                }
                
            	id = data.getInt("id");
                Log.d(TAG, "id : " + id);
            }
        }
    }

}
