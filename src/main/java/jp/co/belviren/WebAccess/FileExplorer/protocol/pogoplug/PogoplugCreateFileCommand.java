/*
 * Creates a new entry inside a remote folder through the createFile call and returns the created
 * entry parsed as PogoplugContentInfo. setProtocol, setParentDirectory, setFileName and
 * setFileTyep fill the request, and execute sends it once as a GET.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

public class PogoplugCreateFileCommand extends PogoplugCommand{

    private static String TAG = "PogoplugMkdirCommand";

    private PogoplugProtocol mProtocol;
    /**
     * Ids and name default to empty strings, so an unset one is sent as an empty parameter rather
     * than the text null.
     */
    private String mFileName = "";
    private String mServiceId = "";
    private String mDeviceId = "";
    private String mParentId = "";
    /**
     * Sent as the numeric type parameter; stays 0 when setFileTyep is not called.
     */
    private int mFileType;


    public PogoplugCreateFileCommand(){

    }

    public void setProtocol(PogoplugProtocol protocol)
    {
        mProtocol = protocol;
    }

    /**
     * ファイルを作成する所属フォルダをここに指定します。
     * @param directory 作成する場所のフォルダ
     */
    public void setParentDirectory(PogoplugContentInfo directory){
        // The new entry's parent is the folder's own file id, on the same device and service as
        // the folder.
        mServiceId = directory.getServiceId();
        mDeviceId = directory.getDeviceId();
        mParentId = directory.getFileId();
    }

    public void setFileName(String fileName)
    {
        mFileName = fileName;
    }

    public void setFileTyep(int fileType)
    {
        mFileType = fileType;
    }

    @Override
    public CommandResponse execute(){
        return sendCommand();
    }

    private CommandResponse sendCommand(){

        String url = STRUCTURED_API_URL + "createFile";
        url += "?" + mProtocol.getTokenKey() + "=" + mProtocol.getToken();
        url += "&deviceid=" + mDeviceId;
        url += "&serviceid=" + mServiceId;
        url += "&parentid=" + mParentId;
        // Only the name is encoded, since it may contain spaces or characters reserved in URLs;
        // the ids are inserted as given.
        url += "&filename=" + encodeString(mFileName);
        url += "&type=" + mFileType;

        Log.v(TAG, "sendCommand: url" + maskToken(url, mProtocol.getToken()));

        HttpURLConnection http = null;
        CommandResponse response = null;

        // Failures map to fixed codes: SocketException gives -2, FileNotFoundException -3, any
        // other exception -1.
        try {
            http = makeHttpConnection(url);
            http.setRequestMethod("GET");

            http.setRequestProperty("User-Agent", mUserAgent);
            String msg = "";
            response = new CommandResponse(http.getResponseCode());
            Log.d(TAG, "res : " + response.mResponseCode + " : " + response.mResponseMessage);

            if(response.isHttpOK()){

                msg = getResponseMessage(http.getInputStream());
                // The command's service and device ids are passed in so the parsed entry carries
                // the same ones as its parent folder.
                response.mExtra = PogoplugContentInfo.parseContent(msg, mServiceId, mDeviceId);
            }else{

                msg = getResponseMessage(http.getErrorStream());
                // An error body mentioning session in any letter case replaces the HTTP status
                // with code 0.
                if(msg.toLowerCase().indexOf("session") >= 0){
                    response = new CommandResponse(0);
                    Log.e(TAG, "session error!!!");
                }
            }
        }catch(SocketException e){
            e.printStackTrace();
            response = new CommandResponse(-2);
        }catch(FileNotFoundException e){
            e.printStackTrace();
            response = new CommandResponse(-3);
        }catch(Exception e){
            e.printStackTrace();
            response = new CommandResponse(-1);
        }

        return response;
    }


}
