/*
 * Provides the shared HTTP plumbing for NAS commands. post sends a form body with the session
 * cookie and returns a RawResult holding a code and the reply text; postWithRetry repeats it once
 * when the NAS redirect status comes back 200; toResponse and toListResponse wrap a RawResult in a
 * CommandResult. getRedirectUrl resolves a URL by following 3xx replies recursively, reading and
 * filling RedirectCache for URLs on the NAS host, and tracks its depth in the per-instance
 * redirectCount. parseFileList and parseJsonHead turn reply bodies into a sorted file listing or a
 * JSON object. Codes follow one scheme: the HTTP status on a reply, 0 for a session error, -1
 * other failure, -2 timeout or socket error, -3 I/O error, -4 unusable redirect, -5 unknown host.
 */
package app.nas;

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
import java.util.Locale;

import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

import cache.RedirectCache;
import app.compat.EnumNames;
import app.filebrowser.FragmentUtils;
import app.model.file.FileItem;
import app.model.file.FileListing;
import app.model.file.NasFileInfo;
import app.network.AbstractCommand;
import app.network.CommandResult;
import app.network.NasRequest;
import app.ui3.SortComparator;

public class NasCommand extends AbstractCommand {
    /** Redirects followed at most in a row by getRedirectUrl, as HttpURLConnection itself allows. */
    private static final int MAX_REDIRECTS = 20;
    /**
     * Current recursion depth of getRedirectUrl on this instance; each nested call raises it and
     * lowers it again on return, so it is 0 between top-level calls.
     */
    private int redirectCount;
    /**
     * NasProtocol.fetchFile stores the encoded path of the file to list here before sending.
     */
    public String token;
    /**
     * Path after "/rpc" that names the command, set by the LoginCommand and LogoutCommand
     * constructors; null leaves the bare "/rpc" path.
     */
    public String rpcSuffix = null;

    /**
     * Raw outcome of one request: code follows the scheme above, and message holds the reply body,
     * the error text or a resolved URL; both constructors start message empty.
     */
    public static final class RawResult {
        public int code;
        public String message;
        public final ArrayList<FileItem> files = new ArrayList<>();

        public RawResult(int code) {
            this.code = code;
            this.message = "";
        }

        /**
         * Carries a single name as the first file entry, which toListResponse passes on as the
         * CommandResult's last argument.
         */
        public RawResult(int code, String name) {
            this.code = code;
            this.message = "";
            this.files.add(new NasFileInfo(name, "", Boolean.FALSE, Boolean.FALSE, 0, 0, 0, 0));
        }
    }

    /**
     * Streams the reply with Jackson instead of loading it whole, expecting a top-level array of
     * objects that are each read key by key into a NasFileInfo. Any other top-level value yields
     * an empty listing with null directory info. Non-object array elements and unknown keys are
     * skipped with skipChildren, which also passes over nested values.
     */
    public static FileListing parseFileList(InputStream inputStream) throws IOException {
        NasFileInfo directoryInfo = null;
        ArrayList arrayList = new ArrayList();
        JsonParser parser = new JsonFactory().createJsonParser(inputStream);
        if (parser.nextToken() == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                    // Keys missing from an object keep these defaults, e.g. an entry with only a
                    // name gets an empty path, size 0, and is not a directory.
                    boolean directory = false;
                    boolean writable = false;
                    String name = "";
                    String path = "";
                    int atime = 0;
                    int mtime = 0;
                    int ctime = 0;
                    long size = 0;
                    while (parser.nextToken() != JsonToken.END_OBJECT) {
                        String key = parser.getCurrentName();
                        // Moves from the field name to its value, so each getter below reads the
                        // value token.
                        parser.nextToken();
                        if ("name".equals(key)) {
                            name = parser.getText();
                        } else if ("path".equals(key)) {
                            path = parser.getText();
                        } else if ("directory".equals(key)) {
                            directory = parser.getBooleanValue();
                        } else if ("writable".equals(key)) {
                            writable = parser.getBooleanValue();
                        } else if ("size".equals(key)) {
                            size = parser.getLongValue();
                        } else if ("atime".equals(key)) {
                            atime = parser.getIntValue();
                        } else if ("mtime".equals(key)) {
                            mtime = parser.getIntValue();
                        } else if ("ctime".equals(key)) {
                            ctime = parser.getIntValue();
                        } else {
                            parser.skipChildren();
                        }
                    }
                    NasFileInfo fileInfo = new NasFileInfo(name, path, Boolean.valueOf(directory), Boolean.valueOf(writable), size, atime, mtime, ctime);
                    // Hidden entries are skipped; "." describes the listed directory itself.
                    if (!fileInfo.name.startsWith(".")) {
                        arrayList.add(fileInfo);
                    } else if (".".equals(fileInfo.name)) {
                        directoryInfo = fileInfo;
                    }
                } else {
                    parser.skipChildren();
                }
            }
        }
        // The count passed on is the number of kept entries and does not include ".".
        Collections.sort(arrayList, new SortComparator(2));
        return new FileListing(directoryInfo, arrayList, arrayList.size());
    }

    /**
     * Embeds the body as the value of head.data and returns the head object, so a body
     * {"ext_config":{}} comes back as {"data":{"ext_config":{}}}. Any JSON value is accepted as
     * the body, an array included; an empty or broken body throws JSONException, which is logged
     * and rethrown.
     */
    public static JSONObject parseJsonHead(String body) throws JSONException {
        String wrapped = EnumNames.concatThree("{\"head\":{\"data\":", body, "}}");
        try {
            JSONObject root = new JSONObject(wrapped);
            Log.v("StNasCommand", "jsonextract start");
            JSONObject head = root.getJSONObject("head");
            Log.v("StNasCommand", "jsonextract out");
            return head;
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Resolves urlSeed to the URL it leads to and returns it in message with code 200, or returns
     * a failure code. For the NAS host with a parsable share name, a cached answer is returned
     * without any network request.
     */
    public final RawResult getRedirectUrl(String urlSeed) {
        Log.d("StNasCommand", "getRedirectURL (Storage) : urlseed = ".concat(urlSeed));
        boolean isNasHost = false;
        String shareName = null;
        RedirectCache redirectCache = null;
        try {
            URL url = new URL(urlSeed);
            // Only URLs whose host equals WebAccessApplication.nasUrl take part in caching and
            // request spacing; a malformed URL skips both.
            if (WebAccessApplication.nasUrl.equals(url.getHost())) {
                isNasHost = true;
                shareName = Nas.parseShareName(urlSeed);
                if (shareName != null) {
                    redirectCache = RedirectCache.lookup(urlSeed);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (redirectCache != null) {
            String cachedUrl = RedirectCache.getCachedUrl(urlSeed, redirectCache);
            if (cachedUrl != null) {
                RawResult cachedResult = new RawResult(HttpURLConnection.HTTP_OK);
                cachedResult.message = cachedUrl;
                FragmentUtils.appendAndLog(new StringBuilder("lookup cache message = "), cachedResult.message, "StNasCommand");
                return cachedResult;
            }
            // On a cache miss the method falls through to a live request.
            Log.e("StNasCommand", "lookup cache getRedirectURL failed.");
        }
        // Lookups of the NAS host are spaced out: this waits until the minimum interval has passed.
        if (isNasHost) {
            RedirectCache.beginRequest();
        }
        // Serialises the network part per instance, which also guards redirectCount; Java monitors
        // are reentrant, so the recursive call below re-enters this lock on the same thread.
        synchronized (this) {
            HttpURLConnection httpURLConnection = null;
            try {
                int responseCode = HttpURLConnection.HTTP_OK;
                try {
                    httpURLConnection = AbstractCommand.openConnection(urlSeed);
                    Log.v("StNasCommand", "http.getResponseCode() start.");
                    responseCode = httpURLConnection.getResponseCode();
                } catch (NasException e) {
                    e.printStackTrace();
                    // Retry once with long timeouts; if that fails too, the response is taken as 200.
                    try {
                        Thread.sleep(2000L);
                        try {
                            // If this second open also fails, httpURLConnection stays null and
                            // redirectUrl stays null, so the call ends as -4 even though the code
                            // is 200.
                            httpURLConnection = AbstractCommand.openConnection(urlSeed);
                            Thread.sleep(1000L);
                            // Timeouts of 900000 ms, fifteen minutes, set only on the retry
                            // connection.
                            httpURLConnection.setConnectTimeout(900000);
                            httpURLConnection.setReadTimeout(900000);
                            responseCode = httpURLConnection.getResponseCode();
                        } catch (NasException retryOpenError) {
                            e.printStackTrace();
                        }
                    } catch (Exception retryError) {
                        retryError.printStackTrace();
                    }
                }
                URL url;
                String location;
                if (httpURLConnection != null) {
                    url = httpURLConnection.getURL();
                    location = httpURLConnection.getHeaderField("Location");
                    if (isNasHost) {
                        // Paired with beginRequest above, and runs only when a connection object
                        // exists.
                        RedirectCache.endRequest();
                    }
                } else {
                    location = null;
                    url = null;
                }
                String redirectUrl = null;
                if (url != null) {
                    redirectUrl = new URL(url, location == null ? "" : location).toString();
                }
                Log.d("StNasCommand", "getRedirectURL : " + redirectUrl);
                // A target equal to the requested URL ends the recursion, and so does the
                // MAX_REDIRECTS-th redirect in a row, whose 3xx then ends as -4 below.
                if (300 <= responseCode && responseCode < 400 && redirectUrl != null && !redirectUrl.equals(urlSeed)
                        && redirectCount < MAX_REDIRECTS) {
                    redirectCount++;
                    // The nested call does its own cache lookup, request spacing and caching for
                    // the target.
                    RawResult redirectResult = getRedirectUrl(redirectUrl);
                    redirectCount--;
                    // Overwrites the deeper message with this level's target, so when A redirects
                    // to B and B to C, the top-level message is B.
                    redirectResult.message = redirectUrl;
                    if (isNasHost && shareName != null && redirectResult.code == HttpURLConnection.HTTP_OK) {
                        // The target is cached under the original share name only when the chain
                        // ended in success.
                        RedirectCache.put(redirectUrl, shareName);
                    }
                    return redirectResult;
                }
                boolean isValid = false;
                if (responseCode == HttpURLConnection.HTTP_OK && redirectUrl != null) {
                    // A 200 reply counts only with an http or https URL. Any other outcome, a 3xx
                    // at the depth limit included, returns -4 with message set to the resolved
                    // URL, which may be null.
                    isValid = redirectUrl.startsWith("http://") || redirectUrl.startsWith("https://");
                }
                RawResult result = isValid ? new RawResult(HttpURLConnection.HTTP_OK) : new RawResult(-4);
                result.message = redirectUrl;
                if (isNasHost && isValid && shareName != null) {
                    RedirectCache.put(redirectUrl, shareName);
                }
                return result;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return new RawResult(-2);
            } catch (SocketException e) {
                e.printStackTrace();
                return new RawResult(-2);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return new RawResult(-5);
            } catch (IOException e) {
                e.printStackTrace();
                return new RawResult(-3);
            } catch (Exception e) {
                e.printStackTrace();
                return new RawResult(-1);
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }

    /**
     * Sends body as a URL-encoded form to path on the connection's server and returns the status
     * and text. A 200 reply fills message with the body; another status fills it with the error
     * stream text, if any. No exception escapes: failures map to -1, -2 or -3, and the connection
     * is disconnected in finally.
     */
    public static RawResult post(NasRequest.Connection connection, String path, String body) {
        HttpURLConnection postConnection = null;
        try {
            try {
                postConnection = AbstractCommand.openConnection(buildUrl(connection, path));
            } catch (NasException e) {
                // Rewrapped so that the generic catch turns it into -1.
                throw new NasException(e);
            }
            postConnection.setDoOutput(true);
            postConnection.setRequestMethod("POST");
            postConnection.setRequestProperty("Host", new URL(buildUrl(connection, path)).getHost());
            postConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            postConnection.setRequestProperty("Content-Length", String.valueOf(body.length()));
            postConnection.setRequestProperty("User-Agent", "");
            // The cookie stored by login is attached only when non-empty, so after logout none is
            // sent.
            if (!connection.name.equals("")) {
                postConnection.setRequestProperty("Cookie", connection.name);
            }
            OutputStream outputStream = postConnection.getOutputStream();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(body);
            outputStreamWriter.close();
            outputStream.close();
            // getResponseCode sends the request and reads the status line.
            RawResult result = new RawResult(postConnection.getResponseCode());
            if (result.code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = postConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line = bufferedReader.readLine();
                // Reply lines are joined without newlines.
                while (true) {
                    if (line != null) {
                        stringBuilder.append(line);
                        line = bufferedReader.readLine();
                    } else {
                        result.message = stringBuilder.toString();
                        inputStream.close();
                        bufferedReader.close();
                        Log.d("StNasCommand", "HTTP_OK : message = " + result.message);
                        return result;
                    }
                }
            } else {
                // getErrorStream returns null when the server sent no error body; message then
                // stays empty.
                InputStream errorStream = postConnection.getErrorStream();
                if (errorStream == null) {
                    Log.e("StNasCommand", "HTTP_NG : code = " + result.code);
                    return result;
                }
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream));
                StringBuilder errorText = new StringBuilder();
                for (String line = errorReader.readLine(); line != null; line = errorReader.readLine()) {
                    errorText.append(line);
                }
                result.message = errorText.toString();
                // A session error is reported as code 0 so that callers can log in again.
                if (result.message.toLowerCase(Locale.ROOT).contains("session")) {
                    result.code = 0;
                }
                Log.e("StNasCommand", "HTTP_NG : code = " + result.code);
                Log.e("StNasCommand", result.message);
                errorStream.close();
                errorReader.close();
                return result;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return new RawResult(-2);
        } catch (SocketException e) {
            e.printStackTrace();
            return new RawResult(-2);
        } catch (IOException e) {
            e.printStackTrace();
            return new RawResult(-3);
        } catch (Exception e) {
            e.printStackTrace();
            return new RawResult(-1);
        } finally {
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
    }

    /**
     * On a negative code, asks the NAS for its redirect status and stores it in the result, and
     * only a 200 triggers one more post. E.g. -2 followed by status 200 returns the second post's
     * result, while any other status comes back as the first result's code.
     */
    public static RawResult postWithRetry(NasRequest.Connection connection, String path, String body) {
        RawResult result = post(connection, path, body);
        if (result.code < 0 && (result.code = connection.nas.getRedirectStatus()) == HttpURLConnection.HTTP_OK) {
            return post(connection, path, body);
        }
        return result;
    }

    /**
     * Appends path to connection.nas.serverUrl, so the login path gives serverUrl followed by
     * "/rpc/login".
     */
    public static String buildUrl(NasRequest.Connection connection, String path) {
        return EnumNames.appendAndGet(new StringBuilder(), connection.nas.serverUrl, path);
    }

    /**
     * Passes the first file's name, as set by RawResult(code, name), as the last argument; with an
     * empty list it passes null.
     */
    public static CommandResult toListResponse(RawResult result) {
        ArrayList<FileItem> files = result.files;
        if (files.size() > 0) {
            return new CommandResult(result.code, result, result.message, files.get(0).getName());
        }
        return new CommandResult(result.code, result, result.message, null);
    }

    public static CommandResult toResponse(RawResult result) {
        return new CommandResult(result.code, result, result.message, null);
    }

    @Deprecated
    public NasCommand() {
    }
}
