/*
 * Uploads one local file to a remote file service with an HTTP PUT. The upload entity is given
 * this command as its progress listener, and the command turns byte counts into percentages for
 * the screen-side listener. Callers set the protocol (for the token), the source file or path and
 * the destination content info, then call execute. The resulting CommandResponse carries the HTTP
 * status, or 0, -3 or -1 for failures, with cancelled uploads mapped to 200.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.PogoplugUploadEntity;
import jp.co.belviren.WebAccess.Storage.protocol.ProgressListener;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Upload コマンド<br>
 * POGOPLUG用.<br>
 * 
 */
public class PogoplugUploadCommand extends PogoplugCommand implements
		ProgressListener {

	/** Tag. */
	private static String TAG = "PogoplugUploadCommand";

	/**
	 * Byte length of the source, set in sendCommand before the request. Until then it stays 0,
	 * which suppresses percentage reports in onProgress.
	 */
	private long mFileSize;

	/** プロトコルオブジェクト. */
	private PogoplugProtocol mProtocol;

	/** アップロード元ファイルパス. */
	private String mSrcFilePath;
	/** アップロード元ファイル. */
	private File mUploadedFile;
	/** アップロード先コンテンツ情報. */
	private String mDstFileId = "";

	/** サービス ID. */
	private String mServiceId = "";

	/** デバイス ID. */
	private String mDeviceId = "";
	/** プログレスコールバッククラス. */
	private jp.co.belviren.WebAccess.FileExplorer.ProgressListener mProgressListener;

	/** HttpPut. */
	private HttpPut mHttpPut;

	/**
	 * プロトコルオブジェクトを設定する.
	 * 
	 * @param protocol
	 *            プロトコルオブジェクト
	 */
	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}

	/**
	 * アップロード元ファイルのフルパスセットする.
	 * 
	 * @param filePath
	 *            フルパス
	 */
	public void setSrcFilePath(String filePath) {

		mSrcFilePath = filePath;
	}

	/**
	 * アップロード元ファイルをセットする.
	 * 
	 * @param file
	 *            アップロード元ファイル
	 */
	public void setSrcFile(File file) {
		mUploadedFile = file;
		// The path is derived here so that the path-based fallback in sendCommand and onProgress
		// matches the given file.
		mSrcFilePath = mUploadedFile.getPath();
	}

	/**
	 * アップロード先コンテンツ情報をセットする.
	 * 
	 * @param contentInfo
	 *            アップロード先コンテンツ情報
	 */
	public void setDstContentInfo(PogoplugContentInfo contentInfo) {
		mDeviceId = contentInfo.getDeviceId();
		mServiceId = contentInfo.getServiceId();

		// Device, service and file ids become path segments of the upload URL. If this setter is
		// never called they stay empty strings and the URL gets empty segments.
		mDstFileId = contentInfo.getFileId();
	}

	/**
	 * プログレスリスナを設定する.<br>
	 * 
	 * @param listener
	 *            プログレスイベントを受信するリスナ
	 */
	public void setProgressListener(jp.co.belviren.WebAccess.FileExplorer.ProgressListener listener) {
		mProgressListener = listener;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookie) {
		// The cookie is unused. Authentication rides in the URL via mProtocol's token, so if
		// setProtocol was not called, the resulting exception ends up in the generic handler and
		// the status is -1.
		return sendCommand();
	}

	/**
	 * コマンド送信.
	 * 
	 * @return レスポンス
	 */
	private CommandResponse sendCommand() {
		int statusCode = 0;
		String resMessage = "";
		HttpClient httpClient = null;
		
		try {

			String url;

			// The URL has the form base/token/deviceId/serviceId/fileId.
			url = "https://cloudstor.pogoplug.com/svc/files/";
			url = url + mProtocol.getToken();
			url = url + "/" + mDeviceId;
			url = url + "/" + mServiceId;
			url = url + "/" + mDstFileId;

			// the URL carries the session token, so it is not logged as a whole
			Log.v(TAG, "sendCommand: device: " + mDeviceId + ", service: "
					+ mServiceId + ", file: " + mDstFileId);

			// The file object is only built from the path when setSrcFile was not used.
			if (mUploadedFile == null) {
				mUploadedFile = new File(mSrcFilePath);
			}
			PogoplugUploadEntity entity = new PogoplugUploadEntity(mUploadedFile);
			entity.setProgressListener(PogoplugUploadCommand.this);
			entity.setCommandCancelMonitor(mCommandCancelMonitor);
			// The length is read once before sending. A missing file gives 0, and then no progress
			// percentages are reported.
			mFileSize = mUploadedFile.length();
			Log.d(TAG, "file size = " + mFileSize);

			mHttpPut = new HttpPut(url);
			mHttpPut.setEntity(entity);
			mHttpPut.setHeader("User-Agent", mUserAgent);
			
			httpClient = new DefaultHttpClient();
			
			HttpResponse res = httpClient.execute(mHttpPut);
			StatusLine sl = res.getStatusLine();
			statusCode = sl.getStatusCode();
			Log.d(TAG, "code = " + sl.getStatusCode());

			HttpEntity resEntity = res.getEntity();

			// The body is read whatever the status, so error bodies still reach the response
			// message.
			if (resEntity != null) {
				InputStream in = resEntity.getContent();
				resMessage = getResponseMessage(in);
			}

			// A non-200 status is only logged. The code itself is still returned to the caller.
			if (statusCode != 200) {
				Log.w(TAG, "Upload Error : response code = " + statusCode);
			}
		} catch (ClientProtocolException e) {
			if (isCommandCanceled()) {
				Log.d(TAG, "upload canceled. (by ClientProtocolException)");
				// a cancelled upload is reported as success
				statusCode = 200;
			} else {
				Log.e(TAG, "ClientProtocolException");
				e.printStackTrace();
				statusCode = 0;
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException");
			e.printStackTrace();
			statusCode = 0;
		} catch (IOException e) {
			if (isCommandCanceled()) {
				Log.d(TAG, "upload canceled. (by IOException)");
				// a cancelled upload is reported as success
				statusCode = 200;
			} else {
				Log.e(TAG, "IOException");
				e.printStackTrace();
				// -3 separates I/O failures from protocol or encoding failures (0) and anything
				// else (-1).
				statusCode = -3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			statusCode = -1;
		} finally {
			// httpClient is still null if the failure came before the client was created, for
			// example while building the URL.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		CommandResponse response = new CommandResponse(statusCode, resMessage,
				null, null, null);
		return response;
	}

	/**
	 * アップロードの進捗を通知する.
	 */
	@Override
	public void onProgress(long totalReadBytesCount) throws IOException {
		if (mUploadedFile == null) {
			mUploadedFile = new File(mSrcFilePath);
		}
		// A source deleted mid-upload makes this callback throw, so the upload is aborted with an
		// IOException.
		if (!mUploadedFile.exists()) {
			ProtocolLogUtils
					.w(TAG, "Upload file has been deleted.");
			throw new IOException();
		}

		if (mFileSize > 0 && mProgressListener != null) {
			// The multiplication is done in double and then truncated. For example, 512 of 2048
			// bytes gives 25, and 2047 of 2048 gives 99.
			int per = (int)(totalReadBytesCount * 100.0 / mFileSize);
			mProgressListener.onProgress(per);
		}
	}
}
