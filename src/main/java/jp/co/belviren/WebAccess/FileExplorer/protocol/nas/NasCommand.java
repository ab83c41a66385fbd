/*
 * Talks to a NAS over HTTP. sendCommand posts form data to the NAS base URL plus a method path and
 * returns the status and body in the inner Response. getRedirectURL follows redirects from a seed
 * URL and collects Link header targets with their page titles, while parseContentList turns a JSON
 * array of entries into a sorted list. The NAS and the cookie are static, so every instance shares
 * them, and setNas must run before getURL or sendCommand dereference the NAS. Failures come back
 * as negative codes instead of exceptions: -1 general, -2 socket or timeout, -3 other I/O, and in
 * getRedirectURL, -4 for no usable target and -5 for unknown host.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol.nas;

import android.util.ArrayMap;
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
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cache.RedirectCache;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.ContentListInfo;
import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfo;
import jp.co.belviren.WebAccess.FileExplorer.protocol.AbstractCommand;
import jp.co.belviren.WebAccess.FileExplorer.protocol.CommandResponse;
import jp.co.belviren.WebAccess.FileExplorer.protocol.StorageProtocolException;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class NasCommand extends AbstractCommand {

    protected String rpc = "/rpc";

    protected String mPath;

    protected String mSearchText;

    protected String mCurrentPath;

    private static final String TAG = "NasCommand";

    /** Redirects followed at most in a row by getRedirectURL, as HttpURLConnection itself allows. */
    private static final int MAX_REDIRECTS = 20;
    /**
     * Current nesting depth of getRedirectURL on this instance; it is raised before each nested
     * call and lowered after it returns, so it is back to zero when the outer call ends.
     */
    private int mRedirectCount;

    /**
     * Thirty seconds, used by getHTMLTitle for the second, title-reading request.
     */
    private static final int CONNECTION_TIMEOUT_GET_HTML_TITLE = 30 * 1000;

    /**
     * Sent as the Cookie header by execute only when non-empty; being static, one value serves all
     * instances, and clearCookie resets it.
     */
    protected static String mCookie = "";

    protected static Nas mNas;

    protected String mProc;

    protected String mMethod;

    /**
     * Copied from the NAS at construction; getURL reads mNas directly, so a later setNas changes
     * requests but not this field.
     */
    protected String mUrl;

    protected String mPostData;

    /**
     * Holds a result from execute or getRedirectURL: mCode is an HTTP status or a negative failure
     * code, mMessage the body or redirect target, and mOther maps a Link entry index to its url,
     * htmlTitle and optional force value. As an inner class it needs an enclosing NasCommand.
     */
    public class Response {
        public int mCode;

        public String mMessage;

        public ArrayMap<Integer, HashMap> mOther;

        private ArrayList<ContentInfo> mContentInfoArray = new ArrayList<ContentInfo>();

        public Response(int code) {
            this.mCode = code;
            this.mMessage = "";
            this.mOther = new ArrayMap<Integer, HashMap>();
        }

        /**
         * Returns the list object itself, so changes made by the caller show up in this Response.
         */
        public ArrayList<ContentInfo> getList() {
            return mContentInfoArray;
        }
    }

    @Deprecated
    public NasCommand() {
        // mUrl stays null when no NAS has been set yet.
        if (mNas != null) {
            mUrl = mNas.getUrl();
        }
        mProc = null;
        mMethod = null;
        mPostData = null;
    }

    /**
     * Builds a new instance on each call; nothing is shared between instances but the static NAS
     * and cookie.
     */
    public static synchronized NasCommand getInstance() {
        NasCommand object = new NasCommand();
        return object;
    }

    public static void clearCookie() {
        mCookie = "";
    }

    public static void setNas(Nas nas) {
        mNas = nas;
    }

    public String getURL(String path) {
        return mNas.getUrl() + path;
    }

    protected Response sendCommand(String method, String postdata) {
        // A negative code means no HTTP status was obtained. The NAS redirect status then becomes
        // the code, and only when it is 200 is the request sent once more. Otherwise the caller
        // sees that status, not the original negative code.
        Response res = execute(method, postdata);
        if (res.mCode < 0) {
            res.mCode = mNas.getRedirectStatus();
            if (res.mCode == HttpURLConnection.HTTP_OK) {
                res = execute(method, postdata);
            }
        }
        return res;
    }

    /**
     * Posts postdata to getURL(method) and joins the reply body line by line into mMessage, with
     * line breaks dropped. A null connection gives -1, exceptions become negative codes in the
     * catch clauses, and finally always disconnects.
     */
    protected Response execute(String method, String postdata) {
        HttpURLConnection http = null;
        try {
            try {
                http = makeHttpConnection(getURL(method));
            } catch (StorageProtocolException e) {
                throw new NasProtocolException(e);
            }
            if (http != null) {
                http.setDoOutput(true);
                http.setRequestMethod(HTTP_POST);
                URL url = new URL(getURL(method));
                http.setRequestProperty("Host", url.getHost());
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Counts characters, which equals the bytes sent only while postdata is
                // single-byte text, as URL-encoded form data is.
                http.setRequestProperty("Content-Length", String.valueOf(postdata.length()));
                http.setRequestProperty("User-Agent", mUserAgent);
                if (!mCookie.equals("")) {
                    http.setRequestProperty("Cookie", mCookie);
                }

                OutputStream out = http.getOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(out);
                writer.write(postdata);
                // Closing the writer flushes the buffered body; this has to happen before
                // getResponseCode, which ends the request.
                writer.close();
                out.close();

                Response res = new Response(http.getResponseCode());
                if (res.mCode == HttpURLConnection.HTTP_OK) {

                    InputStream in = http.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                    String line = null;
                    while ((line = rd.readLine()) != null) {
                        res.mMessage += line;
                    }
                    in.close();
                    rd.close();
                    Log.d(TAG, "HTTP_OK : message = " + res.mMessage);
                } else {
                    // When the server sends no error body, getErrorStream returns null, and the
                    // NullPointerException from the reader ends the call as -1.
                    InputStream in = http.getErrorStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                    String line = null;
                    while ((line = rd.readLine()) != null) {
                        res.mMessage += line;
                    }
                    // An error body mentioning "session" in any case turns the code into 0; for
                    // example, a 403 whose body contains "Session" is returned as 0.
                    if (res.mMessage.toLowerCase(Locale.ROOT).indexOf("session") >= 0) {
                        res.mCode = 0;
                    }

                    Log.e(TAG, "HTTP_NG : code = " + res.mCode);
                    Log.e(TAG, "" + res.mMessage);
                    in.close();
                    rd.close();
                }
                return res;
            }
            return new Response(-1);
        } catch (SocketTimeoutException e) {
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
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * Resolves where urlseed finally leads. A seed on the WebAccessApplication.nasUrl host that
     * names a share is first looked up in RedirectCache. Otherwise the URL is requested, with one
     * retry on connection failure. Location is resolved against the response URL, Link headers go
     * into mOther, and a 3xx to a different URL is followed recursively. The result is 200 with an
     * absolute http or https target, or a negative code.
     */
    public Response getRedirectURL(String urlseed) {
        Log.d(TAG, "getRedirectURL (FileExplorer) : urlseed = " + urlseed);

        boolean isNeedBuffaloNasAccessSleep = false;
        String nasName = null;
        RedirectCache cache = null;
        try {
            URL url = new URL(urlseed);
            if (WebAccessApplication.nasUrl.equals(url.getHost())) {
                nasName = Nas.parseShareName(urlseed);
                if (nasName != null) {
                    cache = RedirectCache.lookup(urlseed);
                }

                // Set for every seed on that host, even without a share name, so beginRequest and
                // endRequest bracket the request whether or not the cache applies.
                isNeedBuffaloNasAccessSleep = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (cache != null) {
            // A hit returns a made-up 200 with an empty mOther and no request to the server; a
            // miss falls through to a real request.
            String redirectURLString = RedirectCache.getCachedUrl(urlseed, cache);
            if (redirectURLString != null) {
                Response res = getDummyResponse(HttpURLConnection.HTTP_OK);
                res.mMessage = redirectURLString;

                Log.d(TAG, "buffalonas com cache message = " + res.mMessage);

                return res;
            }
            Log.e(TAG, "buffalonas com getRedirectURL failed.");
        }
        if (isNeedBuffaloNasAccessSleep) {
            RedirectCache.beginRequest();
        }

        HttpURLConnection http = null;
        try {
            // Starts at 200 so that, when no connection is made, the outcome rests on redirect
            // being null, which gives -4 below.
            int code = HttpURLConnection.HTTP_OK;
            try {
                http = makeHttpConnection(urlseed);

                Log.v(TAG, "http.getResponseCode() start.");
                if (http != null) {
                    code = http.getResponseCode();
                }
            } catch (StorageProtocolException e) {
                e.printStackTrace();
                // retry once, with longer timeouts
                try {
                    // The retry waits 2 s, connects again, pauses 1 s more and triples both
                    // timeouts. If it fails too, code keeps its initial 200 and http stays null.
                    Thread.sleep(2000);
                    try {
                        http = makeHttpConnection(urlseed);
                        Thread.sleep(1000);
                        if (http != null) {
                            http.setConnectTimeout(mTimeout * 3);
                            http.setReadTimeout(mTimeout * 3);
                            code = http.getResponseCode();
                        }
                    } catch (StorageProtocolException retryException) {
                        e.printStackTrace();
                    }
                } catch (Exception retryException) {
                    retryException.printStackTrace();
                }
            }
            Log.v(TAG, "http.getResponseCode() end. code = " + code);

            URL myUrl = null;
            String nextURLString = null;
            if (http != null) {
                myUrl = http.getURL();
                nextURLString = http.getHeaderField("Location");

                if (isNeedBuffaloNasAccessSleep) {
                    // Runs only when a connection was obtained, so a failed connection leaves
                    // beginRequest without this matching call.
                    RedirectCache.endRequest();
                }
            }
            String redirect = null;
            if (myUrl != null) {
                if (nextURLString == null) {
                    nextURLString = "";
                }
                URL nextUrl = new URL(myUrl, nextURLString);
                redirect = nextUrl.toString();
            }
            Log.d(TAG, "getRedirectURL : " + redirect);
            Log.d(TAG, "code: " + code);

            ArrayMap<Integer, HashMap> other = new ArrayMap<Integer, HashMap>();

            // Link headers are read only when no NAS is set or the NAS does not use a custom URL.
            // The header name must match "Link" exactly, including case.
            boolean dnsServerFlg = mNas != null ? !mNas.isUseCustomUrl() : true;
            if (dnsServerFlg && (http != null)) {
                for (Map.Entry<String, List<String>> e : http.getHeaderFields().entrySet()) {
                    if ((e.getKey() != null) && e.getKey().contentEquals("Link")) {
                        List<String> LinkArray = e.getValue();

                        for (int i = 0; i < LinkArray.size(); i++) {
                            Log.d(TAG, "LinkArray[" + i + "]:" + LinkArray.get(i));

                            // get url from LinkArray
                            String targetURL = null;

                            try {
                                targetURL =
                                        LinkArray.get(i).substring(
                                                LinkArray.get(i).indexOf("<") + 1,
                                                LinkArray.get(i).indexOf(">"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (targetURL != null) {
                                // get title from html by getHTMLTitle()
                                String targetTitle = getHTMLTitle(targetURL);

                                // Memo force data in url
                                HashMap<String, String> map = new HashMap<String, String>();
                                // A target that is not a valid URI throws URISyntaxException,
                                // which ends the whole call with -1. For a parameter whose text
                                // contains "force", the text after the first '=' is stored, so
                                // "force=1" stores "1", and a later match overwrites an earlier
                                // one.
                                List<NameValuePair> pairList = URLEncodedUtils.parse(new URI(targetURL), "UTF-8");
                                for (NameValuePair nvPair : pairList) {
                                    if (nvPair.toString().contains("force")) {
                                        String parts[] = nvPair.toString().split("=");
                                        if (parts.length > 1 && parts[1] != null) {
                                            map.put("force", parts[1]); // force
                                        }
                                    }
                                }

                                // Both branches set url, and htmlTitle falls back to the URL when
                                // the title fetch failed (null) or found no title text (empty).
                                if (targetTitle != null) {
                                    Log.d(TAG, "targetURL:" + targetURL);
                                    if (!"".equals(targetTitle)) {
                                        map.put("htmlTitle", targetTitle);
                                    } else {
                                        map.put("htmlTitle", targetURL);
                                    }
                                    map.put("url", targetURL);

                                    // insert string to map
                                    other.put(i, map);
                                } else {
                                    map.put("htmlTitle", targetURL);
                                    map.put("url", targetURL);
                                    other.put(i, map);
                                }
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "res.mOther:" + other);

            // On a 3xx that leads elsewhere, recurse (up to MAX_REDIRECTS in a row; past that the
            // 3xx ends as -4 below), then overwrite message and links with this level's. The top
            // call thus reports the first hop's target and the last hop's code.
            if (HttpURLConnection.HTTP_MULT_CHOICE <= code
                    && code < HttpURLConnection.HTTP_BAD_REQUEST && redirect != null
                    && !redirect.equals(urlseed) && mRedirectCount < MAX_REDIRECTS) {
                mRedirectCount++;
                Response res = getRedirectURL(redirect);
                mRedirectCount--;
                res.mMessage = redirect;
                res.mOther = other;
                // put RedirectCache
                if (isNeedBuffaloNasAccessSleep) {
                    // Only a chain that ends in 200 is cached, stored under the share name with
                    // the first hop's target.
                    if (nasName != null && res.mCode == HttpURLConnection.HTTP_OK) {
                        RedirectCache.put(res.mMessage, nasName);
                    }
                }
                return res;
            }

            // With no further redirect, success needs a 200 and an absolute http or https target.
            // A 3xx to itself, a chain past MAX_REDIRECTS, or a 4xx or 5xx all give -4, with the
            // resolved URL still in mMessage.
            boolean isValidRedirect =
                    (code == HttpURLConnection.HTTP_OK)
                            && (redirect != null)
                            && (redirect.startsWith("http://")
                            || (redirect.startsWith("https://")));
            Response res = null;
            if (isValidRedirect) {
                res = new Response(HttpURLConnection.HTTP_OK);
            } else {
                res = new Response(-4);
            }
            res.mMessage = redirect;
            res.mOther = other;

            // put RedirectCache
            if (isValidRedirect && isNeedBuffaloNasAccessSleep) {
                if (nasName != null) {
                    RedirectCache.put(res.mMessage, nasName);
                }
            }

            return res;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new Response(-2);
        } catch (SocketException e) {
            e.printStackTrace();
            return new Response(-2);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return new Response(-5);
        } catch (IOException e) {
            e.printStackTrace();
            return new Response(-3);
        } catch (Exception e) {
            e.printStackTrace();
            return new Response(-1);
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * Fetches the URL twice. The first probe does not follow redirects, so only a direct 200 goes
     * on; the second follows them, sends the default locale as Accept-Language and waits up to 30
     * s. The result is the text of all title elements, empty when there are none, or null on a
     * non-200 probe or an IOException.
     */
    public String getHTMLTitle(String url) {
        String title = null;
        Connection conn = Jsoup.connect(url);
        Connection.Response resp = null;

        try {
            resp = conn.followRedirects(false).execute();
            if (resp.statusCode() == HttpURLConnection.HTTP_OK) {
                title =
                        Jsoup
                        .connect(url)
                        .header("Accept-Language", localeToBcp47Language(Locale.getDefault()))
                        .timeout(CONNECTION_TIMEOUT_GET_HTML_TITLE)
                        .get()
                        .getElementsByTag("title")
                        .text();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return title;
    }

    /**
     * Builds a language, region and variant tag by hand. For example, Locale("iw", "IL") gives
     * "he-IL", Locale("", "US") gives "und-US", and a "NY" variant outside the Nynorsk case is
     * dropped because it is too short.
     */
    private static String localeToBcp47Language(Locale locale) {
        String language = locale.getLanguage();
        String region = locale.getCountry();
        String variant = locale.getVariant();

        // special case for Norwegian Nynorsk since "NY" cannot be a variant
        // as per BCP 47
        if (language.equals("no") && region.equals("NO") && variant.equals("NY")) {
            language = "nn";
            region = "NO";
            variant = "";
        }

        if (language.isEmpty() || !language.matches("\\p{Alpha}{2,8}")) {
            language = "und"; // unknown or invalid language
        } else if (language.equals("iw")) {
            language = "he"; // correct deprecated "Hebrew"
        } else if (language.equals("in")) {
            language = "id"; // correct deprecated "Indonesian"
        } else if (language.equals("ji")) {
            language = "yi"; // correct deprecated "Yiddish"
        }

        // ensure valid country code, if not well-formed, it's omitted
        if (!region.matches("\\p{Alpha}{2}|\\p{Digit}{3}")) {
            region = "";
        }

        // variant subtags that begin with a letter must be at least 5
        // characters long
        if (!variant.matches("\\p{Alnum}{5,8}|\\p{Digit}\\p{Alnum}{3}")) {
            variant = "";
        }

        // build BCP 47 language tag
        StringBuilder bcp47Tag = new StringBuilder(language);
        if (!region.isEmpty()) {
            bcp47Tag.append('-').append(region);
        }
        if (!variant.isEmpty()) {
            bcp47Tag.append('-').append(variant);
        }

        return bcp47Tag.toString();
    }

    /**
     * Nests origJSON as the value of "data" inside a "head" object and returns that head object.
     * For example, "[1,2]" yields {"data":[1,2]}, so arrays and scalars alike can be read through
     * the data key. Malformed input is logged and the JSONException is rethrown.
     */
    public JSONObject wrapextJSON(String origJSON) throws JSONException {
        String fixJSON = "{" + "\"" + "head" + "\"" + ":{" + "\"" + "data" + "\"" + ":" +
                origJSON + "}}";

        JSONObject jObject = null;

        try {
            jObject = new JSONObject(fixJSON);

            Log.v(TAG, "jsonextract start");
            jObject = jObject.getJSONObject("head");
            Log.v(TAG, "jsonextract out");
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        return jObject;
    }

    /**
     * Makes an empty Response with the given code and no network access; getRedirectURL uses it
     * for cache hits.
     */
    public Response getDummyResponse(int code) {
        Response res = new Response(code);
        return res;
    }

    /**
     * Streams a JSON array of objects with Jackson. Known fields fill a NasContentInfo, and
     * unknown ones, nested values included, are skipped. Input that does not start with an array
     * gives an empty list, and elements that are not objects are skipped. The list is sorted with
     * directories first, then by name.
     */
    public ContentListInfo parseContentList(InputStream in) throws JSONException, JsonParseException, IOException {
        ArrayList<ContentInfo> list = new ArrayList<ContentInfo>();

        // get a token stream from the input
        JsonFactory factory = new JsonFactory();
        JsonParser parser = factory.createJsonParser(in);

        if (parser.nextToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY) {

                if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                    String name = "";
                    String path = "";
                    // Fields missing from an object keep these defaults.
                    long length = 0;
                    int access_time = 0;
                    int write_time = 0;
                    int change_time = 0;
                    Boolean isDir = false;
                    Boolean isWritable = false;

                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        String field = parser.getCurrentName();
                        // Moves from the field name to its value. For an object or array value,
                        // skipChildren jumps to its end token, so the loop resumes at the next
                        // field.
                        parser.nextToken();
                        if ("name".equals(field)) {
                            name = parser.getText();
                        } else if ("path".equals(field)) {
                            path = parser.getText();
                        } else if ("directory".equals(field)) {
                            isDir = parser.getBooleanValue();
                        } else if ("writable".equals(field)) {
                            isWritable = parser.getBooleanValue();
                        } else if ("size".equals(field)) {
                            length = parser.getLongValue();
                        } else if ("atime".equals(field)) {
                            access_time = parser.getIntValue();
                        } else if ("mtime".equals(field)) {
                            write_time = parser.getIntValue();
                        } else if ("ctime".equals(field)) {
                            change_time = parser.getIntValue();
                        } else {
                            parser.skipChildren();
                        }
                    }
                    ContentInfo content =
                            new NasContentInfo(name, path, isDir, isWritable, length, access_time,
                                    write_time, change_time);
                    // Hides entries whose name begins with '.'. An object with no name keeps the
                    // empty default, and charAt(0) on it throws StringIndexOutOfBoundsException.
                    if (content.getName().charAt(0) != '.') {
                        list.add(content);
                    }
                } else {
                    parser.skipChildren();
                }
            }
        }

        Collections.sort(list, new Comparator<ContentInfo>() {

            @Override
            public int compare(ContentInfo lhs, ContentInfo rhs) {
                // Comparing rhs to lhs puts directories ahead of files. Ties use String.compareTo,
                // which is case-sensitive, so "Zeta" sorts before "alpha".
                int result = rhs.isDirectory().compareTo(lhs.isDirectory());
                if (result == 0) {
                    result = lhs.getName().compareTo(rhs.getName());
                }
                return result;
            }

        });

        ContentListInfo clinfo = new ContentListInfo(list, 0, 0, list.size());

        return clinfo;
    }

    @Override
    public CommandResponse execute() {
        return null;
    }

    /**
     * Carries over the code and message and passes the Response itself as the last argument, with
     * null for the two before it.
     */
    protected CommandResponse getResponse(Response result) {
        CommandResponse commandResponse =
                new CommandResponse(result.mCode, result.mMessage, null, null, result);
        return commandResponse;
    }

}
