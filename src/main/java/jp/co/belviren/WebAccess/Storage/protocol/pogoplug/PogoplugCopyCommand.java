/*
 * Copies a file or directory to another location on the storage service through the structured
 * API's copyFile call. Callers set the protocol and the source and destination contents, then call
 * execute. For a directory, execute first refuses a copy into itself. It then searches under the
 * source by the destination name and refuses with 403 if any hit has the destination's file id;
 * otherwise it sends the GET request. On success, the response's extra holds the progress id
 * parsed from the JSON reply.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PogoplugCopyCommand extends PogoplugCommand {
	private String TAG = "PogoplugCopyCommand";
	private String mDstName;
	private PogoplugProtocol mProtocol;
	private ContentInfo mSrcContentInfo;

	private String mSrcDeviceId;
	private String mDstDeviceId;
	private String mDstServiceId;
	private String mSrcServiceId;
	private String mSrcFileId;
	/**
	 * Stays null unless setDstContent supplies an id. While null, the request omits dstfileid, and
	 * neither directory check can match it.
	 */
	private String mDstFileId = null;

	public PogoplugCopyCommand() {
    }

    public void setProtocol(PogoplugProtocol p) {
        mProtocol = p;
    }

    public void setSrcContent(PogoplugContentInfo src) {
    	mSrcDeviceId = src.getDeviceId();
    	mSrcServiceId= src.getServiceId();
    	mSrcFileId   = src.getExclusiveInfo().fileid;
    	mSrcContentInfo = src;
    }

    public void setDstContent(PogoplugContentInfo dstContent) {
    	mDstDeviceId = dstContent.getDeviceId();
    	mDstServiceId= dstContent.getServiceId();
    	mDstFileId   = dstContent.getExclusiveInfo().fileid;
    	mDstName     = dstContent.getName();
    }

    /**
     * Returns the progressid member as a string. It returns null when the reply is not JSON or has
     * no such member, since org.json raises JSONException for both.
     */
    private String getProgresId(String json) {
        Log.d(TAG, "get progressId.");
        String progressId = null;
        try {
            JSONObject jsonObject  = new JSONObject(json);
            progressId = jsonObject.get("progressid").toString();
            Log.d(TAG, "progressId = "+progressId);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException occurs.", e);
        }
        return progressId;
    }

    // POGOPLUG版のコピーは下記の動作を取る
    // ディレクトリの場合
    // 　→検索コマンドを実行し再ディレクトリがコピー先のファイルでないこと
    // を確認し実行する
	@Override
    public CommandResponse execute(Protocol.CookieInfo cookies) {
		CommandResponse res;
		// Only directories are checked. A plain file goes straight to sendCommand.
		if(mSrcContentInfo.isDirectory()){
			// ディレクトリの場合
			if( mSrcFileId.equals(mDstFileId) ){
				// 再ディレクトリがコピー先のファイルの場合
				Log.d(TAG, "wrong operation : dstFile is srcFile");
				// Returned locally without any request, using the HTTP Forbidden code.
				return new CommandResponse(403);
			}

			// 確認
			PogoplugSearchCommand resSearch = new PogoplugSearchCommand();
			// Searches the source for entries matching the destination's name. The results are
			// then compared by file id with the destination. If the search itself fails, nothing
			// is refused and the copy proceeds.
			resSearch.setParameter(mProtocol, mSrcContentInfo, mDstName, PogoplugProtocol.SearchType.QUERY);
			CommandResponse resConfirm = resSearch.execute(null);

			if(resConfirm.isHttpOK()) {
				ArrayList<ContentInfo> contents = resConfirm.getExtraAsContentListInfo().contentList;
				for(ContentInfo content : contents){
					// Each hit is cast to the service-specific content type, so a result of
					// another type would throw ClassCastException.
					if( mDstFileId != null && mDstFileId.equals(((PogoplugContentInfo)content).getFileId()) ){
						// コピー先のファイルにディレクトリが含まれている場合
						Log.d(TAG, "wrong operation : dstFile have srcFile");
						return new CommandResponse(403);
        			}
        		}
			}
		}
		res = sendCommand();

		return res;
    }

    private CommandResponse sendCommand() {
    	CommandResponse res;

        String url = STRUCTURED_API_URL + "copyFile";
        // The token is sent under the protocol's own key name. The URL is logged only after
        // maskToken hides the token.
        url += "?" + mProtocol.getTokenKey() +"="+ mProtocol.getToken();
        url += "&deviceid="    + mSrcDeviceId;
        url += "&serviceid="   + mSrcServiceId;
        url += "&fileid="      + mSrcFileId;
        url += "&dstdeviceid=" + mDstDeviceId;
        url += "&dstserviceid="+ mDstServiceId;
        if (mDstFileId != null) {
        	url += "&dstfileid=" + mDstFileId;
        }
        Log.v(TAG, "sendCommand: url" + maskToken(url, mProtocol.getToken()));

        try{
            HttpURLConnection http = this.makeHttpConnection(url);
            http.setRequestMethod("GET");
            http.setRequestProperty("User-Agent", mUserAgent);
            // getResponseCode sends the request. On OK, the body is read for the progress id.
            // Otherwise the error body is searched case-insensitively for "session", and a match
            // replaces the result with code 0.
            res = new CommandResponse(http.getResponseCode());
            if (res.isHttpOK()) {
                String extra = getResponseMessage(http.getInputStream());
                res.mExtra = getProgresId(extra);
            }else{
            	// エラーの判断
                String extra = getResponseMessage(http.getErrorStream());
                if(extra.toLowerCase().indexOf("session") >= 0){
                	// セッションのエラー
                	res = new CommandResponse(0);
                    Log.e(TAG, "session error!!!");
                }
            }
        }catch(SocketException e){
        	e.printStackTrace();
        	res =  new CommandResponse(-2);
        }catch(FileNotFoundException e){
            e.printStackTrace();
            // ネットワーク接続障害エラー
            res =  new CommandResponse(-3);
        }catch (Exception e) {
            e.printStackTrace();
            res =  new CommandResponse(-1);
        }

        return res;
    }

}
