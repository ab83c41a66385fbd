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

/**
 * Base for RPC commands against the NAS server. Subclasses set rpcSuffix, which is appended to
 * "/rpc" to form the request path.
 */
public class NasCommand extends AbstractCommand {
    public String token;
    public String rpcSuffix = null;

    /**
     * Outcome of one request. code is the HTTP status, or a negative value for a local failure: -1
     * other, -2 timeout or socket error, -3 other I/O, -4 unusable redirect result, -5 unknown
     * host.
     */
    public static final class RawResult {
        public int code;
        public String message;
        public final ArrayList<FileItem> files = new ArrayList<>();

        public RawResult(int i10) {
            this.code = i10;
            this.message = "";
        }

        /**
         * The string becomes the name of a single placeholder entry, not the message.
         * toListResponse reports that name.
         */
        public RawResult(int i10, String str) {
            this.code = i10;
            this.message = "";
            this.files.add(new NasFileInfo(str, "", Boolean.FALSE, Boolean.FALSE, 0, 0, 0, 0));
        }
    }

    /**
     * Reads a JSON array of file objects. Missing keys keep their defaults: "" for strings, false,
     * and 0. Unknown keys and non-object elements are passed over. Input that does not start with
     * an array gives an empty listing whose directory entry is null.
     */
    public static FileListing parseFileList(InputStream inputStream) throws IOException {
        NasFileInfo nasFileInfo = null;
        ArrayList arrayList = new ArrayList();
        JsonParser createParser = new JsonFactory().createJsonParser(inputStream);
        if (createParser.nextToken() == JsonToken.START_ARRAY) {
            while (createParser.nextToken() != JsonToken.END_ARRAY) {
                if (createParser.getCurrentToken() == JsonToken.START_OBJECT) {
                    boolean z10 = false;
                    boolean z11 = false;
                    String str = "";
                    String str2 = str;
                    int i10 = 0;
                    int i11 = 0;
                    int i12 = 0;
                    long j10 = 0;
                    while (createParser.nextToken() != JsonToken.END_OBJECT) {
                        String str3 = createParser.getCurrentName();
                        createParser.nextToken();
                        if ("name".equals(str3)) {
                            str = createParser.getText();
                        } else if ("path".equals(str3)) {
                            str2 = createParser.getText();
                        } else if ("directory".equals(str3)) {
                            z10 = createParser.getBooleanValue();
                        } else if ("writable".equals(str3)) {
                            z11 = createParser.getBooleanValue();
                        } else if ("size".equals(str3)) {
                            j10 = createParser.getLongValue();
                        } else if ("atime".equals(str3)) {
                            i10 = createParser.getIntValue();
                        } else if ("mtime".equals(str3)) {
                            i11 = createParser.getIntValue();
                        } else if ("ctime".equals(str3)) {
                            i12 = createParser.getIntValue();
                        } else {
                            createParser.skipChildren();
                        }
                    }
                    NasFileInfo nasFileInfo2 = new NasFileInfo(str, str2, Boolean.valueOf(z10), Boolean.valueOf(z11), j10, i10, i11, i12);
                    // Hidden entries are skipped; "." describes the listed directory itself.
                    if (!nasFileInfo2.name.startsWith(".")) {
                        arrayList.add(nasFileInfo2);
                    } else if (".".equals(nasFileInfo2.name)) {
                        nasFileInfo = nasFileInfo2;
                    }
                } else {
                    createParser.skipChildren();
                }
            }
        }
        // The count passed on is taken after hidden entries were dropped.
        Collections.sort(arrayList, new SortComparator(2));
        return new FileListing(nasFileInfo, arrayList, arrayList.size());
    }

    /**
     * Wraps the raw body as head.data and returns the head object, so a body {"a":1} comes back as
     * {"data":{"a":1}}. The body must be one JSON value. A parse error is printed and rethrown.
     */
    public static JSONObject parseJsonHead(String str) throws JSONException {
        String concatThree = EnumNames.concatThree("{\"head\":{\"data\":", str, "}}");
        try {
            JSONObject jSONObject = new JSONObject(concatThree);
            Log.v("StNasCommand", "jsonextract start");
            JSONObject jSONObject2 = jSONObject.getJSONObject("head");
            Log.v("StNasCommand", "jsonextract out");
            return jSONObject2;
        } catch (JSONException e10) {
            e10.printStackTrace();
            throw e10;
        }
    }

    /**
     * Resolves where a URL finally points, following 3xx responses by recursion. For the NAS host
     * with a share name, a cached result is returned without any network call, and successful
     * results are stored.
     */
    public final RawResult getRedirectUrl(String str) {
        Log.d("StNasCommand", "getRedirectURL (Storage) : urlseed = ".concat(str));
        boolean isNasHost = false;
        String shareName = null;
        RedirectCache redirectCache = null;
        try {
            URL url = new URL(str);
            if (WebAccessApplication.nasUrl.equals(url.getHost())) {
                isNasHost = true;
                shareName = Nas.parseShareName(str);
                if (shareName != null) {
                    redirectCache = RedirectCache.lookup(str);
                }
            }
        } catch (MalformedURLException e14) {
            e14.printStackTrace();
        }
        // A cache miss falls through to a live request.
        if (redirectCache != null) {
            String cachedUrl = RedirectCache.getCachedUrl(str, redirectCache);
            if (cachedUrl != null) {
                RawResult commandResult = new RawResult(200);
                commandResult.message = cachedUrl;
                FragmentUtils.appendAndLog(new StringBuilder("lookup cache message = "), commandResult.message, "StNasCommand");
                return commandResult;
            }
            Log.e("StNasCommand", "lookup cache getRedirectURL failed.");
        }
        // Lookups of the NAS host are spaced out: this waits until the minimum interval has passed.
        if (isNasHost) {
            RedirectCache.beginRequest();
        }
        // Serialises lookups on this instance. The recursive call below re-enters the same
        // monitor, which Java allows.
        synchronized (this) {
            HttpURLConnection httpURLConnection = null;
            try {
                int responseCode = 200;
                try {
                    httpURLConnection = AbstractCommand.openConnection(str);
                    Log.v("StNasCommand", "http.getResponseCode() start.");
                    responseCode = httpURLConnection.getResponseCode();
                } catch (NasException e24) {
                    e24.printStackTrace();
                    // Retry once with long timeouts; if that fails too, the response is taken as 200.
                    try {
                        Thread.sleep(2000L);
                        try {
                            httpURLConnection = AbstractCommand.openConnection(str);
                            Thread.sleep(1000L);
                            // 900000 ms is 15 minutes. Timeouts must be set before getResponseCode
                            // opens the connection.
                            httpURLConnection.setConnectTimeout(900000);
                            httpURLConnection.setReadTimeout(900000);
                            responseCode = httpURLConnection.getResponseCode();
                        } catch (NasException e25) {
                            e24.printStackTrace();
                        }
                    } catch (Exception e26) {
                        e26.printStackTrace();
                    }
                }
                URL url;
                String headerField;
                if (httpURLConnection != null) {
                    url = httpURLConnection.getURL();
                    headerField = httpURLConnection.getHeaderField("Location");
                    if (isNasHost) {
                        RedirectCache.endRequest();
                    }
                } else {
                    headerField = null;
                    url = null;
                }
                String redirectUrl = null;
                if (url != null) {
                    redirectUrl = new URL(url, headerField == null ? "" : headerField).toString();
                }
                Log.d("StNasCommand", "getRedirectURL : " + redirectUrl);
                // A target equal to the requested URL ends the recursion.
                if (300 <= responseCode && responseCode < 400 && redirectUrl != null && !redirectUrl.equals(str)) {
                    RawResult redirectResult = getRedirectUrl(redirectUrl);
                    // The caller sees this hop's target as message, replacing what the deeper call
                    // set. The code still comes from the deeper call.
                    redirectResult.message = redirectUrl;
                    if (isNasHost && shareName != null && redirectResult.code == 200) {
                        RedirectCache.put(redirectUrl, shareName);
                    }
                    return redirectResult;
                }
                // Only a 200 that ends on an http or https URL counts as success. A missing
                // connection leaves redirectUrl null and yields -4.
                boolean isValid = false;
                if (responseCode == 200 && redirectUrl != null) {
                    isValid = redirectUrl.startsWith("http://") || redirectUrl.startsWith("https://");
                }
                RawResult commandResult2 = isValid ? new RawResult(200) : new RawResult(-4);
                commandResult2.message = redirectUrl;
                if (isNasHost && isValid && shareName != null) {
                    RedirectCache.put(redirectUrl, shareName);
                }
                return commandResult2;
            } catch (SocketTimeoutException e10) {
                e10.printStackTrace();
                return new RawResult(-2);
            } catch (SocketException e15) {
                e15.printStackTrace();
                return new RawResult(-2);
            } catch (UnknownHostException e16) {
                e16.printStackTrace();
                return new RawResult(-5);
            } catch (IOException e17) {
                e17.printStackTrace();
                return new RawResult(-3);
            } catch (Exception e18) {
                e18.printStackTrace();
                return new RawResult(-1);
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }

    /**
     * Sends a form-encoded POST to the server path and returns the status with the body joined
     * line by line, without line breaks. Non-200 bodies come from the error stream.
     */
    public static RawResult post(NasRequest.Connection connection, String str, String str2) {
        HttpURLConnection postConnection = null;
        try {
            try {
                postConnection = AbstractCommand.openConnection(buildUrl(connection, str));
            } catch (NasException e15) {
                throw new NasException(e15);
            }
            postConnection.setDoOutput(true);
            postConnection.setRequestMethod("POST");
            postConnection.setRequestProperty("Host", new URL(buildUrl(connection, str)).getHost());
            postConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            postConnection.setRequestProperty("Content-Length", String.valueOf(str2.length()));
            postConnection.setRequestProperty("User-Agent", "");
            // connection.name is sent as the Cookie header. Login stores set-cookie there and
            // logout empties it.
            if (!connection.name.equals("")) {
                postConnection.setRequestProperty("Cookie", connection.name);
            }
            OutputStream outputStream = postConnection.getOutputStream();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(str2);
            outputStreamWriter.close();
            outputStream.close();
            RawResult commandResult = new RawResult(postConnection.getResponseCode());
            if (commandResult.code == 200) {
                InputStream inputStream = postConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String readLine = bufferedReader.readLine();
                while (true) {
                    String str3 = readLine;
                    if (str3 != null) {
                        stringBuilder.append(str3);
                        readLine = bufferedReader.readLine();
                    } else {
                        commandResult.message = stringBuilder.toString();
                        inputStream.close();
                        bufferedReader.close();
                        Log.d("StNasCommand", "HTTP_OK : message = " + commandResult.message);
                        return commandResult;
                    }
                }
            } else {
                InputStream errorStream = postConnection.getErrorStream();
                if (errorStream == null) {
                    Log.e("StNasCommand", "HTTP_NG : code = " + commandResult.code);
                    return commandResult;
                }
                BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(errorStream));
                StringBuilder sb2 = new StringBuilder();
                for (String readLine2 = bufferedReader2.readLine(); readLine2 != null; readLine2 = bufferedReader2.readLine()) {
                    sb2.append(readLine2);
                }
                commandResult.message = sb2.toString();
                // A session error is reported as code 0 so that callers can log in again.
                if (commandResult.message.toLowerCase(Locale.ROOT).contains("session")) {
                    commandResult.code = 0;
                }
                Log.e("StNasCommand", "HTTP_NG : code = " + commandResult.code);
                Log.e("StNasCommand", commandResult.message);
                errorStream.close();
                bufferedReader2.close();
                return commandResult;
            }
        } catch (SocketTimeoutException e11) {
            e11.printStackTrace();
            return new RawResult(-2);
        } catch (SocketException e12) {
            e12.printStackTrace();
            return new RawResult(-2);
        } catch (IOException e13) {
            e13.printStackTrace();
            return new RawResult(-3);
        } catch (Exception e14) {
            e14.printStackTrace();
            return new RawResult(-1);
        } finally {
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
    }

    /**
     * A negative code means the request never got a response. The NAS redirect status then
     * replaces the code, and the POST is sent once more only when that status is 200.
     */
    public static RawResult postWithRetry(NasRequest.Connection connection, String str, String str2) {
        RawResult post = post(connection, str, str2);
        if (post.code < 0 && (post.code = connection.nas.getRedirectStatus()) == 200) {
            return post(connection, str, str2);
        }
        return post;
    }

    public static String buildUrl(NasRequest.Connection connection, String str) {
        Nas nas = connection.nas;
        return EnumNames.appendAndGet(new StringBuilder(), nas.serverUrl, str);
    }

    /**
     * The first entry's name is passed along. For a one-file result built from a string, that name
     * is the string.
     */
    public static CommandResult toListResponse(RawResult commandResult) {
        ArrayList<FileItem> arrayList = commandResult.files;
        if (arrayList.size() > 0) {
            return new CommandResult(commandResult.code, commandResult, commandResult.message, arrayList.get(0).getName());
        }
        return new CommandResult(commandResult.code, commandResult, commandResult.message, null);
    }

    public static CommandResult toResponse(RawResult commandResult) {
        return new CommandResult(commandResult.code, commandResult, commandResult.message, null);
    }

    @Deprecated
    public NasCommand() {
    }
}
