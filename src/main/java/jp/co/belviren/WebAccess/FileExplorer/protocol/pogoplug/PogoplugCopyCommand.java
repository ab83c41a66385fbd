/*
 * Asks the cloud storage API to copy a file or folder to a destination and returns the server's
 * progress id for the copy. setProtocol and setSrcContent must be called before execute.
 * setDstContent supplies the destination; without it the request leaves out dstfileid. For a
 * folder source, execute first checks the destination and answers 403 without calling copyFile in
 * two cases: the destination is the source itself, or the destination turns up in a search run
 * over the source.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PogoplugCopyCommand extends PogoplugCommand{

    private PogoplugProtocol mProtocol;
    private String TAG = "PogoplugCopyCommand";
    private String mSrcFileId;
    /**
     * Stays null unless setDstContent is called; sendCommand then leaves out the dstfileid
     * parameter.
     */
    private String mDstFileId = null;
    private String mDstDeviceId;
    private String mSrcDeviceId;
    private String mSrcServiceId;
    private String mDstServiceId;
    private String mDstName;
    private ContentInfo mSrcContentInfo;

    public void setProtocol(PogoplugProtocol protocol)
    {
        mProtocol = protocol;
    }

    public void setSrcContent(PogoplugContentInfo src){

        mSrcDeviceId = src.getDeviceId();
        mSrcServiceId = src.getServiceId();
        mSrcFileId = src.getExclusiveInfo().fileid;
        mSrcContentInfo = src;

    }


    public void setDstContent(PogoplugContentInfo dstContent){

        mDstDeviceId = dstContent.getDeviceId();
        mDstServiceId = dstContent.getServiceId();
        mDstFileId = dstContent.getExclusiveInfo().fileid;
        mDstName = dstContent.getName();
    }

    /**
     * コマンド実行のレスポンスのコンテントからprogressIdを抜き出す
     * @param json
     * @return progressId
     */
    private String getProgresId(String json){
        Log.d(TAG, "get progressId.");
        JSONObject jsonObject = null;
        String progressId = null;
        try {
            jsonObject = new JSONObject(json);
            // A missing progressid key also throws JSONException, so null comes back both for
            // unparsable text and for a reply without the key.
            progressId = jsonObject.get("progressid").toString();
            Log.d(TAG, "progressId = " + progressId);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException occurs.", e);
        }
        return progressId;
    }

    @Override
    public CommandResponse execute(){
        CommandResponse resConfirm;
        // Only folder sources are checked; a plain file goes straight to sendCommand.
        if(mSrcContentInfo.isDirectory()){

            // A null destination id makes equals false, so the search below still runs.
            if(mSrcFileId.equals(mDstFileId)){
                Log.d(TAG, "wrong operation : dstFile is srcFile");
                return new CommandResponse(HttpURLConnection.HTTP_FORBIDDEN);
            }else{

                // Searches over the source using the destination's name; a hit with the
                // destination's file id means the destination lies among the source's results, so
                // the copy is refused.
                PogoplugSearchCommand command = new PogoplugSearchCommand();
                command.setParameter(mProtocol, mSrcContentInfo, mDstName, PogoplugProtocol.SearchType.QUERY);
                resConfirm = command.execute();

                // If the search itself fails, nothing is checked and the copy request is still
                // sent.
                if(resConfirm.isHttpOK()){
                    ArrayList<ContentInfo> contents = resConfirm.getExtraAsContentListInfo().contentList;
                    for(ContentInfo info : contents){
                        if(mDstFileId != null && mDstFileId.equals(((PogoplugContentInfo)info).getFileId())){
                            Log.d(TAG, "wrong operation : dstFile have srcFile");
                            return new CommandResponse(HttpURLConnection.HTTP_FORBIDDEN);
                        }
                    }
                }
            }
        }
        // 上記以外はコピーを行う。
        return sendCommand();
    }


    private CommandResponse sendCommand(){

        // Ids go into the query unencoded; the token is masked before the URL is logged below.
        String url = STRUCTURED_API_URL + "copyFile?" + 
                mProtocol.getTokenKey() + "=" + mProtocol.getToken()
                + "&deviceid=" + mSrcDeviceId
                + "&serviceid=" + mSrcServiceId
                + "&fileid=" + mSrcFileId
                + "&dstdeviceid=" + mDstDeviceId
                + "&dstserviceid=" + mDstServiceId;

        if(mDstFileId != null){
            url += "&dstfileid=" + mDstFileId;
        }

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

            // On success the extra holds the progress id string, or null when it could not be
            // parsed.
            if(response.isHttpOK()){
                msg = getResponseMessage(http.getInputStream());
                response.mExtra = getProgresId(msg);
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
