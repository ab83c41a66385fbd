/*
 * Applies the web-access permission "all" to the share named webaxs by posting a fixed
 * setWebaxsFolderSettings request through the shared HttpPost instance. setWebAccess takes only
 * the host, since the share name and permission are fixed in the body. It returns true only when
 * the reply parses and reports success, and false for a rejected, non-200, malformed or
 * socket-failed request.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.oldapi;

import android.util.Log;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetWebaxsFolderSettings {
    private static String TAG = "SetWebaxsFolderSettings";

    private static String mBufaction = "setWebaxsFolderSettings";
    /**
     * Sent exactly as written with nothing substituted, so targeting another share or permission
     * means editing this string.
     */
    private static String mPostData_webaxs = "bufaction=setWebaxsFolderSettings&shareName=webaxs&shareDesc=&webaxs_perm=all";

    public static boolean setWebAccess(String nasip){
        boolean resultFlag = false;
        try {
            // Sent over plain HTTP with whatever session cookie HttpPost holds for nasip.
            JSONObject res_json = HttpPost.getInstance().Execute(nasip, mPostData_webaxs, mBufaction);

            setWebaxsFolderSettingsResponse res = new setWebaxsFolderSettingsResponse(res_json);
            if (res.getSuccess()) {
                resultFlag = true;
                Log.d(TAG,"webaxs set success");
            } else {
                Log.d(TAG,"webaxs set fail");
            }
        } catch (JSONException ex) {
            Log.d(TAG, "response error");
        } catch (SocketException ex){
            Log.d(TAG, ex.toString());
        }
        return resultFlag;
    }

    private static class setWebaxsFolderSettingsResponse {
        private boolean success;
        private List<String> errors;
        private List<String> data;
        /**
         * A reply lacking "success", "errors" or "data", including the empty object returned for a
         * non-200 status, throws JSONException, and setWebAccess then returns false.
         */
        public setWebaxsFolderSettingsResponse(JSONObject json) throws JSONException {
            errors = new ArrayList<String>();
            data = new ArrayList<String>();
            success = json.getBoolean("success");
            Log.d(TAG, "success : " + success);
            JSONArray ja = json.getJSONArray("errors");
            for (int i = 0; i < ja.length(); i++) {
                errors.add(ja.getString(i));
                Log.d(TAG,"errors : "+errors.get(i));
            }
            ja = json.getJSONArray("data");
            for (int i = 0; i < ja.length(); i++) {
                data.add(ja.getString(i));
                Log.d(TAG,"data : "+data.get(i));
            }
        }

        public boolean getSuccess(){return success;}
        public List<String> getErrors(){return errors;}
        public List<String> getData(){return data;}
    }
}
