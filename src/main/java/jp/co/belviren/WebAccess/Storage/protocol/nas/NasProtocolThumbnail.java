/*
 * Fetches a thumbnail image from the NAS with an Apache HttpClient GET to "/thumbnail", plus the
 * encoded path and an optional "?size=" parameter. The body is decoded into a BitmapDrawable
 * stored in mExtra. The public entry point is sendCommand, which calls executeThumbnail and, on
 * error, refreshes the storage's redirect URL and retries once. A refused connection also triggers
 * a redirect refresh inside executeThumbnail. Set the path and size before calling sendCommand.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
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
import org.apache.http.conn.HttpHostConnectException;

public class NasProtocolThumbnail
		extends NasCommand {

	private static String TAG = "NasProtocolThumbnail";

	/**
	 * Appended to the query as given, without encoding.
	 */
	String mSize;

	public static synchronized NasProtocolThumbnail getInstance() {
		return (NasProtocolThumbnail) (new NasProtocolThumbnail());
	}

	@Deprecated
	public NasProtocolThumbnail()
	{
		mProc = "/thumbnail";
		mUrl = null;
		mPath = null;
		mSize = null;
	}

	public void setPath(String path) {
		mPath = FileUtil.encodePath(path);
	}

	public void setSize(String size) {
		mSize = size;
	}

	public CommandResponse sendCommand(Protocol.CookieInfo cookieinfo) {
		CommandResponse cr = executeThumbnail(cookieinfo);
		// On failure, refresh the storage's redirect URL and retry once
		if (cr.isError()) {
			// The failed code is replaced by the result of the redirect refresh. If that refresh
			// is not OK, the caller gets the refresh's code, not the original failure.
			cr.mResponseCode = cookieinfo.storage.getRedirectURL();
			if (cr.isHttpOK()) {
				cr = executeThumbnail(cookieinfo);
			}
		}
		return cr;
	}

	private CommandResponse executeThumbnail(Protocol.CookieInfo cookieinfo) {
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
		Log.v(TAG, "strRpc=" + strRpc);

		HttpClient httpClient = null;
		try {
			HttpGet httpRequest = new HttpGet();
			httpClient = initHttpClient();

			httpRequest.setURI(new URI(getURL(cookieinfo, strRpc)));
			if (!cookieinfo.cookie.equals("")) {
				httpRequest.setHeader("Cookie", cookieinfo.cookie);
			}
			httpRequest.setHeader("User-Agent", mUserAgent);
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpRequest);
			} catch (HttpHostConnectException e) {
				httpClient.getConnectionManager().shutdown();
				CommandResponse redirectRedponse = new CommandResponse(cookieinfo.storage.getRedirectURL());
				if (redirectRedponse.isHttpOK()) {
					return new CommandResponse(-2);
				}
				return redirectRedponse;
			}
			code = httpResponse.getStatusLine().getStatusCode();
			CommandResponse response = new CommandResponse(code);
			// Any status below 400, including 3xx, counts as success and the body is decoded. If
			// BitmapFactory cannot decode the data, it returns null, and the drawable then has no
			// bitmap.
			if (code < HttpStatus.SC_BAD_REQUEST) {
				Drawable _drawImage;
				HttpEntity httpEntity = httpResponse.getEntity();
				_drawImage = new BitmapDrawable(BitmapFactory.decodeStream(httpEntity.getContent()));
				response.mExtra = _drawImage;
			}
			httpClient.getConnectionManager().shutdown();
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
			// This runs on every exit from the try, so the connection manager is shut down even
			// when an exception skips the explicit shutdowns.
			httpClient.getConnectionManager().shutdown();
		}
		return new CommandResponse(code);
	}
}
