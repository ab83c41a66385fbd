/*
 * Uploads one local file to a Pogoplug cloud location with a single HTTP PUT and returns the
 * outcome as a CommandResponse. Callers set the protocol, the source file or path, and the
 * destination content info before calling execute, because the URL is built from the protocol
 * token plus the device, service and file ids. The request body is a PogoplugUploadEntity that
 * calls back into onProgress as bytes are written. onProgress checks that the source file still
 * exists and passes a percentage to an optional listener. Failures and cancellation become status
 * codes rather than thrown exceptions.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.pogoplug;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.belviren.WebAccess.FileExplorer.data.PogoplugContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.PogoplugUploadEntity;
import jp.co.belviren.WebAccess.FileExplorer.protocol.ProgressListener;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

public class PogoplugUploadCommand extends PogoplugCommand implements
		ProgressListener {
	private static String TAG = "PogoplugUploadCommand";
	private File mUploadedFile;
	private String mSrcFilePath;
	/**
	 * If setDstContentInfo is never called, these stay empty and the URL gets empty path segments.
	 */
	private String mDstFileId = "";
	private String mServiceId = "";
	private String mDeviceId = "";
	/**
	 * Set in sendCommand before the request starts, so onProgress has a denominator from its first
	 * callback; zero turns progress reporting off.
	 */
	private long mFileSize;
	private jp.co.belviren.WebAccess.FileExplorer.ProgressListener mProgressListener;
	private PogoplugProtocol mProtocol;
	private HttpPut mHttpPut;

	public void setProtocol(PogoplugProtocol protocol) {
		mProtocol = protocol;
	}
	
	public void setSrcFilePath(String filePath) {
		mSrcFilePath = filePath;
	}
	
	/**
	 * Sets both the File and its path; setSrcFilePath sets only the path, and the File is then
	 * created lazily from it.
	 */
	public void setSrcFile(File file) {
		mUploadedFile = file;
		mSrcFilePath = mUploadedFile.getPath();
	}
	
	public void setDstContentInfo(PogoplugContentInfo contentInfo) {
		mDeviceId = contentInfo.getDeviceId();
		mServiceId = contentInfo.getServiceId();
		mDstFileId = contentInfo.getFileId();
	}
	
	public void setProgressListener(
			jp.co.belviren.WebAccess.FileExplorer.ProgressListener listener) {
		mProgressListener = listener;
	}

	@Override
	public CommandResponse execute() {
		return sendCommand();
	}

	/**
	 * Result codes: the HTTP status when a response arrives, 200 when cancellation surfaces as an
	 * exception, 0 for protocol or encoding errors, -3 for other I/O errors and -1 for anything
	 * else.
	 */
	private CommandResponse sendCommand() {
		int statusCode = 0;
		String responseMessage = "";
		HttpClient httpClient = null;
		try {
			String urlString = "https://cloudstor.pogoplug.com" + "/svc/files/";
			urlString += mProtocol.getToken();
			urlString = urlString + "/" + mDeviceId;
			urlString = urlString + "/" + mServiceId;
			urlString = urlString + "/" + mDstFileId;
			// The logged URL replaces the token with asterisks.
			Log.v(TAG, "sendCommand: url: https://cloudstor.pogoplug.com/svc/files/***/" + mDeviceId
					+ "/" + mServiceId + "/" + mDstFileId);
			
			if(mUploadedFile == null) {
				mUploadedFile = new File(mSrcFilePath);
			}

			PogoplugUploadEntity entity = new PogoplugUploadEntity(mUploadedFile);
			entity.setProgressListener(this);
			entity.setCommandCancelMonitor(mCommandCancelMonitor);

			mFileSize = mUploadedFile.length();
			Log.d(TAG, "file size = " + mFileSize);
			mHttpPut = new HttpPut(urlString);
			mHttpPut.setEntity(entity);
			mHttpPut.setHeader("User-Agent", mUserAgent);
			httpClient = new DefaultHttpClient();
			HttpResponse res = httpClient
					.execute(mHttpPut);
			StatusLine status = res.getStatusLine();
			statusCode = status.getStatusCode();
			Log.d(TAG, "code = " + status.getStatusCode());
			HttpEntity responseEntity = res.getEntity();
            // The body is read whatever the status is, so error responses also reach the
            // CommandResponse message.
            if (responseEntity != null) {
                responseMessage = getResponseMessage(responseEntity.getContent());
            }
            if (statusCode != 200) {
            	Log.w(TAG, "Upload Error : response code = "+statusCode);
            }
		} catch (ClientProtocolException e) {
			// A cancel makes the entity stop writing, which surfaces here as an exception; it is
			// reported as 200 rather than as a failure.
			if (isCommandCanceled()) {
				Log.d(TAG, "upload canceled. (by ClientProtocolException)");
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
                statusCode = 200;
            } else {
            	Log.e(TAG, "IOException");
            	e.printStackTrace();
                statusCode = -3;
            }
		} catch (Exception e) {
			e.printStackTrace();
			statusCode = -1;
		} finally {
			// Each call creates its own client, and shutting down its connection manager here
			// releases connections on success and on every failure path.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		CommandResponse commandResult = new CommandResponse(statusCode,
				responseMessage, null, null, null);
		return commandResult;
	}

	/**
	 * Throwing IOException from inside the entity's write stops the upload; if the command was not
	 * canceled, sendCommand reports the failure with a negative or zero code.
	 */
	@Override
	public void onProgress(long writenSize) throws IOException {
		// 処理中にアップロードファイルが消される可能性があるのでチェックする.
		// ファイルが消されていたら自前でIOExceptionを投げる.
		if(mUploadedFile == null) {
			mUploadedFile = new File(mSrcFilePath);
		}
		if (!mUploadedFile.exists()) {
			ProtocolLogUtils.w(TAG, "Upload file has been deleted.");
			throw new IOException();
		}

		// A size of zero or less would make the division below meaningless, so nothing is reported
		// in that case.
		if (mFileSize <= 0 || mProgressListener == null)
			return;

		// Computed in double before the cast, e.g. 512 bytes written of 2048 gives 512*100.0/2048
		// = 25.
		int percentCompleted = (int) (writenSize * 100.0 / mFileSize);
		mProgressListener.onProgress(percentCompleted);
	}
}
