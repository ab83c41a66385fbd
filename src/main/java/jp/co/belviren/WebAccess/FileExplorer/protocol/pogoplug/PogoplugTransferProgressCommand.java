/*
 * Polls the Pogoplug transferProgress call until the copy reported under a progress id finishes.
 * setParameters must run first to set the source file id, the destination device and service, and
 * the URL-encoded progress id. execute then sends the same GET repeatedly and reads each body with
 * isFinish. The loop ends when the copy is done, on any non-OK status, or on an exception, which
 * map to 0 for a session error or to -2, -3 or -1.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URLEncoder;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PogoplugTransferProgressCommand extends PogoplugCommand {

	private String TAG = "PogoplugTransfarProgressCommand";

	private String mSrcFileId, mDstDeviceId, mDstServiceId, mProgressId;
	private PogoplugProtocol mProtocol;

	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	public void setParameters(PogoplugContentInfo srcContent,
			PogoplugContentInfo dstContent, String id) {
		// The source file id comes from the exclusive info rather than getFileId, while the
		// destination side uses the plain device and service ids.
		mSrcFileId = srcContent.getExclusiveInfo().fileid;
		mDstDeviceId = dstContent.getDeviceId();
		mDstServiceId = dstContent.getServiceId();

		try {
			// Only the progress id is encoded; if UTF-8 were unsupported, the raw id would be used
			// instead.
			mProgressId = URLEncoder.encode(id, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mProgressId = id;
		}
	}

	@Override
	public CommandResponse execute() {

		CommandResponse res = sendCommand();
		return res;
	}

	// ログ出力用にURL中のトークンを伏せる
	private String maskToken(String url) {
		String token = mProtocol.getToken();
		if (token == null || token.length() == 0) {
			return url;
		}
		return url.replace(token, "****");
	}

	private CommandResponse sendCommand() {
		CommandResponse response;

		String url = "https://cloudstor.pogoplug.com/svc/api/json/"
				+ "transferProgress?"
				+ mProtocol.getTokenKey()
				+ "="
				+ mProtocol.getToken()
				+ "&deviceid="
				+ mDstDeviceId
				+ "&serviceid="
				+ mDstServiceId
				+ "&progressid="
				+ mProgressId
				+ "&fileid="
				+ mSrcFileId;

		Log.v(TAG, "sendCommand: url = " + maskToken(url));

		try {
			// 転送完了まで進捗を問い合わせ続ける
			while (true) {
				// コネクション接続
				HttpURLConnection http = makeHttpConnection(url);

				// GET /someresource HTTP/1.1でリクエスト送信
				http.setRequestMethod("GET");
				http.setRequestProperty("User-Agent", mUserAgent);

				// レスポンスデータ受信準備
				response = new CommandResponse(http.getResponseCode());
				if (response.isHttpOK()) {
					// 処理OK
					String message = getResponseMessage(http.getInputStream());
					// A finished copy leaves the loop with this OK response; an unfinished one or
					// an unreadable body sends the request again at once.
					if (isFinish(message))
						break;
				} else {
					// エラーレスポンスデータ受信
					String message = getResponseMessage(http.getErrorStream());
					if (message.toLowerCase().indexOf("session") >= 0) {
						response = new CommandResponse(0);
						Log.e(TAG, "session error!!!");
					}
					// Any non-OK status stops polling, so a failed request is never retried.
					break;
				}
			}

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

	private boolean isFinish(String json) {
		boolean finish = false;
		try {
			JSONObject rootObject = new JSONObject(json);
			// done is compared as text, so both 1 and "1" in the JSON count as finished.
			String done = rootObject.get("done").toString();
			if (done.equals("1")) {
				Log.d(TAG, "copy is finished.");
				finish = true;
			} else {
				// copiedsize and totalsize are only logged; if either is missing, the
				// JSONException makes this return false and polling continues.
				String copied = rootObject.get("copiedsize").toString();
				String total = rootObject.get("totalsize").toString();
				Log.d(TAG, "copied size = " + copied + " / " + total);
				finish = false;
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException occurs.", e);
			finish = false;
		}
		return finish;
	}
}
