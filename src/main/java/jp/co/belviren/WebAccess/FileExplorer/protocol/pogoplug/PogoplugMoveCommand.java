/*
 * Renames a file through the cloud service's moveFile call, identifying it by the device, service
 * and file ids taken from a content entry. The caller must call setProtocol, setSrcContent and
 * setNewName before execute. sendCommand then builds a GET URL from those fields plus the
 * protocol's token key and value, and maps the HTTP status or an exception to a CommandResponse.
 * Only the status is checked, and no body is read on success.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class PogoplugMoveCommand extends PogoplugCommand {
    
    private String TAG = "PogoplugMoveCommand";
    
    public PogoplugMoveCommand(){
        
    }

    private PogoplugProtocol mProtocol;
    private String mDeviceId;
    private String mServiceId;
    private String mFileName;
    private String mFileId;
    
    @Override
    public CommandResponse execute() {
        CommandResponse res = sendCommand();
        return res;
    }
    
    private CommandResponse sendCommand() {
        Log.d(TAG, "sendCommand() call.");
        // The new name fills both the filename and name parameters through encodeString, while the
        // ids and token are appended without encoding.
        String url = "https://cloudstor.pogoplug.com/svc/api/json/moveFile" +
                "?filename=" + encodeString(mFileName) +
                "&name=" + encodeString(mFileName) +
                "&deviceid=" + mDeviceId +
                "&serviceid=" + mServiceId +
                "&fileid=" + mFileId +
                "&" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
        
        Log.d(TAG, "URL = " + url);
        CommandResponse res = null;
        
        HttpURLConnection http = null;
        try {
            http = makeHttpConnection(url);
            http.setRequestMethod("GET");
            http.setRequestProperty( "User-Agent", mUserAgent);
            
            res = new CommandResponse(http.getResponseCode());
            if( !res.isHttpOK() ) {
                String message = getResponseMessage(http.getErrorStream());
                // An error body containing "session" in any case turns the result into code 0, and
                // any other failure keeps the HTTP status.
                if( message.toLowerCase().indexOf("session") >= 0 ) {
                    res = new CommandResponse(0);
                    Log.e(TAG, "session error!!!");
                }
            }
            
        } catch (SocketException e) {
            // Socket errors give -2, a FileNotFoundException gives -3 and anything else gives -1.
            e.printStackTrace();
            res = new CommandResponse(-2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = new CommandResponse(-3);
        } catch (Exception e) {
            e.printStackTrace();
            res = new CommandResponse(-1);
        } finally {
            // The connection is released whether the request succeeded or threw.
            if (http != null) {
                http.disconnect();
            }
        }
        
        return res;
    }

    public void setProtocol(PogoplugProtocol protocol) {
        mProtocol = protocol;
    }

    public void setSrcContent(PogoplugContentInfo srcContent) {
        PogoplugContentInfo info = srcContent;
        
        mDeviceId = info.getDeviceId();
        mServiceId = info.getServiceId();
        // The file id comes from the entry's exclusive info, while the device and service ids come
        // from its getters, and the entry itself is not kept.
        mFileId = info.getExclusiveInfo().fileid;
    }
    
    public void setNewName(String newName) {
        Log.d(TAG, "setDstPath() : newName = " + newName);
        mFileName = newName;
    }
}
