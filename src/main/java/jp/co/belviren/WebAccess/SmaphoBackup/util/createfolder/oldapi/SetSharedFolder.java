/*
 * Creates a shared folder on a device through two dependent requests on the shared HttpPost
 * instance. createFolder first calls getShareAllVolumeList to read the volume names and picks the
 * lexicographically first one. It then posts addShare for the given name on that volume, with
 * fixed protocol, recycle and permission options. The result is true when the add succeeds or the
 * first error code is sh_err6, which the code logs as the folder already existing. Both requests
 * carry whatever session cookie HttpPost holds for that host string, such as the one
 * PasswordConfirm.checkPassword stores.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.oldapi;

import android.util.Log;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSharedFolder {
    private static String TAG = "SetSharedFolder";

    private static String mAddShareBufaction = "addShare";
    /**
     * shareName and volume are inserted as given, with no URL encoding, so the caller must pass a
     * name that is already valid inside a form body.
     */
    private static String mAddSharePostData = "bufaction=addShare&shareName=%s&shareDesc=&volume=%s&win=1&apple=1&recycle=1&attributes=rw&offlineFiles=disable";
    /**
     * Appended after String.format rather than passed through it, since its percent-escapes would
     * otherwise be read as format conversions.
     */
    private static String mAddSherePostDataAdd = "&axsConfig_local_users=%5B%5D&axsConfig_local_groups=%5B%5D&axsConfig_domain_users=%5B%5D&axsConfig_domain_groups=%5B%5D&axsConfig_ext_users=%5B%5D";
    private static String mGetBufaction = "getShareAllVolumeList";
    private static String mGetVolumePostDataFormat = "bufaction=getShareAllVolumeList";
    /**
     * Compared against the first entry of the addShare errors list only.
     */
    private static String alreadyFolderMessage = "sh_err6";

    public static boolean createFolder(String nasip,String shareName){
        List<String> volNames = getShareAllVolumeList(nasip);
        // An empty list also covers every failure of the volume request, because
        // getShareAllVolumeList returns an empty list then.
        if(volNames.size()==0){
            Log.d(TAG,"volNames.size() == 0");
            return false;
        }

        // Natural String order makes the choice independent of reply order: ["vol2","vol1"] yields
        // "vol1", and "vol10" would sort before "vol2".
        Collections.sort(volNames);
        String vol = volNames.get(0);

        boolean resultFlag = false;
        String post = String.format(mAddSharePostData,shareName,vol)+mAddSherePostDataAdd;

        try {
            JSONObject res_json = HttpPost.getInstance().Execute(nasip, post, mAddShareBufaction);

            addShareResponse res = new addShareResponse(res_json);

            // Only the first error is checked; sh_err6 appearing later in the list still counts as
            // failure.
            if (res.getSuccess()||(res.getErrors().size()>0 && res.getErrors().get(0).equals(alreadyFolderMessage))) {
                Log.d(TAG,"success or already webaxs folder");
                resultFlag = true;
            } else {
                Log.d(TAG,"setting fail");
            }
        } catch (JSONException ex) {
            Log.d(TAG, "response error");
        } catch (SocketException ex){
            Log.d(TAG, ex.toString());
        }

        return resultFlag;
    }

    /**
     * Returns the volume names on success, or else an empty list, whether the reply said success
     * false, lacked keys or the socket failed.
     */
    private static List<String> getShareAllVolumeList(String nasip){
        List<String> result = new ArrayList<String>();
        try {
            JSONObject res_json = HttpPost.getInstance().Execute(nasip, mGetVolumePostDataFormat, mGetBufaction);

            getShareAllVolumeListResponse res = new getShareAllVolumeListResponse(res_json);
            if (res.getSuccess()) {
                result = res.getVolNames();
                Log.d(TAG,"success");
            } else {
                Log.d(TAG,"setting fail");
            }
        } catch (JSONException ex) {
            Log.d(TAG, "response error");
        } catch (SocketException ex){
            Log.d(TAG, ex.toString());
        }
        return result;
    }

    private static class addShareResponse {
        private boolean success;
        private List<String> errors;
        private List<String> data;
        /**
         * Needs "success" plus "errors" and "data" arrays of strings; otherwise JSONException
         * reaches createFolder, which returns false.
         */
        public addShareResponse(JSONObject json) throws JSONException {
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

    private static class getShareAllVolumeListResponse {
        private boolean success;
        private List<String> errors;
        private List<String> volNames;

        /**
         * Each data entry must be an object with a string "volName"; a missing key throws, and
         * getShareAllVolumeList turns that into an empty list.
         */
        public getShareAllVolumeListResponse(JSONObject json) throws JSONException {
            errors = new ArrayList<String>();
            volNames = new ArrayList<String>();
            success = json.getBoolean("success");
            Log.d(TAG, "success : " + success);
            JSONArray ja = json.getJSONArray("errors");
            for (int i = 0; i < ja.length(); i++) {
                errors.add(ja.getString(i));
                Log.d(TAG,"errors : "+errors.get(i));
            }
            ja = json.getJSONArray("data");
            for (int i = 0; i < ja.length(); i++) {
                volNames.add(ja.getJSONObject(i).getString("volName"));
                Log.d(TAG,"data : "+volNames.get(i));
            }
        }

        public boolean getSuccess(){return success;}
        public List<String> getErrors(){return errors;}
        public List<String> getVolNames(){return volNames;}
    }
}
