/*
 * Sends HTTP requests to a NAS server and turns each reply into a NasResponse that holds a status
 * code, body or target text, and any Link-header targets. postForm posts a form-encoded body to a
 * path joined to the static nas server URL and sends the shared static cookie; postFormRetry runs
 * it again once when the redirect status check allows. getRedirectUrl follows 3xx replies
 * recursively, reads and fills RedirectCache for NAS-host URLs, and uses getPageTitle to label
 * each Link target. parseFileList streams a JSON array into a sorted FileListing, and parseHead
 * wraps raw text so org.json can parse it. Negative codes mark local failures: -1 other exception,
 * -2 socket or timeout, -3 other I/O, -4 unusable redirect, -5 unknown host.
 */
package nas.protocol;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.ApiResponse;
import cache.RedirectCache;
import app.model.file.FileListing;
import app.model.file.NasFileInfo;
import app.ui3.SortComparator;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import w3.NasHttpClients;

public class NasCommand extends NasHttpClients {
    private static final String COMPTAG = "NasCommand";
    /**
     * Shared by every instance because it is static; postForm adds it as the Cookie header only
     * when it is not the empty string.
     */
    public static String cookie = "";
    /**
     * Must be set before buildUrl, postForm or postFormRetry run, since its serverUrl prefixes
     * every path; getRedirectUrl also copes with null here and then always gathers Link headers.
     */
    public static Nas nas;
    /** Redirects followed at most in a row by getRedirectUrl, as HttpURLConnection itself allows. */
    private static final int MAX_REDIRECTS = 20;
    /**
     * Depth of the redirect chain being followed by this instance; getRedirectUrl raises it before
     * each recursive hop and lowers it after, and each hop catches its own exceptions, so it
     * returns to its starting value.
     */
    private int redirectCount;
    public String baseUrl;
    public String sessionId;
    public String token;
    public String rootPath = null;

    @Deprecated
    public NasCommand() {
    }

    /**
     * Builds a new instance on every call, so callers never share redirectCount; the locks only
     * cover construction.
     */
    public static synchronized NasCommand getInstance() {
        NasCommand command;
        synchronized (NasCommand.class) {
            command = new NasCommand();
        }
        return command;
    }

    /**
     * code holds an HTTP status, 0 for an error body that mentions the session, or a negative
     * local failure code; linkInfo maps a Link value's index to its "url", "htmlTitle" and
     * optional "force" entries.
     */
    public static final class NasResponse {
        public int code;
        public String message;
        public ArrayMap<Integer, HashMap<String, String>> linkInfo;

        public NasResponse(int code) {
            new ArrayList<>();
            this.code = code;
            message = "";
            linkInfo = new ArrayMap<>();
        }
    }

    /**
     * The NasResponse itself travels as the payload, so callers can still reach linkInfo through
     * the ApiResponse.
     */
    public static ApiResponse wrap(NasResponse res) {
        return new ApiResponse(res.code, res, res.message);
    }

    /**
     * Builds a hyphenated language tag from the locale's parts, dropping any part that fails its
     * pattern: en_US gives "en-US", iw_IL gives "he-IL", and no_NO_NY gives "nn-NO".
     */
    public static String formatLocale(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();
        if (language.equals("no") && country.equals("NO") && variant.equals("NY")) {
            language = "nn";
            country = "NO";
            variant = "";
        }
        // An empty language or one that is not 2 to 8 letters becomes "und"; the three legacy
        // codes are mapped to their current forms.
        if (language.isEmpty() || !language.matches("\\p{Alpha}{2,8}")) {
            language = "und";
        } else if (language.equals("iw")) {
            language = "he";
        } else if (language.equals("in")) {
            language = "id";
        } else if (language.equals("ji")) {
            language = "yi";
        }
        // Country must be two letters or three digits, so "US" and "419" stay but "USA" is
        // dropped.
        if (!country.matches("\\p{Alpha}{2}|\\p{Digit}{3}")) {
            country = "";
        }
        // Variant must be 5 to 8 alphanumerics or a digit followed by 3 alphanumerics, so "POSIX"
        // stays and "NY" is dropped.
        if (!variant.matches("\\p{Alnum}{5,8}|\\p{Digit}\\p{Alnum}{3}")) {
            variant = "";
        }
        StringBuilder sb = new StringBuilder(language);
        if (!country.isEmpty()) {
            sb.append('-');
            sb.append(country);
        }
        if (!variant.isEmpty()) {
            sb.append('-');
            sb.append(variant);
        }
        return sb.toString();
    }

    /**
     * The first request does not follow redirects, so a title is fetched only when the URL answers
     * 200 directly; all title elements are joined with single spaces, no title gives "", and any
     * other status or an IOException gives null.
     */
    public static String getPageTitle(String strUrl) {
        try {
            org.jsoup.Connection.Response response = Jsoup.connect(strUrl).followRedirects(false).execute();
            if (response.statusCode() == HttpURLConnection.HTTP_OK) {
                String langUtil = formatLocale(Locale.getDefault());
                int timeoutMills = 30000;
                // Sends the device locale tag as Accept-Language and allows 30 seconds, so the
                // title comes back in the user's language where the page offers one.
                Document connection = Jsoup.connect(strUrl).header("Accept-Language", langUtil).timeout(timeoutMills).get();
                StringBuilder accum = new StringBuilder();
                for (Element el : connection.getElementsByTag("title")) {
                    if (accum.length() != 0) {
                        accum.append(" ");
                    }
                    accum.append(el.text());
                }
                return accum.toString();
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String buildUrl(String url) {
        return nas.serverUrl + url;
    }

    /**
     * Reads one JSON object per file from a top-level array; any other top-level value returns an
     * empty listing with no "." entry. Missing fields keep their defaults, such as an empty name
     * and size 0, and the count passed on is the number of entries kept after filtering.
     */
    public static FileListing parseFileList(InputStream src) throws IOException {
        NasFileInfo parentFI;
        JsonFactory factory = new JsonFactory();
        ArrayList<NasFileInfo> fileInfos = new ArrayList<>();
        NasFileInfo dotFI = null;
        JsonParser parser = factory.createJsonParser(src);
        if (parser.nextToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                JsonToken tokenKind = parser.getCurrentToken();
                if (tokenKind == JsonToken.START_OBJECT) {
                    String name = "";
                    String path = "";
                    boolean isDirectory = false;
                    boolean isWritable = false;
                    long size = 0;
                    int ctime = 0;
                    int mtime = 0;
                    int atime = 0;
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        String fieldName = parser.getCurrentName();
                        // Moves from the field name to its value, so the getters below read the
                        // value while getCurrentName still gives the name.
                        parser.nextToken();
                        if ("name".equals(fieldName)) {
                            name = parser.getText();
                        } else if ("path".equals(fieldName)) {
                            path = parser.getText();
                        } else if ("directory".equals(fieldName)) {
                            isDirectory = parser.getBooleanValue();
                        } else if ("writable".equals(fieldName)) {
                            isWritable = parser.getBooleanValue();
                        } else if ("size".equals(fieldName)) {
                            size = parser.getLongValue();
                        } else if ("atime".equals(fieldName)) {
                            atime = parser.getIntValue();
                        } else if ("mtime".equals(fieldName)) {
                            mtime = parser.getIntValue();
                        } else if ("ctime".equals(fieldName)) {
                            ctime = parser.getIntValue();
                        } else {
                            // Unknown fields are skipped whole; skipChildren jumps past a nested
                            // object or array and does nothing for a scalar, so the loop stays in
                            // step.
                            parser.skipChildren();
                        }
                    }
                    NasFileInfo fileInfo = new NasFileInfo(name, path, Boolean.valueOf(isDirectory), Boolean.valueOf(isWritable), size, atime, mtime, ctime);
                    // Hidden entries are skipped; the "." entry describes the listed folder itself
                    if (fileInfo.name == null || fileInfo.name.startsWith(".")) {
                        // A null name is dropped too; if several "." entries appear, the last one
                        // becomes the folder's own entry.
                        if (".".equals(fileInfo.name)) {
                            parentFI = fileInfo;
                            dotFI = parentFI;
                        }
                    } else {
                        parentFI = fileInfo;
                        fileInfos.add(parentFI);
                    }
                } else {
                    // Array elements that are not objects are skipped with any nested content.
                    parser.skipChildren();
                }
            }
            Collections.sort(fileInfos, new SortComparator(2));
        }
        return new FileListing(dotFI, fileInfos, fileInfos.size());
    }

    /**
     * Sends params as the POST body and reads the reply into message, joining lines with no
     * separators so line breaks are lost; status 200 reads the normal stream and every other
     * status reads the error stream.
     */
    public final NasResponse postForm(String path, String params) {
        HttpURLConnection http = null;
        try {
            try {
                http = openConnection(buildUrl(path));
            } catch (NasWrappedException nasWrappedException) {
                throw new NasWrappedException(nasWrappedException);
            }
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Host", new URL(buildUrl(path)).getHost());
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.setRequestProperty("Content-Length", String.valueOf(params.length()));
            http.setRequestProperty("User-Agent", NasHttpClients.userAgent);
            if (!cookie.equals("")) {
                http.setRequestProperty("Cookie", cookie);
            }
            OutputStream os = http.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write(params);
            osw.close();
            os.close();
            // Sending the body first and then asking for the code makes the connection carry out
            // the request here.
            int code = http.getResponseCode();
            NasResponse nasResponse = new NasResponse(code);
            if (nasResponse.code == HttpURLConnection.HTTP_OK) {
                InputStream is = http.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder body = new StringBuilder();
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    body.append(line);
                }
                nasResponse.message = body.toString();
                is.close();
                br.close();
                Log.d(COMPTAG, "HTTP_OK : message = " + nasResponse.message);
            } else {
                InputStream errorStream = http.getErrorStream();
                // With no error body, the code is returned alone with an empty message; the
                // finally block still disconnects.
                if (errorStream == null) {
                    Log.e(COMPTAG, "HTTP_NG : code = " + nasResponse.code);
                    return nasResponse;
                }
                BufferedReader errorBufReader = new BufferedReader(new InputStreamReader(errorStream));
                StringBuilder errorStringBuf = new StringBuilder();
                while (true) {
                    String line = errorBufReader.readLine();
                    if (line == null) {
                        break;
                    }
                    errorStringBuf.append(line);
                }
                nasResponse.message = errorStringBuf.toString();
                // An error body mentioning the session marks an expired session
                if (nasResponse.message.toLowerCase(Locale.ROOT).contains("session")) {
                    // 0 sets a session failure apart from both HTTP statuses and the negative
                    // local codes.
                    nasResponse.code = 0;
                }
                Log.e(COMPTAG, "HTTP_NG : code = " + nasResponse.code);
                Log.e(COMPTAG, nasResponse.message);
                errorStream.close();
                errorBufReader.close();
            }
            return nasResponse;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new NasResponse(-2);
        } catch (SocketException e) {
            e.printStackTrace();
            return new NasResponse(-2);
        } catch (IOException e) {
            e.printStackTrace();
            return new NasResponse(-3);
        } catch (Exception e) {
            e.printStackTrace();
            return new NasResponse(-1);
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * Only a negative code (a local failure) triggers the check; its result replaces the code, and
     * a 200 leads to one more postForm whose result is returned as is. For example, a timeout
     * gives -2; if the check then returns 404, the caller gets 404 with an empty message. Code 0
     * is not negative, so a session failure is never retried.
     */
    public final NasResponse postFormRetry(String path, String params) {
        NasResponse nasResponse = postForm(path, params);
        if (nasResponse.code < 0) {
            nasResponse.code = nas.getRedirectStatus();
            if (nasResponse.code == HttpURLConnection.HTTP_OK) {
                return postForm(path, params);
            }
        }
        return nasResponse;
    }

    /**
     * Placing the raw text as the "data" value lets arrays and scalars parse as well as objects,
     * e.g. "[1,2]" gives a head object whose "data" is [1,2]; malformed text is printed and the
     * JSONException rethrown.
     */
    public static JSONObject parseHead(String response) throws JSONException {
        String wrapped = "{\"head\":{\"data\":" + response + "}}";
        try {
            JSONObject json = new JSONObject(wrapped);
            Log.v(COMPTAG, "jsonextract start");
            JSONObject head = json.getJSONObject("head");
            Log.v(COMPTAG, "jsonextract out");
            return head;
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    // Follows the redirects of the given URL and collects the targets of its Link headers
    public final NasResponse getRedirectUrl(String sendurl) {
        RedirectCache tempCache;
        Log.d(COMPTAG, "getRedirectURL (FileExplorer) : urlseed = " + sendurl);
        String shareName = null;
        boolean isNasUrl = false;
        // The cache is used only when the host equals the app's NAS host and a share name can be
        // parsed; isNasUrl is still set for that host without a share name, so RedirectCache begin
        // and end calls surround the request.
        try {
            String host = new URL(sendurl).getHost();
            if (WebAccessApplication.nasUrl.equals(host)) {
                shareName = Nas.parseShareName(sendurl);
                if (shareName != null) {
                    tempCache = RedirectCache.lookup(sendurl);
                } else {
                    tempCache = null;
                }
                isNasUrl = true;
            } else {
                tempCache = null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            tempCache = null;
        }
        // Stays 200 when both connection attempts fail: http is then null, strRedirect stays null,
        // and the response ends with code -4 and a null message.
        int code = 200;
        // A cache hit answers 200 with the cached URL and no Link data, without any network
        // request.
        if (tempCache != null) {
            String cache = RedirectCache.getCachedUrl(sendurl, tempCache);
            if (cache != null) {
                NasResponse nasResponse = new NasResponse(200);
                nasResponse.message = cache;
                Log.d(COMPTAG, "lookup cache message = " + nasResponse.message);
                return nasResponse;
            }
            Log.e(COMPTAG, "lookup cache getRedirectURL failed.");
        }
        if (isNasUrl) {
            RedirectCache.beginRequest();
        }
        HttpURLConnection http = null;
        try {
            try {
                http = openConnection(sendurl);
                Log.v(COMPTAG, "http.getResponseCode() start.");
                code = http.getResponseCode();
            } catch (NasWrappedException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(2000L);
                    try {
                        http = openConnection(sendurl);
                        Thread.sleep(1000L);
                        http.setConnectTimeout(timeout * 3);
                        http.setReadTimeout(timeout * 3);
                        code = http.getResponseCode();
                    } catch (NasWrappedException ex) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Log.v(COMPTAG, "http.getResponseCode() end. code = " + code);
            URL myURL = null;
            String location = null;
            if (http != null) {
                myURL = http.getURL();
                location = http.getHeaderField("Location");
                if (isNasUrl) {
                    RedirectCache.endRequest();
                }
            }
            String strRedirect = null;
            if (myURL != null) {
                if (location == null) {
                    location = "";
                }
                strRedirect = new URL(myURL, location).toString();
            }
            Log.d(COMPTAG, "getRedirectURL : " + strRedirect);
            Log.d(COMPTAG, "code: " + code);
            NasResponse res = new NasResponse(code);
            // Link headers are gathered only when no nas is set or it does not use a custom URL.
            boolean isCustomURL = nas != null ? nas.isUseCustomUrl() : false;
            if (!isCustomURL && http != null) {
                Iterator it = http.getHeaderFields().entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Map.Entry e_link = (Map.Entry) it.next();
                    // The null key holds the status line and is skipped; the key match is
                    // case-sensitive.
                    if (e_link.getKey() != null && ((String) e_link.getKey()).contentEquals("Link")) {
                        List linkarray = (List) e_link.getValue();
                        for (int i = 0; i < linkarray.size(); i++) {
                            Log.d(COMPTAG, "LinkArray[" + i + "]:" + ((String) linkarray.get(i)));
                            String linkarrays = (String) linkarray.get(i);
                            String targetURL;
                            try {
                                targetURL = linkarrays.substring(linkarrays.indexOf("<") + 1, linkarrays.indexOf(">"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                targetURL = null;
                            }
                            if (targetURL != null) {
                                // Makes up to two further requests for each Link value, which adds
                                // to the time this call takes.
                                String htmlTitle = getPageTitle(targetURL);
                                HashMap<String, String> options = new HashMap<>();
                                // An unparsable target throws URISyntaxException, which reaches
                                // the last catch and makes the whole call return -1.
                                List<NameValuePair> param = URLEncodedUtils.parse(new URI(targetURL), "UTF-8");
                                for (NameValuePair nameValuePair : param) {
                                    // Matches any pair whose name=value text contains "force" and
                                    // keeps the part after the first "=", so "force=1" stores "1";
                                    // a pair with no value stores nothing.
                                    if (nameValuePair.toString().contains("force")) {
                                        String[] kv = nameValuePair.toString().split("=");
                                        if (kv.length > 1) {
                                            options.put("force", kv[1]);
                                        }
                                    }
                                }
                                if (htmlTitle != null) {
                                    Log.d(COMPTAG, "targetURL:" + targetURL);
                                    if (!"".equals(htmlTitle)) {
                                        options.put("htmlTitle", htmlTitle);
                                    } else {
                                        options.put("htmlTitle", targetURL);
                                    }
                                } else {
                                    options.put("htmlTitle", targetURL);
                                }
                                options.put("url", targetURL);
                                // Keys are positions within this header's value list, so a skipped
                                // value leaves a gap in the indexes.
                                res.linkInfo.put(Integer.valueOf(i), options);
                            }
                        }
                    }
                }
            }
            Log.d(COMPTAG, "res.linkInfo:" + res.linkInfo);
            // Only a 3xx whose target differs from the current URL is followed, up to
            // MAX_REDIRECTS in a row; past that the 3xx ends as -4 below. The deeper result
            // keeps its own code, but takes this hop's target as its message and this hop's Link
            // options.
            if (300 <= code && code < 400 && strRedirect != null && !strRedirect.equals(sendurl)
                    && redirectCount < MAX_REDIRECTS) {
                redirectCount++;
                NasResponse nextResponse = getRedirectUrl(strRedirect);
                redirectCount--;
                nextResponse.message = strRedirect;
                nextResponse.linkInfo = res.linkInfo;
                // Each level of a successful chain caches its own target under the share name.
                if (isNasUrl && shareName != null && nextResponse.code == HttpURLConnection.HTTP_OK) {
                    RedirectCache.put(strRedirect, shareName);
                }
                return nextResponse;
            }
            // A final answer counts only when it is 200 and resolves to an absolute http or https
            // URL; anything else becomes -4 but still carries strRedirect as its message.
            boolean isValidRedirect = code == HttpURLConnection.HTTP_OK && strRedirect != null && (strRedirect.startsWith("http://") || strRedirect.startsWith("https://"));
            if (isValidRedirect) {
                res.code = 200;
            } else {
                res.code = -4;
            }
            res.message = strRedirect;
            if (isNasUrl && isValidRedirect && shareName != null) {
                RedirectCache.put(strRedirect, shareName);
            }
            return res;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new NasResponse(-2);
        } catch (SocketException e) {
            e.printStackTrace();
            return new NasResponse(-2);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return new NasResponse(-5);
        } catch (IOException e) {
            e.printStackTrace();
            return new NasResponse(-3);
        } catch (Exception e) {
            e.printStackTrace();
            return new NasResponse(-1);
        } finally {
            // Each recursion level disconnects its own connection after any deeper hop has
            // returned.
            if (http != null) {
                http.disconnect();
            }
        }
    }
}
