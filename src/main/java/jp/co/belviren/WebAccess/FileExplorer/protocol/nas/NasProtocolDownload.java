/*
 * Downloads a remote file into a local temp file with Apache HttpClient and can resume from an
 * offset. The factory stores the Context in a static field, and the constructor takes the byte
 * count already downloaded. execute skips the request when that count is not below the expected
 * size and reports 200; otherwise it sends, redirecting once on a negative code. When resuming,
 * sendCommand requests a byte Range, sets the old partial file aside as "_temp", then joins and
 * renames so the result ends up at the temp path. executeWithRetry does the same using checkRetry
 * and isRetrySendCommand.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.ProgressListener;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NasProtocolDownload extends NasCommand {
	
	private static String TAG = "NasProtocolDownload";

	/**
	 * Static, so each getInstance(size, context) call replaces it for all instances.
	 */
	protected static Context mContext;
	
	/**
	 * @deprecated use getInstance() method with parameter
	 */
	public static synchronized NasProtocolDownload getInstance(){
		return new NasProtocolDownload();
	}
	
	public static synchronized NasProtocolDownload getInstance(long size, Context context){
		mContext = context;
		Log.d(TAG, "getInstance:" + mContext);
		Log.d(TAG, "mContext:" + mContext);
		return new NasProtocolDownload(size);
	}

	private String mLocalTempPath;
	private String mAbortedLocalTempPath; // 中断時のローカルファイルパス
	private ProgressListener mListener;
	private long mSize; // ファイルサイズ
	private long mTempSize; // 一時ファイルのサイズ
	
	
	/**
	 * @deprecated use getInstance() method
	 */
	public NasProtocolDownload(){
		mProc = "/download";
		mUrl = null;
		mPath = null;
		mLocalTempPath = null;
		mAbortedLocalTempPath = null;
		mListener = null;	// プログレス
		mSize = 0;			// ファイルサイズ
		mTempSize = 0; 		// テンポラリファイルのサイズ
	}

	
	public NasProtocolDownload(long size){
		mProc = "/download";
		mUrl = null;
		mPath = null;
		mLocalTempPath = null;
		mAbortedLocalTempPath = null;
		mListener = null;
		mSize = 0;
		mTempSize = size;
	}
	
	public void setPath(String path){
		mPath = path;
	}
	
	public void setLocalTempPath(String tempFile){
		mLocalTempPath = tempFile;
		// For example, "/cache/f.bin" gets the aborted path "/cache/f.bin_temp".
		mAbortedLocalTempPath = tempFile + "_temp";
	}
	
	public void setSize(long size){
		mSize = size;
	}
	
	public void setTempSize(long tempSize){
		mTempSize = tempSize;
	}
	
	public void setProgressListener(ProgressListener listener){
		mListener = listener;
	}
	
	/**
	 * コマンドを送信します。
	 * 
	 * <p>
	 * リダイレクトを行います。 また、エラーが発生した場合に、その種類に応じて、コマンド送信をリトライします。
	 * 
	 * @param retry
	 *            リトライ回数
	 * 
	 * @return CommandResponse
	 */
	public CommandResponse executeWithRetry(int retry){
		CommandResponse res;
		
		// Compares with != while execute uses <, so here a temp size larger than mSize still
		// triggers a download.
		if(mTempSize != mSize){
			// リトライを行いながら送信
			res= sendCommandWithRetry(retry, 0);

			// 失敗したらリダイレクトする
			if (res.isError()) {
				// Reuses mResponseCode to hold the redirect status; only a 200 starts a second
				// retrying pass, whose count starts again at 0.
				res.mResponseCode = mNas.getRedirectStatus();

				if(res.isHttpOK()){
					// リダイレクト先へリトライを行いながら再送
					res = sendCommandWithRetry(retry, 0);
				}
			}
		}else{
			// 既にダウンロード済み
			ProtocolLogUtils.d(TAG, "execute : Already downloaded.");
			res = new CommandResponse(200);
		}
		return res;
	}

	@Override
	public CommandResponse execute(){
		Response res;
		
		// For example, mSize 5000 with mTempSize 5000 sends no request and yields a synthetic 200.
		if(mTempSize < mSize){
			// ダウンロード未完
			res = sendCommand();

			// 失敗したらリダイレクトする
			if (res.mCode < 0) {
				res.mCode = mNas.getRedirectStatus();

				if(res.mCode == HttpURLConnection.HTTP_OK){
					// リダイレクト先へ再送
					res = sendCommand();
				}
			}
		} else {
			// 既にダウンロード済み
			Log.d(TAG, "execute : Already downloaded.");
			res = new Response(200);
		}
		
		return getResponse(res);
	}

	/**
	 * コマンドを送信します。
	 * 
	 * <p>
	 * リダイレクトは行いません。 また、このメソッドはパブリックに公開しません。
	 */
	private Response sendCommand(){
		
		Log.v(TAG, "mContext:" + mContext);
		
		String strRpc = this.rpc;

		if (mProc != null) {
			strRpc += mProc;
		}

		if (mPath != null) {
			strRpc += mPath;
		}
		Log.v(TAG, "strRpc="+strRpc);

		HttpClient client = null;
		Response res;
		try{
			HttpGet method = new HttpGet();

			client = getHttpClient();
			
			// Encodes the whole rpc, proc and path string at once, unlike NasProtocolAxs, which
			// encodes only the path.
			String encRpc = FileUtil.encodePath(strRpc);
			URI u = new URI(getURL(encRpc));
			method.setURI(u);

			if (!mCookie.equals("")) {
				method.setHeader("Cookie", mCookie);
			}

			method.setHeader("User-Agent", mUserAgent);

			// For example, mTempSize 4096 sends "Range: bytes=4096-". The existing partial file is
			// copied aside first because the output stream below truncates the temp path.
			if (mTempSize != 0) {
				String startByte = Long.toString(mTempSize);
				method.setHeader("Range", "bytes=" + startByte + "-");
				Log.d(TAG, " start byte range : " + startByte);
				copyFile(mLocalTempPath, mAbortedLocalTempPath);
			}

			HttpParams param = client.getParams();
			// 300000 ms, five minutes, is used for both the connect timeout and the read timeout.
			HttpConnectionParams.setConnectionTimeout(param, 300000);
			HttpConnectionParams.setSoTimeout(param, 300000);

			HttpResponse httpRes = client.execute(method);

			res = new Response(httpRes.getStatusLine().getStatusCode());

			// Any status below 400, including 206 partial content, streams the body; higher
			// statuses return res without touching local files.
			if (res.mCode < 400) {

				InputStream instream = httpRes.getEntity().getContent();
				BufferedOutputStream os = new BufferedOutputStream(
					new FileOutputStream(mLocalTempPath),
					10240);
				try {
					int len;
					// Starts at the resume offset, so progress counts the bytes already on disk.
					long totalSize = mTempSize;
					byte[] buff = new byte[10240];

					// A zero size is raised to 1 so progress() passes its mSize > 0 check.
					if (mSize == 0) {
						mSize = 1;
					}

					while ((len = instream.read(buff)) > 0) {

						if(isCommandCanceled()) {
							Log.d(TAG, "Download canceld");
							break;
						}

						os.write(buff, 0, len);
						totalSize += len;
						progress(totalSize);
					}

					Log.d(TAG, "totalSize: " + totalSize);

					os.flush();

					instream.close();
				} finally {
					os.close();
				}

				if(mTempSize != 0){
					// JoinFiles gets the newly written part and the "_temp" copy; the new-part
					// file is then deleted and "_temp" is renamed to mLocalTempPath.
					JoinFiles(mLocalTempPath, mAbortedLocalTempPath);

					File path = new File(mLocalTempPath);
					path.delete();

					File src = new File(mAbortedLocalTempPath);
					File dst = new File(mLocalTempPath);
					src.renameTo(dst);

					StatusLine stat = httpRes.getStatusLine();
					stat.getStatusCode();
				}
				// On application cancel, the temp file is removed so no partial download is left
				// behind.
				if(isApplicationCanceled()){
					File path = new File(mLocalTempPath);
					path.delete();
					Log.d(TAG, "ダウンロードtempファイル削除!!!!!!!!!!!");
				}

				return res;
			}

		} catch (SocketTimeoutException e) {
			// Timeouts and other socket errors both map to -2; these negative codes make execute
			// try the redirect.
			e.printStackTrace();
			return new Response(-2);
		} catch (SocketException e) {
			e.printStackTrace();
			return new Response(-2);
		} catch (IOException e) {
			e.printStackTrace();
			return new Response(-3);
		} catch (Exception e) {
			e.printStackTrace();
			return new Response(-1);
		} finally{
			// Runs on every path, releasing the client's connections after success or failure.
			client.getConnectionManager().shutdown();
		}

		return res;
	}
	
	/**
	 * コマンドを送信します。
	 * 
	 * <p>
	 * エラーの種類に応じて、リトライ回数の上限までコマンドを再送します。
	 * <p>
	 * 
	 * @param retryCount
	 * リトライ回数
	 * @param statusCode
	 * エラーコード
	 * 
	 * @return Response
	 */
	private CommandResponse sendCommandWithRetry(int retryCount, int statusCode){
		// リトライを行うかチェック
		if(checkRetry(retryCount)){
			// Once checkRetry stops further tries, the code from the previous attempt is returned;
			// the first call passes 0.
			return new CommandResponse(statusCode);
		}
		final Response res = sendCommand();
		final CommandResponse rs = getResponse(res);
		if(isRetrySendCommand(rs.mResponseCode)){
			ProtocolLogUtils.d(
					TAG,
					"リトライを実施："+(retryCount+1));
			// Recursion adds one per retry, so the depth is bounded by whatever limit checkRetry
			// enforces.
			return sendCommandWithRetry(retryCount+1, rs.mResponseCode);
		}
		return rs;
	}
	
	
	private void progress(long size){
		// For example, 2500 of 10000 bytes gives 25; with no listener no callback is made.
		int progress = mSize > 0 && mListener != null
				? (int) (size * 100.0 / mSize)
				: 0;
		if (mSize > 0 && mListener != null)
			mListener.onProgress(progress);
	}

}
