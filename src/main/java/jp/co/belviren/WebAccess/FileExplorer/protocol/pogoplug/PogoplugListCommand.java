/*
 * Lists a folder's children, or merges the listings of a category that spans several
 * device/service pairs. setDirectory() fixes one device id, service id and parent id.
 * setCategory() switches execute() into a loop that overwrites mDeviceId and mServiceId for each
 * pair and then calls sendCommand(), which reads those fields to build its URL. The parser used
 * depends on whether the protocol reports a shared account. Timeouts give -10, other socket errors
 * -2, FileNotFoundException -3 and any other failure -1.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;
import android.util.Pair;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

/**
 * フォルダ内を検索し、データを取得します。<br>
 * 次のデータをサーバーに渡します。<br>
 * token        認証用のトークン<br>
 * deviceId     デバイスID<br>
 * serviceId    サービスID<br>
 * parentId     現在いるディレクトリ（ファイル）のID<br>
 * maxcount:    最大何個取得するか<br>
 * pageoffset:  maxcountをリミットにして、何ページ目にあたるかを指定<br>
 */
public class PogoplugListCommand extends PogoplugCommand {
	private final String TAG = "PogoplugListCommand";

	private PogoplugProtocol mProtocol;
	private String mFileId      = "";
	private String mServiceId 	 = "";
	private String mDeviceId	  = "";
	/**
	 * The same page offset is sent with every request, including each pair in a category listing.
	 */
	private int mPage			 = 0;
	
	// カテゴリならtrue
	private boolean isCategory = false;
	/**
	 * In execute(), each pair's first element is used as the device id and its second as the
	 * service id.
	 */
	private ArrayList<Pair<String, String>> mServiceIdDeviceId = new ArrayList<Pair<String, String>>();
	
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	
	public void setDirectory( ContentInfo directory ) {	
		PogoplugContentInfo dir = (PogoplugContentInfo)directory;
		mFileId = dir.getFileId();
		mServiceId = dir.getServiceId();
		mDeviceId = dir.getDeviceId();	
	}
	
	/**
	 * The flag stays true for the life of this instance. mDeviceId and mServiceId are left for
	 * execute() to fill in per pair.
	 */
	public void setCategory( ContentInfo directory ) {	
		PogoplugContentInfo category = (PogoplugContentInfo)directory;
		isCategory = true;
		mFileId = category.getFileId();
		mServiceIdDeviceId = category.getExclusiveInfo().deviceServiceId;
	}
	
	public void setPageOffset( int page ) {
		mPage = page;
	}

	/**
	 * リクエストURLを生成。
	 * 
	 * @return リクエストURL。
	 */
	private String createRequestURL()
	{	
		String url = "https://cloudstor.pogoplug.com" + "/svc/api/json/listFiles";
		url += "?"+mProtocol.getTokenKey()+ "=" + mProtocol.getToken();
		url += "&deviceid=" + mDeviceId;
		url += "&serviceid=" + mServiceId;
		url += "&parentid=" + mFileId;
		// Integer.MAX_VALUE is sent as 2147483647, which asks for the whole folder in a single
		// page.
		url += "&maxcount=" + Integer.MAX_VALUE;
		url += "&pageoffset=" + mPage;	
		return url;
	}

	/**
	 * コマンドの実行
	 */
	@Override
	public CommandResponse execute() {
		// カテゴリの場合は下記の処理となる。
		if(isCategory) {
			ArrayList<ContentInfo> contentList = new ArrayList<ContentInfo>(); 
			int count = 0;
			int maxcount = Integer.MAX_VALUE;
			boolean bIsListCommandError = true;
			boolean bIsListCommand = false;
			// Every pair uses the same parent id and page. A failed pair is skipped without
			// notice, and successful lists are appended in pair order. After the loop, the fields
			// hold the last pair's ids.
			for(Pair<String, String> pair : mServiceIdDeviceId) {
				mDeviceId = pair.first;
				mServiceId = pair.second;
				// 各サービスごとにlistcommandを実行
				CommandResponse res = sendCommand();
				bIsListCommand = true;
				if(res.isHttpOK()){
					// 一個でも成功ならcontentListへそれぞれの情報をaddしていく
					contentList.addAll(res.getExtraAsContentListInfo().contentList);
					count += res.getExtraAsContentListInfo().totalcount;
					bIsListCommandError = false;
				}
			}
			// Fires only when at least one request ran and none succeeded. An empty pair list
			// skips this check and returns 200 with an empty list.
			if(bIsListCommand && bIsListCommandError) { // listcommandを一個は実行し、全部コマンドで失敗の場合はエラー
				Log.e(TAG, "execute: list command all failed.");
				return new CommandResponse(-1);
			}
			int remain = 0;
			// maxcount is Integer.MAX_VALUE, so integer division gives 0 for any total below
			// 2147483647. For example, 37 / 2147483647 = 0.
			if( maxcount >= 1 )
				remain = (int)(count/maxcount);
			// The status is fixed at 200 even when some pairs failed, as long as at least one
			// succeeded.
			CommandResponse response = new CommandResponse(200);
			response.mExtra = new ContentListInfo(contentList, mPage, remain, count);
			return response;
		} else {
			CommandResponse res = sendCommand();
			return res;
		}
	}

	/**
	 * リスト表示コマンドの実行。
	 * 
	 * @return コマンド結果。
	 */
	private CommandResponse sendCommand() {
		String url = createRequestURL();
		Log.v(TAG, "sendCommand() call.");
		CommandResponse response;
		try {
			HttpURLConnection http = makeHttpConnection(url);
			
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", mUserAgent);		
			response = new CommandResponse(http.getResponseCode());
			
			if (response.isHttpOK()) {
				String message = getResponseMessage(http.getInputStream());
				// pagoplug share useの場合
				if(mProtocol.isSharedPogoplug())
					response.mExtra = PogoplugContentInfo.parseShareContentInfo(message, mServiceId, mDeviceId);
				else
					response.mExtra = PogoplugContentInfo.parseContentList(message, mServiceId, mDeviceId);
			} else {
				String message = getResponseMessage(http.getErrorStream());
				if( message.toLowerCase().indexOf("session") >= 0 ) {
					response = new CommandResponse(0);
					Log.e(TAG, "session error!!!");
				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response = new CommandResponse(-10);
		} catch (SocketException e) {
			e.printStackTrace();
			response = new CommandResponse(-2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			response = new CommandResponse(-3);
		} catch (Exception e) {
			e.printStackTrace();
			response = new CommandResponse(-1);
		}
		return response;
	}
}
