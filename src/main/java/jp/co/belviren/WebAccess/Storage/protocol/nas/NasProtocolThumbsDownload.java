/*
 * Downloads a thumbnail from the NAS "/thumbnail" endpoint, with an optional "?size=" parameter,
 * and saves the raw bytes to a local file named by mTempName instead of decoding them. execute
 * runs sendCommand; on error it refreshes the storage's redirect URL and, if that succeeds, tries
 * once more. The body is copied in 10240-byte chunks and the copy stops early if the command is
 * cancelled. The path, temp file name and size must be set before execute.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class NasProtocolThumbsDownload
		extends NasCommand {
	private static String TAG = "NasProtocolThumbnailDownload";

	private String mSize;
	/**
	 * Local file path that receives the bytes; it is overwritten on each successful request. A
	 * null value makes FileOutputStream throw, which ends as code -1.
	 */
	private String mTempName;

	/**
	 * Used both as the BufferedOutputStream buffer and as the size of each read chunk.
	 */
	private static int BUFFER_SIZE = 10240;

	public static synchronized NasProtocolThumbsDownload getInstance() {
		return (NasProtocolThumbsDownload) (new NasProtocolThumbsDownload());
	}

	@Deprecated
	public NasProtocolThumbsDownload()
	{
		mProc = "/thumbnail";
		mUrl = null;
		mPath = null;
		mTempName = null;
		mSize = null;
	}

	public void setPath(String path) {
		mPath = FileUtil.encodePath(path);
	}

	public void setTempName(String tempname) {
		mTempName = tempname;
	}

	public void setSize(String size) {
		mSize = size;
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookieinfo) {
		CommandResponse cr = this.sendCommand(cookieinfo);
		// On failure, refresh the storage's redirect URL and retry once
		if (cr.isError()) {
			// The failed code is replaced by the result of the redirect refresh. The request is
			// repeated only when that refresh returns OK, so at most two downloads are attempted.
			cr.mResponseCode = cookieinfo.storage.getRedirectURL();
			if (cr.isHttpOK()) {
				cr = this.sendCommand(cookieinfo);
			}
		}
		return cr;
	}

	public CommandResponse sendCommand(Protocol.CookieInfo cookieinfo) {
		int code = -1;

		String strRpc = rpc;
		if (mProc != null) {
			strRpc = strRpc + mProc;
		}

		if (mPath != null) {
			strRpc = strRpc + mPath;
		}
		if (mSize != null) {
			strRpc = strRpc + "?size=" + mSize;
		}
		Log.v(TAG, strRpc);

		HttpClient httpClient = null;
		try {
			HttpGet httpRequest = new HttpGet();
			httpClient = getHttpClient();

			httpRequest.setURI(new URI(getURL(cookieinfo, strRpc)));
			if (!cookieinfo.cookie.equals("")) {
				httpRequest.setHeader("Cookie", cookieinfo.cookie);
			}
			httpRequest.setHeader("User-Agent", mUserAgent);
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			code = httpResponse.getStatusLine().getStatusCode();
			CommandResponse response = new CommandResponse(code);
			// Only statuses below 400 write the file; error statuses return their code and leave
			// the file untouched.
			if (code < HttpStatus.SC_BAD_REQUEST) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream input = httpEntity.getContent();
				OutputStream output = new BufferedOutputStream(new FileOutputStream(mTempName), BUFFER_SIZE);
				byte[] data = new byte[BUFFER_SIZE];
				int len;
				// read returns -1 at end of stream, which ends the loop. The cancel check runs
				// before each write, so a cancel leaves a partial file while the response still
				// carries the HTTP status.
				while ((len = input.read(data)) > 0) {
					if (isCommandCanceled()) {
						Log.d(TAG, "Download canceld");
						break;
					}
					output.write(data, 0, len);
				}
				output.flush();
				input.close();
				output.close();
			}
			return response;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			code = -2;
		} catch (SocketException e) {
			e.printStackTrace();
			code = -2;
		} catch (IOException e) {
			e.printStackTrace();
			code = -3;
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			code = -1;
		} finally {
			// The finally block shuts down the connection manager on both the success and the
			// failure paths.
			httpClient.getConnectionManager().shutdown();
		}

		return new CommandResponse(code);
	}
}
