/*
 * Runs a NAS search as an HTTP GET to the "/search" endpoint, using a folder path and a query
 * text, and returns the result as a CommandResponse. Callers set the path and the text through the
 * setters before calling execute. execute hands off to sendCommand, which appends the endpoint,
 * the path with "?", and "query=<text>" to the base rpc address, then sends the request with the
 * session cookie. On success the parsed content list goes in mExtra. Failures become negative
 * codes, or 0 when the server reports a session problem.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.util.FileUtil;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.Storage.protocol.StorageProtocolException;

public class NasProtocolSearch
		extends NasCommand {

	private static String TAG = "NasProtocolSearch";

	public static synchronized NasProtocolSearch getInstance() {
		return (NasProtocolSearch) (new NasProtocolSearch());
	}


	@Deprecated
	public NasProtocolSearch()
	{
		mProc = "/search";
		mMethod = HTTP_GET;
		mUrl = null;
		mSearchText = null;
		mCurrentPath = null;
	}

	public void setSearchText(String searchtext) {
		// After path encoding, any "%20" is replaced with "+", the form style for spaces in a
		// query string. For example, an encoded "a%20b" is sent as "a+b".
		mSearchText = FileUtil.encodePath(searchtext).replace("%20", "+");
		Log.d("TAG", "エンコードされた検索用語=" + mSearchText);
	}

	public void setCurrentPath(String path) {
		mCurrentPath = FileUtil.encodePath(path);
	}

	@Override
	public CommandResponse execute(Protocol.CookieInfo cookieInfo) {
		return sendCommand(cookieInfo);
	}

	private CommandResponse sendCommand(Protocol.CookieInfo cookieInfo) {
		// Fallback result when nothing better is known, such as when no connection object is
		// returned or an unexpected exception occurs.
		int code = -1;
		String strUrl = rpc;
		if (mProc != null) {
			strUrl = strUrl + mProc;
		}

		if (mCurrentPath != null) {
			strUrl = strUrl + mCurrentPath + "?";
		}
		if (mSearchText != null) {
			strUrl = strUrl + "query=" + mSearchText;
		}

		Log.v(TAG, "getURL-->" + getURL(cookieInfo, strUrl));

		HttpURLConnection urlConnection = null;
		// A 60-second timeout is set before makeHttpConnection, so the new connection uses it.
		setTimeOut(60000);
		try {
			try {
				urlConnection = makeHttpConnection(getURL(cookieInfo, strUrl));
			} catch (StorageProtocolException e) {
				// Wrapping the exception passes it on to the catch blocks below, which turn it
				// into a negative result code.
				throw new NasProtocolException(e);
			}
			if (urlConnection != null) {
				urlConnection.setRequestMethod("GET");
				// The Cookie header is sent only when a cookie is present; a null cookie would
				// throw here and end as code -1.
				if (!cookieInfo.cookie.equals("")) {
					urlConnection.setRequestProperty("Cookie", cookieInfo.cookie);
				}
				urlConnection.setRequestProperty("User-Agent", mUserAgent);

				// getResponseCode sends the request and blocks until the status line arrives.
				CommandResponse response = new CommandResponse(urlConnection.getResponseCode());

				if (response.isHttpOK()) {
					response.mExtra = parseContentList(urlConnection.getInputStream());
					return response;
				} else {
					// The error body is lower-cased with Locale.ROOT, so the "session" match does
					// not depend on the device language.
					String errorMessage = getResponseMessage(urlConnection.getErrorStream()).toLowerCase(Locale.ROOT);

					// Only a session error falls through to the final return with code 0; any
					// other HTTP error returns the response holding the real status.
					if (errorMessage.indexOf("session") >= 0) {
						code = 0;
						Log.e(TAG, "session error!!!");
					} else {
						return response;
					}
				}
			} else {
				code = -1;
			}
		} catch (SocketException e) {
			e.printStackTrace();
			code = -2;
		} catch (FileNotFoundException e) {
			// Both branches give -3; a cancel only changes what is logged.
			if (isCommandCanceled()) {
				Log.d(TAG, "Command cancelled.");
				code = -3;
			} else {
				e.printStackTrace();
				code = -3;
			}
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			code = -1;
		}

		// Codes reaching here: 0 for a session error, -1 for no connection or an unexpected error,
		// -2 for a socket error, -3 for a missing resource.
		return new CommandResponse(code);
	}

}
