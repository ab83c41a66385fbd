/*
 * Carries out storage requests over HTTP and turns their outcome into coded Response objects.
 * execute posts a form-encoded body, with cookie and user agent, to the storage's base URL plus a
 * path and reads the reply. sendCommand adds one retry when no HTTP reply arrived and the
 * storage's getRedirectURL returns HTTP_OK. getRedirectURL follows 3xx Location headers itself,
 * recursing once per hop under the instance lock, and reads and fills a cache for one configured
 * host. parseContentList turns a streamed JSON array of file records into a sorted list, and
 * getResponse and getResponseWithUrl copy a Response into a CommandResponse.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfo;
import jp.co.belviren.WebAccess.Storage.data.BuffaloNasComCache;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.Storage.protocol.AbstractCommand;
import jp.co.belviren.WebAccess.Storage.protocol.CommandResponse;
import jp.co.belviren.WebAccess.Storage.protocol.Protocol;
import jp.co.belviren.WebAccess.Storage.protocol.StorageProtocolException;
import jp.co.belviren.WebAccess.WebAccessApplication;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class NasCommand extends AbstractCommand {

    private static final String TAG = "StNasCommand";
    /** Redirects followed at most in a row by getRedirectURL, as HttpURLConnection itself allows. */
    private static final int MAX_REDIRECTS = 20;
    /**
     * Current recursion depth of getRedirectURL on this instance; it is raised before each nested
     * call and lowered after it, so it is back to 0 between top-level calls.
     */
    private int mRedirectCount;
    protected String rpc = "/rpc";


    /**
     * mCode holds the HTTP status or, within this class, one of these values: -1 for no connection
     * or an unexpected error, -2 for socket errors and timeouts, -3 for other I/O errors, -4 when
     * a redirect chain does not end on a 200 http(s) URL, -5 for an unknown host, and 0 for a
     * non-200 reply that mentions a session.
     */
    public class Response {
        public int mCode;
        public String mMessage;
        private ArrayList<ContentInfo> mContentInfoArray = new ArrayList<ContentInfo>();

        public Response(int aResponseCode) {
            mCode = aResponseCode;
            mMessage = "";
        }

        /**
         * Stores aName as the name of a single placeholder entry, which getResponseWithUrl later
         * reads back as the URL.
         */
        public Response(int aResponseCode, String aName) {
            mCode = aResponseCode;
            mMessage = "";

            ContentInfo contentinfo = new NasContentInfo(
                    aName,
                    "",
                    false,
                    false,
                    0,
                    0,
                    0,
                    0);
            mContentInfoArray.add(contentinfo);
        }

        public ArrayList<ContentInfo> getList() {
            return mContentInfoArray;
        }
    }

    @Deprecated
    public NasCommand() {
        mUrl = null;
        mProc = null;
        mMethod = null;
        mPostData = null;
    }

    protected String mUrl = null;
    protected String mProc = null;
    protected String mMethod = null;
    protected String mPostData;
    protected String mPath;
    protected String mSearchText;
    protected String mCurrentPath;

    /**
     * Creates a fresh instance on every call, so per-instance state such as mRedirectCount is
     * never shared between callers.
     */
    public synchronized static NasCommand getInstance() {
        NasCommand command = null;
        command = new NasCommand();
        return command;
    }

    /**
     * Returns null for any cookie; in this class, requests go through sendCommand and the
     * three-argument execute instead.
     */
    @Override
    public CommandResponse execute(Protocol.CookieInfo cookieinfo) {
        return null;
    }

    @Override
    public CommandResponse executeWithRetry(Protocol.CookieInfo aCookieInfo, int retry_count) {
        return null;
    }

    /**
     * Plain concatenation with no separator added: a base B and proc "/rpc" give B + "/rpc", so
     * the proc must carry its own leading slash.
     */
    public String getURL(Protocol.CookieInfo aCookieInfo, String aProc) {
        String url = "";
        url += (aCookieInfo.storage.getNasUrl() + aProc);
        return url;
    }

    protected Response sendCommand(Protocol.CookieInfo aCookieInfo, String aBaseUrl, String aPostData) {
        Response aResponse = null;

        aResponse = execute(aCookieInfo, aBaseUrl, aPostData);

        // A negative code means no HTTP reply was received. The storage's getRedirectURL is then
        // asked for a code, and only HTTP_OK allows a second attempt, whose result replaces the
        // first. Any HTTP status, including the session code 0, is returned without a retry.
        if (aResponse.mCode < 0) {
            aResponse.mCode = aCookieInfo.storage.getRedirectURL();
            if (aResponse.mCode == HttpURLConnection.HTTP_OK) {
                aResponse = execute(aCookieInfo, aBaseUrl, aPostData);
            }
        }

        return aResponse;
    }

    /**
     * Never throws: every exception becomes a negative code, and a null connection leaves the
     * initial -1.
     */
    protected Response execute(Protocol.CookieInfo aCookieInfo, String aBaseUrl, String aPostData) {
        Response response = null;
        response = new Response(-1);
        HttpURLConnection http = null;
        try {
            URL url = null;
            try {
                http = makeHttpConnection(getURL(aCookieInfo, aBaseUrl));
            } catch (StorageProtocolException e) {
                throw new NasProtocolException(e);
            }
            if (http != null) {

                http.setDoOutput(true);
                http.setRequestMethod(HTTP_POST);
                url = new URL(getURL(aCookieInfo, aBaseUrl));
                http.setRequestProperty("Host", url.getHost());
                http.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                http.setRequestProperty("Content-Length", String.valueOf(aPostData.length()));
                http.setRequestProperty("User-Agent", mUserAgent);

                if (!aCookieInfo.cookie.equals("")) {
                    http.setRequestProperty("Cookie", aCookieInfo.cookie);
                }

                // レスポンス取得
                OutputStream out = http.getOutputStream();
                OutputStreamWriter ow = new OutputStreamWriter(out);
                ow.write(aPostData);
                // Closing the writer flushes the form body, so the request is fully sent before
                // getResponseCode reads the status.
                ow.close();
                out.close();
                response = new Response(http.getResponseCode());
                if (response.mCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = http.getInputStream();
                    BufferedReader buf = new BufferedReader(new InputStreamReader(in));
                    String read = null;
                    // readLine drops line terminators, so a body of "a", newline, "b" is stored as
                    // "ab".
                    while ((read = buf.readLine()) != null) {
                        response.mMessage += read;
                    }
                    in.close();
                    buf.close();
                    Log.d(TAG, "HTTP_OK : message = " + response.mMessage);
                } else {
                    // getErrorStream can return null when the server sent no body, and mMessage
                    // then stays empty.
                    InputStream in = http.getErrorStream();
                    if (in != null) {
                        BufferedReader buf = new BufferedReader(new InputStreamReader(in));
                        String read = null;
                        while ((read = buf.readLine()) != null) {
                            response.mMessage += read;
                        }
                        in.close();
                        buf.close();
                    }
                    // session error
                    if (response.mMessage.toLowerCase(Locale.ROOT).indexOf("session") >= 0) {
                        response.mCode = 0;
                    }
                    Log.e(TAG, "HTTP_NG : code = " + response.mCode);
                    Log.e(TAG, response.mMessage);
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response = new Response(-2);
        } catch (SocketException e) {
            e.printStackTrace();
            response = new Response(-2);
        } catch (IOException e) {
            e.printStackTrace();
            response = new Response(-3);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(-1);
        }
        return response;
    }

    /**
     * Resolves urlseed to the URL at the end of its chain of 3xx replies. It returns 200 with that
     * URL in mMessage when the chain ends on a 200 http or https URL, and a negative code
     * otherwise.
     */
    public Response getRedirectURL(String urlseed) {

        Response aResponsePackage = null;
        Log.d(TAG, "getRedirectURL (Storage) : urlseed = " + urlseed);

        boolean isNasUrl = false;
        String nasName = null;
        BuffaloNasComCache nasCache = null;
        URL nasURL = null;

        try {
            nasURL = new URL(urlseed);
            // Only a URL whose host equals the application's host constant uses the cache, and
            // only when a name can be taken from it; a malformed urlseed just prints its stack
            // trace here and continues with isNasUrl false.
            if (WebAccessApplication.BUFFALO_NAS_URL.equals(nasURL.getHost())) {
                isNasUrl = true;

                nasName = Nas.getNasNameAtURL(urlseed);
                if (nasName != null) {
                    nasCache = BuffaloNasComCache.getBuffaloNasCache(urlseed);
                }
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        // A cache hit returns without any network access; a miss, where the redirect string is
        // null, falls through to a live request.
        if (nasCache != null) {
            String redirecturl = BuffaloNasComCache.getRedirectURLString(urlseed, nasCache);
            if (redirecturl != null) {
                aResponsePackage = new Response(HttpURLConnection.HTTP_OK);
                aResponsePackage.mMessage = redirecturl;
                Log.d(TAG, "buffalonas com cache message = " + aResponsePackage.mMessage);
                return aResponsePackage;
            } else {
                Log.e(TAG, "buffalonas com getRedirectURL failed.");
            }
        }

        // For the configured host, the cache class's access-sleep helper runs before each live
        // request, and its access-time renewal runs once a connection exists.
        if (isNasUrl) {
            BuffaloNasComCache.buffaloNasAccessSleep();
        }

        // Serializes the network part per instance, so concurrent callers wait; the recursive call
        // below re-enters on the same thread, which Java's reentrant monitor allows.
        synchronized (this) {
            HttpURLConnection http = null;
            try {
                // Starts at HTTP_OK, so a null connection still reaches the branches below; newurl
                // then stays null and the result is -4.
                int status = HttpURLConnection.HTTP_OK;
                try {
                    http = makeHttpConnection(urlseed);
                    Log.v(TAG, "http.getResponseCode() start.");

                    if (http != null) {
                        status = http.getResponseCode();
                    }
                } catch (StorageProtocolException e) {
                    e.printStackTrace();

                    // After a failed first connection it waits 2 s, connects again, waits 1 s
                    // more, then reads the status with connect and read timeouts tripled. An
                    // interruption or other error here sets status to -1, and if the second
                    // connect also fails, http stays null and the result is -4.
                    try {
                        // that second access, if first access was failed.
                        Thread.sleep(2000);

                        try {
                            http = makeHttpConnection(urlseed);
                            Thread.sleep(1000);
                            if (http != null) {
                                http.setConnectTimeout(mTimeout * 3);
                                http.setReadTimeout(mTimeout * 3);
                                status = http.getResponseCode();
                            }
                        } catch (StorageProtocolException spe) {
                            e.printStackTrace();
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        status = -1;
                    }
                }

                String alocation = null;
                URL basedurl = null;
                if (http != null) {
                    basedurl = http.getURL();
                    alocation = http.getHeaderField("Location");

                    if (isNasUrl) {
                        BuffaloNasComCache.renewBuffaloNasAccessTime();
                    }
                }

                String newurl = null;
                if (basedurl != null) {
                    if (alocation == null) {
                        alocation = "";
                    }
                    URL postURL = new URL(basedurl, alocation);
                    newurl = postURL.toString();
                }

                Log.d(TAG, "getRedirectURL : " + newurl);
                // A 3xx pointing somewhere new recurses; comparing with urlseed stops a
                // self-redirect loop, and MAX_REDIRECTS a longer one (its last 3xx gives -4). The
                // deeper call's code is kept, but mMessage is set to this hop's target, and that
                // value is what gets cached.
                if (HttpURLConnection.HTTP_MULT_CHOICE <= status
                        && status < HttpURLConnection.HTTP_BAD_REQUEST && newurl != null
                        && !newurl.equals(urlseed) && mRedirectCount < MAX_REDIRECTS) {
                    mRedirectCount++;
                    aResponsePackage = getRedirectURL(newurl);
                    // The nested call catches its own exceptions and so always returns here, which
                    // keeps the depth count balanced.
                    mRedirectCount--;
                    aResponsePackage.mMessage = newurl;
                    if (isNasUrl && nasName != null) {
                        BuffaloNasComCache.putBuffaloNasCache(aResponsePackage.mMessage, nasName);
                    }
                } else {
                    // Outside the redirect branch, only a 200 on an http or https URL counts as
                    // success. A 404, a 3xx pointing back to urlseed, or a null newurl all give
                    // -4, with mMessage set to newurl, which may be null.
                    boolean isSchemedUrl = false;
                    if (status == HttpURLConnection.HTTP_OK && newurl != null
                            && (newurl.startsWith("http://") || newurl.startsWith("https://"))) {
                        isSchemedUrl = true;
                    }
                    if (isSchemedUrl) {
                        aResponsePackage = new Response(200);
                    } else {
                        aResponsePackage = new Response(-4);
                    }
                    aResponsePackage.mMessage = newurl;
                    // Only successful endpoints are cached in this branch, and a cache write also
                    // needs a name taken from the URL.
                    if (isNasUrl && isSchemedUrl && nasName != null) {
                        BuffaloNasComCache.putBuffaloNasCache(aResponsePackage.mMessage, nasName);
                    }
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                aResponsePackage = new Response(-2);
            } catch (SocketException e) {
                e.printStackTrace();
                aResponsePackage = new Response(-2);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                aResponsePackage = new Response(-5);
            } catch (IOException e) {
                e.printStackTrace();
                aResponsePackage = new Response(-3);
            } catch (Exception e) {
                e.printStackTrace();
                aResponsePackage = new Response(-1);
            } finally {
                // Runs on every path, so the connection is released even when reading the status
                // or headers failed.
                if (http != null) {
                    http.disconnect();
                }
            }
        }
        return aResponsePackage;
    }

    /**
     * Wraps aJson as the value of "data" inside a head object and returns head, so any JSON value,
     * including an array or scalar, can be read through "data"; for example "[1,2]" gives
     * {"data":[1,2]}. Malformed input is printed and rethrown.
     */
    public JSONObject wrapextJSON(final String aJson) throws JSONException {
        JSONObject jobject = null;
        String json = "{\"head\":{\"data\":" + aJson + "}}";
        try {
            jobject = new JSONObject(json);

            Log.v(TAG, "jsonextract start");
            JSONObject out = jobject.getJSONObject("head");
            Log.v(TAG, "jsonextract out");

            return out;
        } catch (JSONException aJsonException) {
            aJsonException.printStackTrace();
            throw aJsonException;
        }
    }

    /**
     * Builds a Response that carries only a code, with an empty message and an empty entry list.
     */
    public Response getDummyResponse(int aCode) {
        return new Response(aCode);
    }

    /**
     * Streams the JSON with Jackson; if the first token is not an array, the result is an empty
     * list. Each object element becomes one NasContentInfo, with absent fields left as an empty
     * string, false or 0, and each non-object element is skipped whole.
     */
    public ContentListInfo parseContentList(InputStream in) throws JSONException,
            JsonParseException, IOException {
        ArrayList<ContentInfo> infolist = new ArrayList<ContentInfo>();
        JsonParser jp = new JsonFactory().createJsonParser(in);
        // 文字列が配列で始まっているかチェック
        if (jp.nextToken() == JsonToken.START_ARRAY) {
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                String fname = "";
                String fpath = "";
                Boolean fdirectory = false;
                Boolean fwritable = false;
                long fsize = 0;
                int fatime = 0;
                int fmtime = 0;
                int fctime = 0;
                // JSONObjectかどうかチェックしては処理
                if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        // The current token is a field name; nextToken moves to its value, which
                        // the branches below read. For an unknown field, skipChildren passes over
                        // a nested object or array, and a scalar value is already consumed.
                        String fieldNmae = jp.getCurrentName();
                        jp.nextToken();
                        if ("name".equals(fieldNmae)) {
                            // フィールドnameに対応する文字列を取り出す。
                            fname = jp.getText();
                        } else if ("path".equals(fieldNmae)) {
                            // フィールドpathに対応する文字列を取り出す。
                            fpath = jp.getText();
                        } else if ("directory".equals(fieldNmae)) {
                            // フィールドdirectoryに対応するboolean値を取り出す。
                            fdirectory = jp.getBooleanValue();
                        } else if ("writable".equals(fieldNmae)) {
                            // フィールドwritableに対応するboolean値を取り出す。
                            fwritable = jp.getBooleanValue();
                        } else if ("size".equals(fieldNmae)) {
                            // フィールドsizeに対応するlong値を取り出す。
                            fsize = jp.getLongValue();
                        } else if ("atime".equals(fieldNmae)) {
                            // フィールドatimeに対応するint値を取り出す。
                            fatime = jp.getIntValue();
                        } else if ("mtime".equals(fieldNmae)) {
                            // フィールドmtimeに対応するint値を取り出す。
                            fmtime = jp.getIntValue();
                        } else if ("ctime".equals(fieldNmae)) {
                            // フィールドctimeに対応するint値を取り出す。
                            fctime = jp.getIntValue();
                        } else {
                            // それ以外の無駄要素はスキップ
                            jp.skipChildren();
                        }
                    }
                    ContentInfo list = new NasContentInfo(fname, fpath, fdirectory, fwritable,
                            fsize, fatime, fmtime, fctime);

                    // Entries whose name starts with a dot are left out; a missing or empty name
                    // makes charAt(0) throw StringIndexOutOfBoundsException out of this method.
                    if (list.getName().charAt(0) != '.') {
                        infolist.add(list);
                    }
                } else {
                    // JSONObjectではない場合は、無駄要素なのでスキップします。
                    jp.skipChildren();
                }
            }
        }

        // Sorts directories first, since Boolean ranks true above false and b is compared to a,
        // then by case-sensitive name. For example, dir "b", file "A" and dir "B" sort to B, b, A.
        Collections.sort(infolist, new Comparator<ContentInfo>() {
            @Override
            public int compare(ContentInfo a, ContentInfo b) {
                int ret = b.isDirectory().compareTo(a.isDirectory());
                if (ret == 0) {
                    return a.getName().compareTo(b.getName());
                } else {
                    return ret;
                }
            }
        });

        return new ContentListInfo(infolist, 0, 0, infolist.size());
    }

    protected CommandResponse getResponse(Response aResposne) {

        return new CommandResponse(aResposne.mCode, aResposne.mMessage, null, null, aResposne);
    }

    /**
     * The URL is the name of the first entry, as set by Response(int, String); a Response built
     * from a code alone has an empty list and gives a null URL.
     */
    protected CommandResponse getResponseWithUrl(Response aResposne) {

        String aUrl = null;
        ArrayList<ContentInfo> aList = aResposne.getList();
        if (aList.size() > 0) {
            aUrl = aList.get(0).getName();
        }
        return new CommandResponse(aResposne.mCode, aResposne.mMessage, aUrl, null, aResposne);
    }
}
