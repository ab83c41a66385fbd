/*
 * Asks the NAS JSON-RPC endpoint for its job list through the shared HttpPost instance and reduces
 * it to one progress percentage. The request carries the session id stored for the host at login.
 * getApplyProgress sends the request with a random id and parses the reply with the nested
 * response class. It returns the parsed percentage only when the reply id matches. A mismatch or
 * any exception reports 100, so a polling caller treats failure as finished.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.newapi;

import android.util.Log;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJobList {
    private static String TAG = "GetJobList";
    /**
     * Passed to HttpPost as the action argument, where it is only logged and used to choose the
     * read mode, so it does not change the request body.
     */
    private static String mMethod = "get_dirty_flags";
    private static String mPostDataFormat = "{\"jsonrpc\":\"2.0\",\"method\":\"job.list_jobs\",\"params\":{\"sid\":\"%s\"},\"id\":\"%d\"}";
    
    public static int getApplyProgress(String hostname) {
        Random rnd = new Random();
        int id = rnd.nextInt(100000000);
    	try{
            String strId = Integer.toString(id);
            String post_data = String.format(Locale.US, mPostDataFormat, HttpPost.getInstance().getSid(hostname), Integer.parseInt(strId));
            JSONObject recv = HttpPost.getInstance().Execute(hostname, post_data, mMethod);
            GetApiVersionResponse response = new GetApiVersionResponse(recv);
            
            int recv_id = response.getId();
            // An error reply leaves id at 0 in the response object, so it normally fails this
            // check and the method reports 100.
            if(recv_id == id) {
            	Log.d(TAG, "getApplyProgress res : " + response.apply_percent);
            	return response.apply_percent;
            }else{
                Log.d(TAG,"");
                return 100;
            }

        } catch (Exception e) {
            // Also reached when HttpPost returns its empty object after an HTTP or I/O failure: it
            // has no result key, so parsing throws.
            Log.d(TAG, "get job list fail");
            return 100;
        }
    }

    private static class GetApiVersionResponse {
    	public int apply_percent;
        private int id;
        
        public GetApiVersionResponse(JSONObject data) throws JSONException {
            id = 0;
            
            if (data.has("error")) {
                Log.d(TAG, "GetApiVersionResponse error");
            }
            else{
                JSONObject result = data.getJSONObject("result");
            	JSONArray jsonarray = result.getJSONArray("jobs");
                int len = jsonarray.length();
                
            	// Starts at 100 and keeps the lowest percent among jobs named apply_settings. For
            	// example, percents 40 and 75 give 40, and a list with no such job gives 100.
            	apply_percent = 100;
                for(int i = 0;i < len; i++){
                	JSONObject job = jsonarray.getJSONObject(i);
                	if(job.getString("jobname").equals("apply_settings")){
                		int percent = job.getInt("percent");
                		if(percent < apply_percent){
                			apply_percent = percent;
                		}
                	}
                }
            	id = data.getInt("id");
                Log.d(TAG, "id : " + id);
            }
        }
        
        public int getId() { return id; }

    }

}
