/*
 * Sends JSON-RPC bodies by POST to the nasapi path of a host and returns either the parsed JSON
 * reply or just a success flag. One static instance is shared, so a timeout set through setTimeout
 * and the table of session ids keyed by host apply to every caller until reset. Execute and
 * ExecuteNoReply route to the HTTPS variants; the HTTP variants build the same request over plain
 * HTTP. Failures other than SocketException are logged and become an empty JSONObject or false,
 * while SocketException is rethrown to the caller.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.newapi;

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
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPost {
    private static String TAG = "HttpPost";
    /**
     * Created eagerly; the constructor is public, so any separately created instance would have
     * its own timeout and sid table.
     */
    private static HttpPost instance = new HttpPost();

    /**
     * Values are milliseconds: 5 seconds for requests whose reply body is not read, and 30 seconds
     * as the default connect and read timeout.
     */
    public static final int NOREPLY_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_TIMEOUT = 30 * 1000;
    public static String HTTP_POST = "POST";
    private String mUrlFromat = "https://%s/nasapi/";
    private int mTimeout = DEFAULT_TIMEOUT;
    /**
     * Hashtable methods are synchronized, so threads sharing the singleton can store and read sids
     * concurrently; there is one entry per host name.
     */
    private Hashtable<String, String> mSids = new Hashtable<String, String>();
    
    public HttpPost() {
        super();
    }
    
    /**
     * Affects every later Execute call on the shared instance until resetTimeout restores 30000
     * ms; the no-reply methods ignore it and always use NOREPLY_TIMEOUT.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }
    
    public void resetTimeout() {
        Log.d(TAG, "resetTimeout");
        mTimeout = DEFAULT_TIMEOUT;
    }

    public static HttpPost getInstance() {
        return instance;
    }

    public JSONObject Execute(String hostname, String postdata, String action) throws SocketException {
    	Log.d(TAG,"mNasInfo.ip_char = " + hostname + "| mBufaction = " + action);
        // Always goes over HTTPS; Execute_HTTP runs only when called directly.
        return Execute_HTTPS(hostname, postdata, action);
    }
    
    /**
     * Returns the parsed body of a 200 reply. Any other status, malformed URL, I/O failure or
     * unparsable body yields an empty JSONObject, so callers must treat a missing result key as
     * failure.
     */
    public JSONObject Execute_HTTP(String hostname, String postdata, String action) throws SocketException {
        JSONObject json = new JSONObject();
        HttpURLConnection hurl = null;
        try {
            String urlstring = String.format("http://%s/nasapi/", hostname);
            Log.d(TAG, "url : " + urlstring);

            URL url = new URL(urlstring);

            hurl = (HttpURLConnection) url.openConnection();

            Log.d(TAG, "timeout : " + mTimeout);
            // Follows the shared mTimeout, so a setTimeout call made by any caller also applies to
            // this request.
            hurl.setConnectTimeout(mTimeout);

            // setIPsettings gets half the read timeout, for example 15000 ms with the default of
            // 30000.
            if (action.equals("setIPsettings")) {
                hurl.setReadTimeout(mTimeout / 2);
            } else {
                hurl.setReadTimeout(mTimeout);
            }
            hurl.setDoOutput(true);
            hurl.setRequestMethod(HTTP_POST);
            hurl.setRequestProperty("Host", hostname);
            hurl.setRequestProperty("Content-Type", "application/json");
            // Counts UTF-8 bytes rather than characters; for example, "é" counts as 2.
            hurl.setRequestProperty("Content-Length", String.valueOf(postdata.getBytes("UTF-8").length));

            StringBuilder builder = new StringBuilder();

            OutputStream os = hurl.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write(postdata);
            // Closing the writer flushes the whole body before the response code is requested.
            osw.close();
            os.close();

            int status = hurl.getResponseCode();
            Log.d(TAG, "ResponseCode:" + status);

            // A status other than 200 skips reading and returns the empty object created at the
            // start.
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream is = hurl.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);

                Log.d(TAG, "BufferedReader reader : " + reader.ready());

                String tmp = "";
                String strJson = "";
                Log.d(TAG, " read start ");

                // For the two IP-settings actions, characters are read one at a time, and reading
                // stops as soon as no input is ready and the text so far parses as a complete JSON
                // object, rather than waiting for the stream to end. Other actions read lines
                // until end of stream, and readLine drops the line breaks.
                if(action.equals("setIPsettings") || action.equals("getIPSettings")) {
                    int read;
                    while ((read = reader.read()) >= 0) {
                        tmp = String.format("%s", (char) read);
                        strJson += tmp;
                        // For example, once the body {"id":"1"} has arrived and nothing more is
                        // buffered, the loop breaks here instead of blocking until the server
                        // closes the stream.
                        if (reader.ready() == false && isCompleteJson(strJson)) {
                            Log.d(TAG, "read block!");
                            break;
                        }
                    }
                } else {
                    while ((tmp = reader.readLine()) != null) {
                        builder.append(tmp);
                    }
                    strJson = builder.toString();
                }

                Log.d(TAG, "strJson length = " + strJson.length());

                // A body that is not a JSON object throws JSONException, which is caught below,
                // leaving the empty object as the result.
                json = new JSONObject(strJson);
                Log.d(TAG, "reader close ");
                is.close();
                reader.close();
            }
            
        } catch (MalformedURLException ex) {
            Log.e(TAG, "MalformedURLException : " + ex.toString());
        } catch (SocketException ex) {
            Log.d(TAG, "SocketException : " + ex.toString());
            throw ex;
        } catch (IOException ex) {
            Log.e(TAG, "IOException : " + ex.toString());
            ex.printStackTrace();
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException : " + ex.toString());
        } finally {
            // Runs on every path, including when the SocketException is rethrown.
            if (hurl != null) {
                hurl.disconnect();
            }
        }
        return json;
    }
    
    /**
     * Builds the same request and reads the reply the same way as Execute_HTTP, but over HTTPS,
     * with a hostname verifier and trust manager set on this connection only.
     */
    public JSONObject Execute_HTTPS(String hostname, String postdata, String action) throws SocketException{
        JSONObject json = new JSONObject();
        HttpsURLConnection hsurl = null;
        try {
            String urlstring = String.format("https://%s/nasapi/", hostname);
            Log.d(TAG, "url : " + urlstring);

            URL url = new URL(urlstring);
            hsurl = (HttpsURLConnection) url.openConnection();

            Log.d(TAG, "timeout : " + mTimeout);
            hsurl.setConnectTimeout(mTimeout);

            if (action.equals("setIPsettings")) {
                hsurl.setReadTimeout(mTimeout / 2);
            } else {
                hsurl.setReadTimeout(mTimeout);
            }
            hsurl.setDoOutput(true);
            hsurl.setRequestMethod(HTTP_POST);
            hsurl.setRequestProperty("Host", hostname);
            hsurl.setRequestProperty("Content-Type", "application/json");
            hsurl.setRequestProperty("Content-Length", String.valueOf(postdata.getBytes("UTF-8").length));

            /**
             * Accepts a host only when the default verifier accepts it for the SSL session.
             */
            HostnameVerifier hv = new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
            hsurl.setHostnameVerifier(hv);

            // Accepts any certificate that is within its validity period
            TrustManager[] tm = { new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException {
                	try {
                        cert[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }
                // Only the first certificate in the chain is examined, and only its dates:
                // checkValidity throws when the current time is outside them, and that becomes a
                // CertificateException.
                public void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
                    try {
                        cert[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }
            };

            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
            try {
                // Passing tm means the trust manager above decides server trust for connections
                // made from this context.
                sc.init(null, tm, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }

            StringBuilder builder = new StringBuilder();
            
            // Set before getOutputStream opens the connection, since the factory is applied when
            // the connection is made.
            hsurl.setSSLSocketFactory(sc.getSocketFactory());
            OutputStream os = hsurl.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write(postdata);
            osw.close();
            os.close();

            int status = hsurl.getResponseCode();
            Log.d(TAG, "ResponseCode:" + status);

            if (status == HttpsURLConnection.HTTP_OK) {
                InputStream is = hsurl.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);

                Log.d(TAG, "BufferedReader reader : " + reader.ready());

                String tmp = "";
                String strJson = "";
                Log.d(TAG, " read start ");

                if(action.equals("setIPsettings") || action.equals("getIPSettings")) {
                    int read;
                    while ((read = reader.read()) >= 0) {
                        tmp = String.format("%s", (char) read);
                        strJson += tmp;
                        if (reader.ready() == false && isCompleteJson(strJson)) {
                            Log.d(TAG, "read block!");
                            break;
                        }
                    }
                } else {
                    while ((tmp = reader.readLine()) != null) {
                        builder.append(tmp);
                    }
                    strJson = builder.toString();
                }

                Log.d(TAG, "strJson length = " + strJson.length());

                json = new JSONObject(strJson);
                Log.d(TAG, "reader close ");
                is.close();
                reader.close();
            }

        } catch (MalformedURLException ex) {
            Log.e(TAG, "MalformedURLException : " + ex.toString());
        } catch (SocketException ex) {
            Log.d(TAG, "SocketException : " + ex.toString());
            // Rethrown so that callers such as PasswordConfirm can report a separate error code
            // for socket failures.
            throw ex;
        } catch (IOException ex) {
            Log.e(TAG, "IOException : " + ex.toString());
            ex.printStackTrace();
        } catch (JSONException ex) {
            Log.e(TAG, "JSONException : " + ex.toString());
        } finally {
            if (hsurl != null) {
                hsurl.disconnect();
            }
        }
        
        return json;
    }
    
    /**
     * Always HTTPS; the result is true only for status 200, and the reply body is never read.
     */
    public boolean ExecuteNoReply(String hostname, String postdata, String action) throws SocketException {
    	Log.d(TAG,"mNasInfo.ip_char = " + hostname + "| mBufaction = " + action);
        return ExecuteNoReply_HTTPS(hostname, postdata, action);
    }
    
    /**
     * Sends a request where only the status code matters, with 5-second connect and read limits.
     * It returns true only for 200, false for any other status, a malformed URL or an I/O error,
     * and rethrows SocketException.
     */
    public boolean ExecuteNoReply_HTTP(String hostname, String postdata, String action) throws SocketException {
        boolean success = false;
        HttpURLConnection hurl = null;
        try {
            String urlstring = String.format("http://%s/nasapi/", hostname);
            Log.d(TAG, "url : " + urlstring);

            URL url = new URL(urlstring);

            hurl = (HttpURLConnection) url.openConnection();

            hurl.setConnectTimeout(NOREPLY_TIMEOUT);
            hurl.setReadTimeout(NOREPLY_TIMEOUT);

            hurl.setDoOutput(true);
            hurl.setRequestMethod(HTTP_POST);
            hurl.setRequestProperty("Host", hostname);
            hurl.setRequestProperty("Content-Type", "application/json");
            hurl.setRequestProperty("Content-Length", String.valueOf(postdata.getBytes("UTF-8").length));

            OutputStream os = hurl.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);

            osw.write(postdata);
            osw.close();
            os.close();

            int status = hurl.getResponseCode();
            Log.d(TAG, "ResponseCode:" + status);

            // Any status other than 200 leaves success false.
            if(status == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (MalformedURLException ex) {
            Log.e(TAG, "MalformedURLException : " + ex.toString());
            return false;
        } catch (SocketException ex) {
            Log.d(TAG, "SocketException : " + ex.toString());
            throw ex;
        } catch (IOException ex) {
            Log.e(TAG, "IOException : " + ex.toString());
            ex.printStackTrace();
            return false;
        } finally {
            if (hurl != null) {
                hurl.disconnect();
            }
        }

        return success;
    }
    
    /**
     * HTTPS form of ExecuteNoReply_HTTP, with the same verifier and trust manager setup as
     * Execute_HTTPS.
     */
    public boolean ExecuteNoReply_HTTPS(String hostname, String postdata, String action) throws SocketException{
        boolean success = false;
        HttpsURLConnection hsurl = null;
        try {
            String urlstring = String.format("https://%s/nasapi/", hostname);
            Log.d(TAG, "url : " + urlstring);

            URL url = new URL(urlstring);
            hsurl = (HttpsURLConnection) url.openConnection();
            
            hsurl.setConnectTimeout(NOREPLY_TIMEOUT);
            hsurl.setReadTimeout(NOREPLY_TIMEOUT);
            hsurl.setDoOutput(true);
            hsurl.setRequestMethod(HTTP_POST);
            hsurl.setRequestProperty("Host", hostname);
            hsurl.setRequestProperty("Content-Type", "application/json");
            hsurl.setRequestProperty("Content-Length", String.valueOf(postdata.getBytes("UTF-8").length));

            /**
             * Accepts a host only when the default verifier accepts it for the SSL session.
             */
            HostnameVerifier hv = new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
            hsurl.setHostnameVerifier(hv);

            // Accepts any certificate that is within its validity period
            TrustManager[] tm = { new X509TrustManager() {
            	
                public void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException {
                    try {
                        cert[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }
                public void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
                    try {
                        cert[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }
            };

            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
            try {
                sc.init(null, tm, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
            // As in Execute_HTTPS, the factory is set before the connection is opened.
            hsurl.setSSLSocketFactory(sc.getSocketFactory());
            OutputStream os = hsurl.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);

            osw.write(postdata);
            osw.close();
            os.close();

            int status = hsurl.getResponseCode();
            Log.d(TAG, "ResponseCode:" + status);

            if(status == HttpsURLConnection.HTTP_OK) {
                success = true;
            }

        } catch (MalformedURLException ex) {
            Log.e(TAG, "MalformedURLException : " + ex.toString());
            return false;
        } catch (SocketException ex) {
            Log.d(TAG, "SocketException : " + ex.toString());
            throw ex;
        } catch (IOException ex) {
            Log.e(TAG, "IOException : " + ex.toString());
            ex.printStackTrace();
        	return false;
        } finally {
            if (hsurl != null) {
                hsurl.disconnect();
            }
        }
        return success;
    }
    
    /**
     * The stop test for the character-by-character read: it returns true once the text parses as a
     * JSON object, so {"a":1 gives false and {"a":1} gives true. Each call reparses the whole
     * buffer.
     */
    private static boolean isCompleteJson(String s) {
        try {
            new JSONObject(s);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Keeps one sid per host, so a new login to the same host replaces the old session id.
     */
    public void setSid(String hostname, String sid) {
        Log.d(TAG, "setSid " + hostname);
        if(mSids.containsKey(hostname)){
            mSids.remove(hostname);
        }
        mSids.put(hostname, sid);
    }
    
    /**
     * Hosts with no stored session get an empty string, which callers format into the sid
     * parameter unchanged.
     */
    public String getSid(String hostname) {
        if(mSids.containsKey(hostname))
            return mSids.get(hostname);
        else
            return "";
    }
    
    /**
     * Drops the sessions of all hosts; PasswordConfirm calls this after every failed login.
     */
    public void resetSid() {
        Log.d(TAG, "resetSID");
        mSids.clear();
    }
}
