/*
 * Uploads one local file to a NAS as a multipart POST to rpc + "/upload" + the destination's
 * parent directory, then turns the JSON reply into a status code and a result value. Callers set
 * the source and destination, and optionally a progress listener, before calling execute or
 * executeWithRetry. Both run sendCommand and, on failure, ask the storage for a redirect and
 * resend once if the NAS URL is unchanged. While the body streams, onProgress checks that the
 * source file still exists and turns bytes sent into a percentage using mSize, which sendCommand
 * stores before sending.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.NasUploadEntity;
import jp.co.belviren.WebAccess.Storage.protocol.ProgressListener;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/*********************************************
 * upload
 ********************************************/
public class NasProtocolUpload extends NasCommand implements ProgressListener {

	private static final String TAG = "stNasProtocolUpload";	
	// アップロード保留するファイル名
    public static final String UPLOAD_TEMP_FILENAME = "WebAxsUploadTemp_f9EgR-be2A1_-4bfEBe5Pz";
    
	/* タイムアウト(5分) */
	public static final int UPLOAD_SO_TIMEOUT = 300000;
    
	/**
	 * Rebuilt on every sendCommand call.
	 */
	private HttpPost      mPost;
	private String        mSrcFile  = "";
	private String        mDstPath  = "";
	/**
	 * Content length of the multipart body, set in sendCommand before the request and used by
	 * onProgress as the 100% mark; a value of zero or less turns off percentage reporting.
	 */
	private long          mSize;


	/**
	 * Returns a new object on every call, not a shared one.
	 */
	public static synchronized NasProtocolUpload getInstance() {
		return new NasProtocolUpload();
	}
	@Deprecated
	public NasProtocolUpload() {
		mProc   = "/upload";
		mMethod = HTTP_POST;
	}

	public void setSrcFile(String path) {
		mSrcFile = path;
	}

	/**
	 * Keeps only the parent directory of the encoded path, which sendCommand appends to the URL;
	 * the file's own name is not sent. A path with no parent leaves mDstPath null, and then
	 * nothing is appended.
	 */
	public void setDst(String path) {
		path = FileUtil.encodePath(path);
		String dst = new File(path).getParent();
		mDstPath = dst;
	}

	private jp.co.belviren.WebAccess.FileExplorer.ProgressListener mListener = null;
	public void setProgressListener(jp.co.belviren.WebAccess.FileExplorer.ProgressListener listener) {
		mListener = listener;
	}

	/**
	 * A negative code from sendCommand (-3 for I/O failure, -6 for a cancel) triggers
	 * getRedirectURL. Only when that returns 200 and getNasUrl is unchanged is the upload sent
	 * again, once. Otherwise the redirect code replaces the original code in the returned
	 * response.
	 */
	@Override
	public CommandResponse execute(Protocol.CookieInfo cookieInfo) {
		
			NasCommand.Response response = sendCommand(cookieInfo);
			String baseUrl = cookieInfo.storage.getNasUrl();

			if ( response.mCode < 0 ) {
				// リダイレクト確認
				response.mCode = cookieInfo.storage.getRedirectURL();
					if ( response.mCode == 200 ) {
						// 接続先URLが変わっていないか
						String baseNewUrl = cookieInfo.storage.getNasUrl();
						if (baseUrl.equals(baseNewUrl)) {
							// 再送
							response = sendCommand(cookieInfo);
						}
					}
		    }
		return getResponseWithUrl(response);
	}
	/**
	 * Applies the same redirect rule as execute, but to the final result of a whole retry chain,
	 * and the resend starts a fresh chain from count 0.
	 */
	@Override
	public CommandResponse executeWithRetry(Protocol.CookieInfo cookieInfo, int retryNum) {

		String baseUrl = cookieInfo.storage.getNasUrl();

		CommandResponse response = sendCommandWithRetry(cookieInfo, retryNum, 0);

		if ( response.isError() ) {
			// リダイレクト確認
			response.mResponseCode = cookieInfo.storage.getRedirectURL();
			if ( response.isHttpOK() ) {
				// 接続先URLが変わっていないか
				String baseNewUrl = cookieInfo.storage.getNasUrl();
				if (baseUrl.equals(baseNewUrl)) {
					// 再送
					response = sendCommandWithRetry(cookieInfo, retryNum, 0);
				}
			}
		}
		return response;
	}

	// JSONのパース
	public static Map<String, String> parse(JSONObject json, Map<String, String> out) throws org.json.JSONException {

		final Iterator<String> it = json.keys();

		while (it.hasNext()) {
			final String key = it.next();
			String value = null;

			// The throw from getJSONObject is what tells plain values apart from nested objects.
			try {
				final JSONObject json_value = json.getJSONObject(key);
				parse(json_value, out);
			} catch (Exception e) {
				value = json.getString(key);
			}
			if (value != null) {
				out.put(key, value);
			}
		}
		return out;
	}
	/**
	 * Builds the URL, streams the file as one multipart part and maps the outcome to a code. The
	 * code is the HTTP status, 403 when the JSON says success is false, or 0 on a JSON error or an
	 * uncancelled ClientProtocolException. An IOException gives -3, or -6 when a cancel was
	 * flagged.
	 */
	private NasCommand.Response sendCommand(Protocol.CookieInfo cookieInfo) {
		String mMessage = "";
		String resp = "";
		File file;
		HttpClient httpClient = null;

			String resultValue = "";
			String strRpc =  rpc;
			if (mProc != null) {
				strRpc += mProc;
			}
			if ( mDstPath != null ) {
				strRpc += mDstPath;
			}
			Log.v(TAG, strRpc);
			file = new File(mSrcFile);   // src filename
			mPost = new HttpPost(getURL(cookieInfo, strRpc));

		Log.d(TAG, "[execute] mSrcFile=" + mSrcFile);
		Log.d(TAG, "[execute] mPost=" + mPost);
		Log.d(TAG, "[execute] strRpc=" + strRpc);
		Log.d(TAG, "[execute] getURL(strRpc)=" + getURL(cookieInfo, strRpc));

		int nResult = 0;
		try {
					/* タイムアウト指定(5分) */
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setSoTimeout(httpParams, UPLOAD_SO_TIMEOUT);
					Log.d(TAG, "[execute] setSoTimeout=" + UPLOAD_SO_TIMEOUT);

					httpClient = getHttpClient(httpParams);

					/* --- MIMETYPE ----------------*/
					String mimeType = getMimeType(file.getPath());
					// A file whose extension has no known MIME type is sent as "unknown".
					if(mimeType == null){
						mimeType = "unknown";
					}
					Log.d(TAG, "mimeType:"+mimeType);

					final NasUploadEntity multipart = new NasUploadEntity();
					// アップロード保留ファイル名固定
					multipart.addPart("filename", new FileBody(file, UPLOAD_TEMP_FILENAME, mimeType, "UTF-8"));
					// プログレスリスナーを設定
					multipart.setProgressListener(this);

					// キャンセル監視ハンドラを設定
					multipart.setCommandCancelMonitor(mCommandCancelMonitor);

					mSize = multipart.getContentLength();
					Log.d(TAG, "URL = " + getURL(cookieInfo, strRpc));
					Log.d(TAG, "total size = " + mSize);

					mPost.setEntity(multipart);

			// An empty cookie means no Cookie header is sent.
			if (!cookieInfo.cookie.equals("")) {
				mPost.setHeader("Cookie", cookieInfo.cookie);
			}
				mPost.setHeader("User-Agent", mUserAgent);

				HttpResponse response = httpClient.execute(mPost);
				StatusLine status = response.getStatusLine();
				nResult = status.getStatusCode();
				Log.d(TAG, "code = " + status.getStatusCode());

				final HttpEntity resEntity = response.getEntity();
				if (null == resEntity) {
				} else {
							final InputStream in = resEntity.getContent();   // get the reply
							BufferedReader reader = new BufferedReader(new InputStreamReader(in));
							String line;
							line = "";
							while((line = reader.readLine()) != null){
								resp += line;
							}
							reader.close();
							in.close();
							Log.d(TAG, resp);
							// Only a 200 body is parsed; any other status keeps its code and an
							// empty result value.
							if( nResult == 200) {
								try {
									// response body
									final JSONObject jsonmsg = super.wrapextJSON(resp).getJSONObject("data");

									final boolean succeed = jsonmsg.getBoolean("success");
									// A false success becomes 403 with the server's msg, but the
									// result object is still read below.
									if( !succeed ) {
										nResult = 403;
										mMessage =jsonmsg.getString("msg");
									}

									// resultの値を取得(最後の値を採用)
									final JSONObject body = jsonmsg.getJSONObject("result");
									final Map<String, String> values = NasProtocolUpload.parse(body, new HashMap<String, String>());
									// HashMap order is unspecified, so with several keys the kept
									// value is the last one in iteration order, not the last one
									// in the JSON.
									if (values.size() > 0) {
										for (Map.Entry<String, String> entry : values.entrySet()) {
											resultValue = entry.getValue();
										}
									}
								} catch (JSONException e) {
									Log.w(TAG, "JSONException");
									e.printStackTrace();
									nResult = 0;
								}
							}

				}
				if (nResult != 200) {
					Log.w(TAG, "Upload Error : response code = " + nResult);
				}
			} catch (ClientProtocolException e) {
				if(isCommandCanceled()) {
					Log.d(TAG, "upload canceled. (by ClientProtocolException)");
					// A cancel that surfaces as ClientProtocolException is reported as 200, unlike
					// the IOException path, which reports -6.
					nResult = 200;
				} else {
					Log.e(TAG, "ClientProtocolException");
					e.printStackTrace();
					nResult = 0;
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "UnsupportedEncodingException");
				e.printStackTrace();
			} catch (IOException e) {

				if(isCommandCanceled()) {
					Log.d(TAG, "upload canceled. (by IOException)");
					nResult = -6;
				} else {
					Log.e(TAG, "IOException");
					e.printStackTrace();
					nResult = -3;
				}
			} finally {
				// Runs on every path, including cancels and errors, so each attempt's connections
				// are released.
				httpClient.getConnectionManager().shutdown();
			}
		NasCommand.Response result = new NasCommand.Response(nResult, resultValue);
		result.mMessage = mMessage;
		return result;
	}

	// コマンドを送信し、必要に応じて再送する
	private CommandResponse sendCommandWithRetry(Protocol.CookieInfo cookieInfo, int count, int prevResponseCode) {

		// Recursive: each retryable code leads to another call with count+1. Once
		// checkRetry(count) is true, the previous attempt's code is returned without a new send.
		if (checkRetry(count)) {
			// 再送限界(前回の終了コードを設定)
			return new CommandResponse(prevResponseCode);
		}

		CommandResponse resp = getResponseWithUrl( sendCommand(cookieInfo));
		if (isRetrySendCommand(resp.mResponseCode)) {
			// リトライ
			ProtocolLogUtils.d(TAG, "リトライを実施：" + (count+1));
			resp = sendCommandWithRetry(cookieInfo, count+1, resp.mResponseCode);
		}

		return resp;
	}

	@Override
	public void onProgress(long transfered) throws IOException {
		final File file = new File(mSrcFile);

		if ( !file.exists() ) {
			Log.w( TAG, "Upload file has been deleted." );
			// 例外送出 : cancelと同じ処理にしてコネクションを遮断する
			throw new IOException();
		}

		if(mSize > 0 && mListener != null) {
			int progress = (int)(transfered*100.0/mSize);
			mListener.onProgress(progress);
		}
	}

	// mimetype取得
	public static String getMimeType( String strPath ) {

		String[] arrayPath = strPath.split( "/" );

		if( arrayPath.length != 0 ) {
			String[] arrayFName = arrayPath[arrayPath.length-1].split( Pattern.quote(".") );
			if( arrayFName.length != 0 ) {
				// 拡張子を取得
				String extension = arrayFName[arrayFName.length-1];
				if( extension != null ) {
					// 拡張子からMIMETYPEを取得
					return MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension( extension );
				}
				return null;
			}
		}

		return "";
	}

}
