/*
 * Sends form-encoded POST requests to a device's /dynamic.pl endpoint and parses the body of a 200
 * reply as a JSON object. One shared instance from getInstance holds the timeout and a per-host
 * table of session cookies. After setCookie, every later Execute to that host sends the Cookie
 * header until resetCookie clears the table. Execute returns an empty JSONObject for non-200
 * replies and for URL, I/O or parse failures, and rethrows SocketException; callers' response
 * parsers then fail on the missing keys.
 */
package jp.co.belviren.WebAccess.SmaphoBackup.util.createfolder.oldapi;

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
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.network.ValidityTrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPost {
    /**
     * Milliseconds, used for both connect and read timeouts unless setTimeout changes it.
     */
    public static final int DEFAULT_TIMEOUT = 30000;
    /**
     * Eagerly created singleton; the constructor is still public, and a separately constructed
     * object would have its own cookie table and timeout.
     */
    private static HttpPost instance = new HttpPost();
    public static String HTTP_POST = "POST";
    private static String TAG = "HttpPost_Old";
    /**
     * setCookie fills these with user then sid, e.g. user "admin" and sid "abc" give
     * "webui_session_admin=abc_ja_0", or "admin=abc_ja_0" in the old form.
     */
    private static String COOKIE_FORMAT = "webui_session_%s=%s_ja_0";
    private static String COOKIE_FORMAT_OLD = "%s=%s_ja_0";
    private String mUrlFromat = "http://%s/dynamic.pl";
    private String mSslUrlFromat = "https://%s/dynamic.pl";
    private int mTimeout = DEFAULT_TIMEOUT;
    /**
     * Keyed by the host string exactly as passed to Execute, so an IP address and a host name for
     * the same device hold separate cookies.
     */
    private Hashtable<String,String> mCookies;

    public HttpPost() {
        mCookies = new Hashtable<String,String>();
    }

    /**
     * Affects every later request from the shared instance, on any host, until resetTimeout
     * restores 30000.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void resetTimeout(){
        Log.d(TAG, "resetTimeout");
        mTimeout = DEFAULT_TIMEOUT;
    }

    public static HttpPost getInstance(){
        return instance;
    }

    /**
     * Plain HTTP overload.
     */
    public JSONObject Execute(String mip, String postData, String mBufaction) throws java.net.SocketException {
        return Execute(mip, false, postData, mBufaction);
    }

    /**
     * postData must already be form-encoded; mBufaction only selects the read timeout and reading
     * strategy here, while the action itself travels inside postData.
     */
    public JSONObject Execute(String mip, boolean https, String postData, String mBufaction) throws java.net.SocketException {
        Log.d(TAG, "mNasInfo.ip_char = " + mip + "| mBufaction = " + mBufaction);
        JSONObject json = new JSONObject();
        HttpURLConnection con = null;
        BufferedReader br = null;



        try {
            String urlstr;
            if (https) {
                urlstr = String.format(mSslUrlFromat, mip);
            } else {
                urlstr = String.format(mUrlFromat, mip);
            }
            Log.d(TAG, "url : " + urlstr);

            URL url = new URL(urlstr);
            con = (HttpURLConnection) url.openConnection();



            con.setConnectTimeout(mTimeout);
            // setIPsettings waits only half as long for data: with the default 30000 ms the read
            // timeout is 15000 ms.
            if(mBufaction.equals("setIPsettings")){
                con.setReadTimeout(mTimeout/2);
            }else{
                con.setReadTimeout(mTimeout);
            }
            // Only https URLs get the custom trust manager; if the SSL context cannot be built,
            // the stack trace is printed and the connection keeps its default socket factory.
            if (con instanceof HttpsURLConnection) {
                try {
                    TrustManager[] xtmArray = new TrustManager[] { new ValidityTrustManager() };
                    SSLContext context = SSLContext.getInstance("SSL");
                    context.init(null, xtmArray, new SecureRandom());
                    ((HttpsURLConnection) con).setSSLSocketFactory(context.getSocketFactory());
                } catch (NoSuchAlgorithmException nsae) {
                    nsae.printStackTrace();
                } catch (KeyManagementException kme) {
                    kme.printStackTrace();
                }

            }




            con.setDoOutput(true);

            con.setRequestMethod(HTTP_POST);
            con.setRequestProperty("Host", mip);
            con.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // Counts chars of postData, which equals the byte count only while the body is ASCII,
            // as URL-encoded form data is.
            con.setRequestProperty("Content-Length",
                    String.valueOf(postData.length()));
            // Cookie

            if(mCookies.containsKey(mip)){
                Log.d(TAG, "set cookie");
                con.setRequestProperty("Cookie", mCookies.get(mip));
            }

            // Getting the output stream sends the request headers, so every setRequestProperty
            // call must come before this line.
            OutputStream out = con.getOutputStream();

            OutputStreamWriter wr = new OutputStreamWriter(out);
            wr.write(postData);
            wr.close();

            out.close();

            // Any code other than 200 skips parsing and returns the empty object created above.
            int response_code = con.getResponseCode();
            Log.d(TAG,"ResponseCode:" + response_code);
            if (response_code == HttpURLConnection.HTTP_OK) {
                // HTTPレスポンスコード200
                // 入力ストリームを取得
                InputStream in = con.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                br = new BufferedReader(reader);
                Log.d(TAG, "BufferedReader reader : " + br.ready());
                String strJson = "";

                Log.d(TAG, " read start ");
                // For the IP-settings actions, reading stops as soon as ready() reports no
                // buffered data, without waiting for end of stream; only the text read up to that
                // point is parsed.
                if(mBufaction.equals("setIPsettings") || mBufaction.equals("getIPSettings")){
                    int c;
                    while ((c = br.read()) >= 0) {
                        strJson += String.format("%s", (char) c);
                        if(br.ready() == false){
                            Log.d(TAG, "read block!");
                            break;
                        }
                    }
                }
                else{
                    String line;
                    // readLine drops line terminators, so lines are joined with nothing between
                    // them before parsing.
                    while ((line = br.readLine()) != null) {
                        strJson += line;
                    }
                }

                Log.d(TAG, "strJson = " + strJson);
                json = new JSONObject(strJson);

                Log.d(TAG, "reader close ");
                // 接続を閉じる
                in.close();
                br.close();
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException : " + e.toString());
        } catch (SocketException e){
            Log.d(TAG, "SocketException : " + e.toString());
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "IOException : " + e.toString());
            e.printStackTrace();
        } catch (JSONException e) {
            // Unparseable reply text leaves json as the empty object created at the start.
            Log.e(TAG, "JSONException : " + e.toString());
        } finally {
            // Runs on every path, including the rethrow, so the reader is closed and the
            // connection released; closing the reader a second time after the 200 path has no
            // effect.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException : " + e.toString());
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return json;
    }

    public void setCookie(String host, String user, String sid, boolean isNas){
        // isNas true selects the webui_session_ prefix; an existing cookie for the host is
        // replaced, not added to.
        String cookie = isNas?String.format(COOKIE_FORMAT,user,sid):String.format(COOKIE_FORMAT_OLD,user,sid);
        if(mCookies.containsKey(host)){
            mCookies.remove(host);
        }
        mCookies.put(host, cookie);
    }

    /**
     * Clears the cookies of all hosts, not only one.
     */
    public void resetCookie(){
        mCookies.clear();
    }
}
