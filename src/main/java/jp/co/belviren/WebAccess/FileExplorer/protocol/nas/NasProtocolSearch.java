/*
 * Runs a search on the NAS and returns the parsed result list. Callers set the search text and the
 * current path, then call execute(). That call builds a GET URL from the inherited rpc base, the
 * "/search" procedure, the path and a query parameter, and maps the HTTP outcome or any exception
 * to a CommandResponse code. On HTTP OK the response body is parsed into a content list stored in
 * mExtra. The URL is built from whatever fields are set when execute() runs, so both setters must
 * be called before it.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Locale;

import app.media.FileUtil;

import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.StorageProtocolException;

public class NasProtocolSearch extends NasCommand {
    private static String TAG = "NasProtocolSearch";

    /**
     * Returns a new instance on every call and caches nothing, so each search carries its own text
     * and path.
     */
    public static synchronized NasProtocolSearch getInstance() {
        NasProtocolSearch nasProtocolSearch = new NasProtocolSearch();
        return nasProtocolSearch;
    }

    @Deprecated
    public NasProtocolSearch() {
        mProc = "/search";
        mUrl = null;
        mMethod = HTTP_GET;
        mSearchText = null;
        mCurrentPath = null;
    }

    public void setSearchText(String searchText) {
        // Percent-encodes the term with FileUtil.encodePath, then turns every %20 left by that
        // encoding into +, the form-style space used in query strings; for example, an encoded
        // my%20file is stored as my+file.
        mSearchText = FileUtil.encodePath(searchText).replace("%20", "+");
        Log.d("TAG", "エンコードされた検索用語=" + mSearchText);
    }

    public void setCurrentPath(String currentpath) {
        mCurrentPath = FileUtil.encodePath(currentpath);
    }


    @Override
    public CommandResponse execute() {
        return sendCommand();
    }

    private CommandResponse sendCommand() {
        CommandResponse result = null;
        HttpURLConnection urlConn = null;
        String strRpc = rpc;
        if (mProc != null) {
            strRpc += mProc;
        }
        // For path P and text T the request string becomes rpc + "/search" + P + "?query=" + T;
        // the "?" is added only together with a path.
        if (mCurrentPath != null) {
            strRpc += mCurrentPath + "?";
        }
        if (mSearchText != null) {
            strRpc += "query=" + mSearchText;
        }
        Log.v(TAG, "getURL-->" + getURL(strRpc));
        // Allows 60 * 1000 = 60000 ms, and is set before the connection is opened.
        setTimeOut(60 * 1000);
        try {
            try {
                urlConn = makeHttpConnection(getURL(strRpc));
            } catch (StorageProtocolException e) {
                throw new NasProtocolException(e);
            }
            // A null connection is reported as code -1 without any request being sent.
            if (urlConn == null) {
                result = new CommandResponse(-1);
                return result;
            }
            urlConn.setRequestMethod("GET");
            // mCookie must not be null here because equals is called on it; the Cookie header is
            // sent only when the cookie is non-empty.
            if (!mCookie.equals(""))
                urlConn.setRequestProperty("Cookie", mCookie);
            urlConn.setRequestProperty("User-Agent", mUserAgent);
            // getResponseCode sends the request, and its HTTP status becomes the response code.
            result = new CommandResponse(urlConn.getResponseCode());
            if (result.isHttpOK()) {
                result.mExtra = parseContentList(urlConn.getInputStream());
            } else {
                // The error body is lowercased with Locale.ROOT so the match does not depend on
                // the device locale; text containing "session" replaces the status with code 0,
                // and any other error keeps the HTTP status.
                String errorstring = getResponseMessage(urlConn.getErrorStream()).toLowerCase(Locale.ROOT);
                if (errorstring.indexOf("session") >= 0) {
                    result = new CommandResponse(0);

                    Log.e(TAG, "session error!!!");
                }
            }
        } catch (SocketException e) {
            // -2 marks a socket-level failure while connecting or reading.
            result = new CommandResponse(-2);
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            // Both branches produce -3; the cancel check only changes what is logged.
            if (isCommandCanceled()) {
                Log.d(TAG, "Command cancelled.");
                result = new CommandResponse(-3);
            } else {
                e.printStackTrace();
                result = new CommandResponse(-3);
            }
        } catch (Exception e) {
            result = new CommandResponse(-1);
            e.printStackTrace();
        }
        return result;
    }

}
