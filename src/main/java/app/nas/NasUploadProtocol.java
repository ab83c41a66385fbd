/*
 * Uploads one local file as a multipart POST to /rpc plus rpcSuffix ("/upload") plus dstPath and
 * reports the outcome as a status code and one result string. performUpload does the work and
 * records contentLength and httpPost on the instance; the NasUploadEntity it builds reports
 * progress back to this object as listener and is given controller. uploadRetry repeats
 * performUpload on network errors, while uploadWithRetry and uploadWithSessionRetry add one more
 * attempt after a failure when the redirect status is success and the server URL of connection.nas
 * is unchanged. guessMimeType and flattenJson are static helpers for building the request and
 * reading the reply.
 */
package app.nas;

import android.util.Log;
import android.webkit.MimeTypeMap;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

import app.network.AbstractCommand;
import app.network.CommandResult;
import app.network.NasProgressListener;
import app.network.NasRequest.Connection;
import app.network.NasUploadEntity;
import app.ui3.IntCallback;
import app.upload.FileUploadSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;


public final class NasUploadProtocol extends NasCommand implements NasProgressListener {

    /**
     * Path of the local file sent as the part named "filename".
     */
    public String filePath;
    /**
     * Appended to the request path as is; null appends nothing.
     */
    public String dstPath;
    public IntCallback progressTracker;
    /**
     * Total multipart size reported by the entity, set on each performUpload call before the
     * request is executed.
     */
    public long contentLength;
    public HttpPost httpPost;

    // A failed upload is repeated once if the redirect status is OK and the server has not changed
    public final CommandResult uploadWithRetry(Connection connection) {
        NasCommand.RawResult result = performUpload(connection);
        // Read before getRedirectStatus so that a change it makes to serverUrl is detected and the
        // second upload skipped.
        String originalServerUrl = connection.nas.serverUrl;
        // Only negative codes trigger the check; HTTP failures such as 403 are returned without a
        // second attempt, and a skipped rerun returns the redirect status as the code.
        if (result.code < 0) {
            result.code = connection.nas.getRedirectStatus();
            if (result.code == HttpURLConnection.HTTP_OK && originalServerUrl.equals(connection.nas.serverUrl)) {
                return NasCommand.toListResponse(performUpload(connection));
            }
        }
        return NasCommand.toListResponse(result);
    }

    /**
     * Unlike uploadWithRetry, the first pass goes through the network-error retry chain and the
     * decision uses isError and isSuccess rather than raw code comparisons.
     */
    public final CommandResult uploadWithSessionRetry(Connection connection) {
        String serverUrl = connection.nas.serverUrl;
        CommandResult result = uploadRetry(connection, 0, 0);
        if (result.isError()) {
            result.code = connection.nas.getRedirectStatus();
            if (result.isSuccess() && serverUrl.equals(connection.nas.serverUrl)) {
                return uploadRetry(connection, 0, 0);
            }
        }
        return result;
    }

    public final NasCommand.RawResult performUpload(Connection connection) {
        String responseBody;
        String strRpc = "/rpc";
        String resultValue = "";

        if (this.rpcSuffix != null) {
            strRpc = "/rpc" + this.rpcSuffix;
        }
        if (this.dstPath != null) {
            strRpc = new StringBuilder(strRpc).append(this.dstPath).toString();
        }
        Log.v("stNasProtocolUpload", strRpc);

        File srcFile = new File(this.filePath);
        this.httpPost = new HttpPost(NasCommand.buildUrl(connection, strRpc));

        Log.d("stNasProtocolUpload", "[execute] mSrcFile=" + this.filePath);
        Log.d("stNasProtocolUpload", "[execute] mPost=" + this.httpPost);
        Log.d("stNasProtocolUpload", "[execute] strRpc=" + strRpc);
        Log.d("stNasProtocolUpload", "[execute] getURL(strRpc)=" + NasCommand.buildUrl(connection, strRpc));

        int returnCode = 0;
        HttpClient httpClient = null;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            // A read on the socket may wait up to 300000 ms, five minutes, before failing.
            HttpConnectionParams.setSoTimeout(httpParams, 300000);
            Log.d("stNasProtocolUpload", "[execute] setSoTimeout=300000");

            httpClient = AbstractCommand.createClient(httpParams);
            String mimeType = guessMimeType(srcFile.getPath());
            Log.d("stNasProtocolUpload", "mimeType:" + (mimeType != null ? mimeType : "unknown"));

            MultipartEntity multipartEntity = new NasUploadEntity();
            // When MimeTypeMap has no type for the extension, the literal "unknown" is sent as the
            // part's type.
            multipartEntity.addPart("filename", new FileUploadSource(srcFile, mimeType != null ? mimeType : "unknown"));
            ((NasUploadEntity) multipartEntity).setListener(this);
            ((NasUploadEntity) multipartEntity).setController(controller);
            this.contentLength = multipartEntity.getContentLength();

            Log.d("stNasProtocolUpload", "URL = " + NasCommand.buildUrl(connection, strRpc));
            Log.d("stNasProtocolUpload", "total size = " + this.contentLength);
            this.httpPost.setEntity(multipartEntity);
            if (!connection.name.equals("")) {
                this.httpPost.setHeader("Cookie", connection.name);
            }
            this.httpPost.setHeader("User-Agent", "");
            HttpResponse response = httpClient.execute(this.httpPost);
            StatusLine statusLine = response.getStatusLine();
            returnCode = statusLine.getStatusCode();
            Log.d("stNasProtocolUpload", "code = " + statusLine.getStatusCode());
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                InputStream is = resEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder rawBody = new StringBuilder();
                // Lines are joined without separators, so line breaks in the body are dropped
                // before JSON parsing.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    rawBody.append(line);
                }
                reader.close();
                is.close();
                Log.d("stNasProtocolUpload", rawBody.toString());
                String responseBody2 = "";
                // Only a 200 body is parsed; it must hold a "data" object with a boolean
                // "success". A false success turns the code into 403 and puts data.msg into the
                // result message.
                if (returnCode == HttpURLConnection.HTTP_OK) {
                    boolean success = false;
                    try {
                        JSONObject json1 = NasCommand.parseJsonHead(rawBody.toString());
                        JSONObject data = json1.getJSONObject("data");
                        success = data.getBoolean("success");
                        if (!success) {
                            returnCode = 403;
                            responseBody2 = data.getString("msg");
                        }
                        // A missing or non-object "result" sets the code to 0 even when success
                        // was true.
                        try {
                            JSONObject result = data.getJSONObject("result");
                            HashMap<String, String> map = new HashMap<>();
                            // The result tree is reduced to leaf key and value pairs; HashMap
                            // iteration has no fixed order, so with several leaves which value
                            // ends up last is not determined.
                            flattenJson(result, map);
                            if (map.size() > 0) {
                                // The last collected value is the one kept
                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                    resultValue = entry.getValue();
                                }
                            }
                        } catch (JSONException e) {
                            Log.w("stNasProtocolUpload", "JSONException");
                            e.printStackTrace();
                            returnCode = 0;
                        }
                    } catch (JSONException e2) {
                        Log.w("stNasProtocolUpload", "JSONException");
                        e2.printStackTrace();
                        returnCode = 0;
                    }
                }
                if (returnCode != 200) {
                    Log.w("stNasProtocolUpload", "Upload Error : response code = " + returnCode);
                }
                // With a response body, the result carries the code and the chosen leaf value; the
                // message is data.msg on a rejected upload and empty otherwise.
                NasCommand.RawResult commandResult = new NasCommand.RawResult(returnCode, resultValue);
                commandResult.message = responseBody2;
                return commandResult;
            } else if (returnCode != 200) {
                Log.w("stNasProtocolUpload", "Upload Error : response code = " + returnCode);
            }
        } catch (ClientProtocolException e3) {
            if (isCancelled()) {
                // A cancellation reported here is returned with code 200
                Log.d("stNasProtocolUpload", "upload canceled. (by ClientProtocolException)");
                returnCode = 200;
            } else {
                // A protocol failure without cancellation yields code 0.
                Log.e("stNasProtocolUpload", "ClientProtocolException");
                e3.printStackTrace();
                returnCode = 0;
            }
        } catch (UnsupportedEncodingException e4) {
            // An encoding failure leaves returnCode as it was before the exception, which is 0 if
            // no response had arrived.
            Log.e("stNasProtocolUpload", "UnsupportedEncodingException");
            e4.printStackTrace();
        } catch (IOException e5) {
            // An I/O failure gives -6 when the upload was cancelled and -3 otherwise.
            if (isCancelled()) {
                Log.d("stNasProtocolUpload", "upload canceled. (by IOException)");
                returnCode = -6;
            } else {
                Log.e("stNasProtocolUpload", "IOException");
                e5.printStackTrace();
                returnCode = -3;
            }
        } finally {
            // Runs after both the early return and the exception paths, shutting down the
            // connection manager and clearing responseBody so the fall-through result has an empty
            // message.
            httpClient.getConnectionManager().shutdown();
            responseBody = "";
        }

        // Reached when there was no response body or an exception was caught; resultValue is still
        // empty here.
        NasCommand.RawResult uploadResult = new NasCommand.RawResult(returnCode, resultValue);
        uploadResult.message = responseBody;
        return uploadResult;
    }

    // Repeats the upload on network errors until the retry limit is reached
    public final CommandResult uploadRetry(Connection connection, int retryNum, int preReturn) {
        // The first call passes 0 for retryNum and preReturn; once shouldRetry stops the chain,
        // the code of the last failed attempt is returned without data.
        if (AbstractCommand.shouldRetry(retryNum)) {
            return new CommandResult(preReturn, null, null, null);
        }
        CommandResult result = NasCommand.toListResponse(performUpload(connection));
        if (AbstractCommand.isNetworkError(result.code)) {
            LogUtil.w("stNasProtocolUpload", "\u30ea\u30c8\u30e9\u30a4\u3092\u5b9f\u65bd\uff1a" + (retryNum + 1));
            return uploadRetry(connection, retryNum + 1, result.code);
        }
        return result;
    }

    @Deprecated
    public NasUploadProtocol() {
        this.rpcSuffix = "/upload";
        this.filePath = "";
        this.dstPath = "";
        this.progressTracker = null;
    }

    /**
     * Takes the text after the last "/" and then after the last "."; for "dir/photo.jpg" the
     * extension is "jpg". A name with no dot uses the whole name as the extension, and a path made
     * only of slashes returns an empty string. MimeTypeMap may return null, which the caller turns
     * into "unknown".
     */
    public static String guessMimeType(String filename) {
        String[] split = filename.split("/");
        if (split.length == 0) {
            return "";
        }
        String filename2 = split[split.length - 1];
        String[] split2 = filename2.split(Pattern.quote("."));
        if (split2.length == 0) {
            return "";
        }
        String ext = split2[split2.length - 1];
        return ext != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) : null;
    }

    // Collects every leaf value of the JSON tree into the map, keyed by its own key
    public static void flattenJson(JSONObject json1, HashMap<String, String> outMap2) throws JSONException {
        for (Iterator<String> it = json1.keys(); it.hasNext(); ) {
            String key = it.next();
            String value = null;
            try {
                // Each key is first tried as a nested object; when getJSONObject throws, the value
                // is read with getString, and a failure there propagates as JSONException. Leaves
                // with the same key in different branches overwrite each other, e.g.
                // {"a":{"id":"1"},"b":{"id":"2"}} keeps only one id.
                flattenJson(json1.getJSONObject(key), outMap2);
            } catch (Exception nestedParseError) {
                value = json1.getString(key);
            }
            if (value != null) {
                outMap2.put(key, value);
            }
        }
    }
}
