/*
 * Uploads one local file to the NAS as a multipart HTTP POST to rpc plus "/upload" plus the
 * destination's parent directory, and turns the server's reply into a CommandResponse. Call
 * setSrcFile and setDst (and optionally setProgressListener) before execute or executeWithRetry,
 * since sendCommand reads those fields on every attempt. sendCommand builds the NasUploadEntity
 * and registers this object as its progress callback; onProgress turns bytes written into a
 * percentage using mSize, which sendCommand stores just before sending. execute resends once after
 * a redirect lookup, while executeWithRetry runs a recursive retry loop first.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.NasUploadEntity;
import jp.co.belviren.WebAccess.FileExplorer.protocol.ProgressListener;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NasProtocolUpload extends NasCommand 
		implements ProgressListener {
	private static final String TAG = "NasProtocolUpload";
	
	/** アップロード情報 */
	private HttpPost mPost;
	/**
	 * Total length of the request entity, stored before each send; onProgress divides by it, and a
	 * value of zero or less suppresses percentage reports.
	 */
	private long mSize;
	
	/** アップロード元 */
	private String mSrcFile;
	/** アップロード先 */
	private String mDstPath;
	/** アップロード処理の進捗を示すリスナ */
	private jp.co.belviren.WebAccess.FileExplorer.ProgressListener mListener;
	
	/**
	 * クラスインスタンス生成
	 * 
	 * @return クラスインスタンス
	 */
	public static synchronized NasProtocolUpload getInstance() {
		return new NasProtocolUpload();
	}
	
	/**
	 * コンストラクタ
	 */
	@Deprecated
	public NasProtocolUpload() {
		mProc = "/upload";
		mMethod = HTTP_POST;
		mSrcFile = "";
		mDstPath = "";
		mListener = null;
		
	}
	
	/**
	 * アップロードするファイルの設定
	 * 
	 * @param location アップロードするファイル
	 */
	public void setSrcFile(String location) {
		mSrcFile = location;
	}
	
	/**
	 * アップロード先の設定
	 * 
	 * @param path
	 */
	public void setDst(String path) {
		// The encoded path's parent becomes the upload URL suffix, e.g. a destination
		// "/share/docs/a.txt" yields "/share/docs"; a path with no parent yields null, which
		// sendCommand then skips.
		path = FileUtil.encodePath(path);
		//アップロード時のURLは親階層になる
		File file = new File(path);
		mDstPath = file.getParent();
	}
	
	/**
	 * ProgressListenerの設定
	 * 
	 * @param listener アップロード処理の進捗を示すリスナ
	 */
	public void setProgressListener(jp.co.belviren.WebAccess.FileExplorer.ProgressListener listener) {
		mListener = listener;
	}
	
	/**
	 * コマンド実行
	 * 
	 * @return 実行した結果のレスポンス
	 */
	@Override
	public CommandResponse execute() {
		Response res = sendCommand();
		
		//レスポンスコードがマイナスの場合はリダイレクト先URLを取得し、成功すれば再送する
		if (0 > res.mCode) {
			res.mCode = mNas.getRedirectStatus();
			
			if (HttpURLConnection.HTTP_OK == res.mCode)
				res = sendCommand();
		}
		
		return getResponse(res);
	}
	
	/**
	 * エラーハンドリングとリトライを行う。
	 * 
	 * @param totalcount 再試行回数
	 * @return レスポンス
	 */
	public CommandResponse executeWithRetry(int totalcount) {
		CommandResponse res = sendCommandWithRetry(totalcount, 0);
		
		//エラーの場合はリダイレクト先URLを取得し、成功すれば再送する
		if (res.isError()) {
			res.mResponseCode = mNas.getRedirectStatus();
			if (res.isHttpOK()) {
				res = sendCommandWithRetry(totalcount, 0); 
			}
		}
		
		return res;
	}
	/**
	 * コマンド送信
	 * 
	 * @return NasCommand.Response実行結果
	 */
	private Response sendCommand() {

		Response ret = null;
        
        String strRpc = rpc;
        if (null != mProc) {
        	strRpc += mProc;
        }
        if (null != mDstPath) {
        	strRpc += mDstPath;
        }
        Log.v(TAG, strRpc);

        int statusCode = 0;
        String retmsg = "";
		File file = new File(mSrcFile);
		
		mPost = new HttpPost(getURL(strRpc));
		Log.d(TAG, "[execute] mSrcFile=" + mSrcFile);
		Log.d(TAG, "[execute] mPost=" + mPost);
		Log.d(TAG, "[execute] strRpc=" + strRpc);
		Log.d(TAG, "[execute] getURL(strRpc)=" + getURL(strRpc));
		
		HttpClient httpclient = null;

		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			// Socket read timeout of 300000 ms, i.e. five minutes, so large uploads are not cut
			// off while the server is still processing them.
			HttpConnectionParams.setSoTimeout(httpParams, 300000);

			Log.d(TAG, "[execute] setSoTimeout=300000");
			
			httpclient = getHttpClient(httpParams);

			NasUploadEntity entity = new NasUploadEntity();
			FileBody nasFileBody = new FileBody(file);
			entity.addPart("filename", nasFileBody);
			entity.setProgressListener(this);
			entity.setCommandCancelMonitor(mCommandCancelMonitor);
			// Must be read before sending because onProgress uses mSize as the denominator while
			// the entity is being written.
			mSize = entity.getContentLength();
			Log.d(TAG, "URL = " + getURL(strRpc));
			Log.d(TAG, "total size = " + mSize);
			
			
			mPost.setEntity(entity);

			// The shared static session cookie is attached only once it has been set to a
			// non-empty value.
			if (!NasCommand.mCookie.equals("")) {
				mPost.setHeader("Cookie", NasCommand.mCookie);
			}
			mPost.setHeader("User-Agent", this.mUserAgent);

			HttpResponse response = httpclient.execute(mPost);
			StatusLine status = response.getStatusLine();
			statusCode = status.getStatusCode();
			
			InputStream is;
			BufferedReader br;
			{
				String line;
				String body = "";

				Log.d(TAG, "code = " + status.getStatusCode());

				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					is = resEntity.getContent();
					br = new BufferedReader(new InputStreamReader(is));

					while ((line = br.readLine()) != null) {
						body += line;
					}
					is.close();
					br.close();
					Log.d(TAG, body);
					
					// An HTTP 200 still counts as failure unless the JSON reports data.success
					// true: false becomes 403 with the server's msg, and unparsable JSON becomes
					// 0; other status codes pass through unchanged.
					if (statusCode == HttpStatus.SC_OK) {
						// data.successがfalseの場合はエラーとし、msgをメッセージとする
						JSONObject jobj;
						try {
							jobj = super.wrapextJSON(body).getJSONObject("data");
							if (jobj.getBoolean("success"))
								statusCode = HttpStatus.SC_OK;
							else {
								statusCode = HttpStatus.SC_FORBIDDEN;
								retmsg = jobj.getString("msg");
							}
						} catch (JSONException e) {
							Log.w(TAG, "JSONException");
							e.printStackTrace();
							statusCode = 0;
						}
					}
				}
			}
			if (HttpStatus.SC_OK != statusCode) {
				Log.w(TAG, "Upload Error : response code = " + statusCode);
			}
		}catch (ClientProtocolException e) {
			// An exception raised after the command was cancelled is reported as 200, so a user
			// cancel is not treated as an upload error.
			if (isCommandCanceled()) {
				statusCode = HttpStatus.SC_OK;
				Log.d(TAG, "upload canceled. (by ClientProtocolException)");
			} else {
				Log.e(TAG, "ClientProtocolException");
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException");
			e.printStackTrace();
		} catch (IOException e) {
			if (isCommandCanceled()) {
				statusCode = HttpStatus.SC_OK;
				Log.d(TAG, "upload canceled. (by IOException)");
			} else {
				Log.e(TAG, "IOException");
				e.printStackTrace();
				// -3 marks a genuine I/O failure, which execute treats as a reason to fetch the
				// redirect URL and resend.
				statusCode = -3;
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		// mMessage is non-empty only when the server answered with success false.
		ret = new NasCommand.Response(statusCode);
		ret.mMessage = retmsg;
		return ret;
	}
	
	/**
	 * リトライ有りのコマンド送信
	 * 
	 * @param totalCount 再試行回数
	 * @param resposeCode 直前のレスポンスコード
	 * @return レスポンス
	 */
    private CommandResponse sendCommandWithRetry(int totalCount, int resposeCode)
    {
    	// Recurses once per retry: checkRetry decides whether the count is exhausted, and if so
    	// only the previous attempt's response code (0 on the first call) is returned, without its
    	// message. Otherwise it sends, converts the result and asks isRetrySendCommand whether to
    	// go around again.
    	CommandResponse oRetRes;
    	boolean bContinueFlag = false;			// 継続フラグ。まだやる
		
    	// 再試行を終了するか判定
		if (checkRetry(totalCount)) {
			bContinueFlag = false;	// もう実施しない
			
			oRetRes = new CommandResponse(resposeCode);
    	} else {
    		// コマンド実行
    		NasCommand.Response oRes = sendCommand();
    		
    		// コマンド終了
    		oRetRes = getResponse(oRes);
			bContinueFlag = isRetrySendCommand(oRetRes.mResponseCode);		// リトライするか？
    	}
		
    	if (bContinueFlag) {
    		++totalCount;
    		
    		// リトライ実施
    		ProtocolLogUtils.d(TAG, "リトライを実施：" + totalCount);
    		oRetRes = sendCommandWithRetry(totalCount, oRetRes.mResponseCode);
    	}
    	
    	return oRetRes;
    }
	
	@Override
	public void onProgress(long writedCount) throws IOException {
		Log.d(TAG, "onProgress() start.");
		File fUploadFile = new File(mSrcFile);
		if(false == fUploadFile.exists()){
			Log.w(TAG, "Upload file has been deleted.");
			throw new IOException();
		}
		if(0 < mSize){
			if(null != mListener){
				// Percentage truncated by the int cast, e.g. 1536 bytes written of 2048 gives 75.
				mListener.onProgress((int) (writedCount * 100.0 / mSize));
			}
		}
		Log.d(TAG, "onProgress() end.");
	}
}
