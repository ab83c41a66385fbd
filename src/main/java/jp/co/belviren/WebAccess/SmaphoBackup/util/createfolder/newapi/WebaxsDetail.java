/*
 * Queries a NAS over JSON-RPC 2.0 for the web-access settings of one share and reduces the reply
 * to a pair of integers. getWebaxsDetail formats a request from a random id, the share id and the
 * session id that HttpPost returns for the host, then posts it. The nested response class takes
 * the JSON reply and either records an error message or reads the two result fields. An error
 * reply, a parse failure or a socket failure leaves the default pair (0, 0).
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.newapi;

import android.util.Log;
import android.util.Pair;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WebaxsDetail {
    private static String TAG = "WebaxsDetail";

    private static String mGetBufaction = "webaxs.detail";
    private static String mGetPostDataFormat = "{\"jsonrpc\":\"2.0\",\"id\":\"%d\",\"method\":\"webaxs.detail\",\"params\":{\"share_id\":%d,\"sid\":\"%s\"}}";

    public static Pair<Integer, Integer> getWebaxsDetail(String nasip, int shareId) {
        Random rand = new Random();
        // nextInt(100000000) gives 0 to 99999999 inclusive; Locale.US in the format below keeps
        // the %d digits ASCII whatever the device locale is.
        int id = rand.nextInt(100000000);
        // Returned unchanged when the reply carries "error", lacks a required key, or the socket
        // fails, so a caller cannot tell this from a real reply of enable 0 and enable_type 0.
        Pair<Integer, Integer> result = new Pair<>(0, 0);

        try {
            String post = String.format(Locale.US, mGetPostDataFormat, Integer.parseInt(Integer.toString(id)),shareId,HttpPost.getInstance().getSid(nasip));
            JSONObject res_json = HttpPost.getInstance().Execute(nasip, post, mGetBufaction);

            getWebaxsSettingsResponse res = new getWebaxsSettingsResponse(res_json);
            if (res.success) {
                // first is the reply's "enable" (held in data_enable) and second is "enable_type"
                // (held in data).
                result = new Pair<Integer, Integer>(res.data_enable, res.data);
                Log.d(TAG,"success");
            } else {
                Log.d(TAG,"setting fail");
            }
        } catch (JSONException ex) {
            Log.d(TAG, "response error");
        } catch (SocketException ex) {
            Log.d(TAG, ex.toString());
        }
        return result;
    }

    private static class getWebaxsSettingsResponse {
        public boolean success;
        public List<String> errors = new ArrayList<>();
        public int data = 0;
        public int data_enable = 0;
        public int id=0;

        /**
         * A reply with an "error" key is a failure and only its message is kept; otherwise "id"
         * and a "result" object with int "enable" and "enable_type" must all be present, or
         * JSONException escapes to getWebaxsDetail.
         */
        public getWebaxsSettingsResponse(JSONObject json) throws JSONException {
            if(json.has("error")){
                success = false;
                Log.d(TAG, "success : " + success);
                JSONObject jObject = json.getJSONObject("error");
                errors.add(jObject.getString("message"));
                Log.d(TAG, "success : " + success);
                Log.d(TAG, "message : " + jObject.getString("message"));
            }
            else{
                success = true;
                Log.d(TAG, "success : " + success);
                id = json.getInt("id");
                Log.d(TAG, "id : " + id);

                JSONObject jObject = json.getJSONObject("result");
                data_enable = jObject.getInt("enable");
                data = jObject.getInt("enable_type");
            }
        }
    }
}
