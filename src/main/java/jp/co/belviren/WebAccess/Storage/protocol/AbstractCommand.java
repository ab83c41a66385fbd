/*
 * Base for commands sent to a server, leaving execute and executeWithRetry to subclasses. Each
 * instance has its own timeout, default 300 seconds, and an optional cancel monitor that is
 * checked while a response body is read. The user agent is static and shared by all instances.
 * Helpers open timed HttpURLConnections, build Apache HttpClients, read responses, copy or append
 * files, probe a URL, escape XML and decide on retries.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.protocol.nas.NasProtocolException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * サーバへ送信して実行するアクションの抽象的な親クラス。</br>
 */
public abstract class AbstractCommand implements CommandInterface {

    private static String TAG = "Storage::AbstractCommand";

    public static final int SESSION_ERROR = 0;
    public static final int LOADING_MAX_COUNT = 2147483647; // 読み出し回数
    // 無制限
    /** 300秒(300000msec) */
    public static final int DEFAULT_TIMEOUT = 300000;
    /** 1分(60000msec) */
    public static final int FILESEARCH_TIMEOUT = 60000;
    /** タイムアウトエラー */
    public static final int TIME_OUT_EXCEPTION = -10;

    /** Protocol系エラー(汎用) */
    public static final int NAS_PROTOCOL_EXCEPTION = -1;
    /** ソケットエラー */
    public static final int SOCKET_EXCEPTION = -2;
    /** I/Oエラー */
    public static final int IO_EXCEPTION = -3;
    /** ネットワークProtocolエラー */
    public static final int NETWORK_PROTOCOL_EXCEPTION = -4;
    /** DNSエラー */
    public static final int UNKNOWN_HOST_EXCEPTION = -5;

    public static String HTTP_GET = "GET";
    public static String HTTP_POST = "POST";

    protected static final int BUFFER_SIZE = 10 * 1024;

    /**
     * Static, so one setUserAgent call changes the value for every command instance at once.
     */
    protected static String mUserAgent = "";
    /**
     * In milliseconds; makeHttpConnection reads it for both connect and read timeouts, so
     * setTimeOut must come before that call to affect the connection.
     */
    protected int mTimeout = DEFAULT_TIMEOUT;

    /**
     * While null, both cancel checks report false, so the command can never be cancelled.
     */
    protected CommandCancelMonitor mCommandCancelMonitor = null;

    public void setTimeOut(int timeout){
        mTimeout = timeout;
    }
    
    /**
     * ユーザエージェント設定
     */
    public static void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * キャンセル監視モニタを設定する。
     * 
     * @param cancelMonitor キャンセル監視モニタ
     */
    public void setCancelMonitor(CommandCancelMonitor cancelMonitor) {
        Log.d(TAG, "setCancelMonitor");
        mCommandCancelMonitor = cancelMonitor;
    }


    /**
     * コマンドのキャンセルフラグを返す。</br>
     * キャンセル監視モニタがnullの場合はキャンセルされていないと判断する。</br>
     */
    public boolean isCommandCanceled() {
        if (mCommandCancelMonitor == null) {
            return false;
        }
        return mCommandCancelMonitor.isCommandCanceled();
    }

    /**
     * アプリケーションのキャンセルフラグを返す。</br>
     * キャンセル監視モニタがnullの場合はキャンセルされていないと判断する。</br>
     */
    public boolean isApplicationCanceled() {
        if (mCommandCancelMonitor == null) {
            return false;
        }
        return mCommandCancelMonitor.isApplicationCanceled();
    }

    /**
     * Reads until end of stream; readLine strips line terminators, so a body "a\nb" comes back as
     * "ab". Bytes are decoded with the platform default charset. Closing the reader in finally
     * also closes the given stream, on success, cancel or error.
     */
    public String getResponseMessage(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        String mDownData = new String();

        // レスポンスを読み込み文字列に変換
        try {
            while ((line = reader.readLine()) != null) {
                
                // Checked before each line is appended, so a cancel takes effect at the next line
                // boundary rather than mid-line.
                if (isCommandCanceled()) {
                    Log.d(TAG, "Command cancelled.");
                    // The exception carries no message; callers can only tell a cancel apart from
                    // other I/O failures through isCommandCanceled.
                    throw new IOException();
                }
                mDownData += line;
            }
        } finally {
            reader.close();
        }

        return mDownData;
    }

    /**
     * HTTP接続インスタンスを生成する.
     * 
     * @param Url
     *            接続先URL
     * @return HttpURLConnection HTTP通信のためのConnectionクラス
     */
    public HttpURLConnection makeHttpConnection(String Url) throws StorageProtocolException {
        // Parses the URL and opens a connection that is not yet connected. For HTTPS it installs a
        // socket factory from a fresh SSLContext, then sets both timeouts. Every failure is
        // wrapped in NasProtocolException, which the throws clause requires to be a
        // StorageProtocolException.
        HttpURLConnection con;

        URL url;
        Log.v(TAG, "make URL");
        try {
            url = new URL(Url);
        } catch (MalformedURLException e) {
            throw new NasProtocolException(e);
        }

        Log.v(TAG, "connection open");
        try {
            con = (HttpURLConnection) url.openConnection();
            if (con instanceof HttpsURLConnection) {
                // Passing null key and trust managers to init makes the context fall back to the
                // platform defaults.
                SSLContext sslcontext = SSLContext.getInstance("SSL");

                // 既定のトラストマネージャを設定。
                sslcontext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) con).setSSLSocketFactory(sslcontext.getSocketFactory());
            }

            // mTimeout is read at this point, so changing it afterwards leaves this connection
            // unchanged.
            con.setConnectTimeout(mTimeout);
            con.setReadTimeout(mTimeout);
        } catch (SocketTimeoutException e2) {
            throw new NasProtocolException(e2);
        } catch (ConnectTimeoutException e2) {
            throw new NasProtocolException(e2);
        } catch (Exception e3) {
            // Any other failure, such as an unavailable SSL algorithm, is wrapped the same way.
            throw new NasProtocolException(e3);
        }

        return con;
    }

    /**
     * Each call creates a new client with its own thread-safe pool, capped at 100 connections in
     * total and using HTTP/1.1. Plain sockets are registered on port 80 and Apache's default SSL
     * factory on port 443.
     */
    protected HttpClient initHttpClient() {
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, 100);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // スキームレジストリの作成
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // HTTPS (SSL) の場合には SSLSocketFactory を使う。 
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // マルチスレッドのためThreadSafe
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }

    public static HttpClient getHttpClient() {
        return getHttpClient(new BasicHttpParams());
    }

    /**
     * The given params reach only the client; the pool gets fresh BasicHttpParams, so
     * connection-manager limits placed in params do not apply to it.
     */
    public static HttpClient getHttpClient(HttpParams params) {

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(new BasicHttpParams(), schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    /**
     * Form-encodes in UTF-8, so spaces become "+": "a b/c" yields "a+b%2Fc". The result would be
     * null only if UTF-8 were unsupported.
     */
    protected String encodeString(String word) {
        String s = null;
        try {
            s = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        Log.d(TAG, "encode word : " + word + " -> " + s);

        return s;
    }

    /** ファイルコピー */
    protected void copyFile(String src, String target) throws IOException {

        // Opens src before target and truncates target. The loop ends at end of stream or once the
        // copied count reaches src's length as read at the start. For 25600 bytes, reads of 10240,
        // 10240 and 5120 bring temp to 25600 and the loop stops.
        FileInputStream fi = new FileInputStream(src);
        try {
            FileOutputStream fo = new FileOutputStream(target);
            try {
                int readed = 0;
                long temp = 0;
                long len = new File(src).length();
                byte[] buf = new byte[BUFFER_SIZE];
                while ((readed = fi.read(buf)) != -1) {
                    fo.write(buf, 0, readed);
                    temp += readed;
                    if (temp >= len)
                        break;
                }
                fo.flush();
            } finally {
                // The nested finally blocks close the output, then the input, even when a write
                // fails.
                fo.close();
            }
        } finally {
            fi.close();
        }
    }
    
    /** ファイル結合 */
    protected void JoinFiles(String src,String target) throws IOException{
        // Appends the whole of src to the end of target, creating target if it does not exist.
        // Writes go through a 10 KB buffer that is flushed before closing.
        FileInputStream fi = new FileInputStream(src);
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(target, true), BUFFER_SIZE);
            try {
                byte[] buf = new byte[BUFFER_SIZE];
                int readed = 0;
                while ((readed = fi.read(buf)) > 0){
                    out.write(buf, 0, readed);
                }

                out.flush();
            } finally {
                out.close();
            }
        } finally {
            fi.close();
        }
    }

    /** 
     * URLにアクセス可能かチェックする。
     * @param url チェック対象のUrl
     * @return アクセスした結果のレスポンスコード（アクセスできなかった場合は-1）
     * 
     * */
    public static int checkAccessable(String url) {
        // Stays -1 when anything throws, including a malformed URL, a timeout or a refused
        // connection. The timeout is the static DEFAULT_TIMEOUT, not an instance's mTimeout.
        int responseCode = -1;
        
        Log.d(TAG, "checkAccessable: url = " + url);
        
        HttpURLConnection conn = null;
        try {
            URL reqUrl = new URL(url);
            conn = (HttpURLConnection) reqUrl.openConnection();
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT);
            // getResponseCode performs the request, a GET by default, and blocks until headers
            // arrive or a timeout expires.
            responseCode = conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Runs whether or not a response code was obtained, so the connection is released
                // on every path.
                conn.disconnect();
            }
        }
        
        Log.d(TAG, "checkAccessable: responseCode = " + responseCode);
        return responseCode;
    }
    
    /**
     * "&" is replaced first so that the ampersands inside later entities are not escaped again:
     * "<a&b>" becomes "&lt;a&amp;b&gt;". None of the five patterns is a regex metacharacter, so
     * replaceAll matches them literally. A null str throws NullPointerException.
     */
    public static String encodeForXML(String str) {
        return str
                .replaceAll("&", "&amp;")
                .replaceAll("\"", "&quot;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("'", "&apos;");
    }
    
    /**
     * リトライ回数が上限を超えたかチェックする<br>
     * 上限以内の場合は10秒待機する。<br>
     * 
     * @param checkCode リトライ回数
     * @return 上限(10回)を超えた場合 true<br>
     */
    public boolean checkRetry(int checkCode) {
        // Logs the retry count it was passed.
        ProtocolLogUtils.d(TAG, "\u30ea\u30c8\u30e9\u30a4\u56de\u6570" + checkCode);
        // A count of 0 or less returns false at once with no wait. A count from 1 to 10 sleeps
        // 10000 ms and then returns false. A count above 10 returns true without sleeping; for
        // example, 3 waits 10 seconds and gives false.
        if (checkCode > 0) {
            if (checkCode > 10) {
                return true;
            } else {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and the method returns false as if the
                    // wait had finished.
                    ProtocolLogUtils.w(TAG, "Sleep error");
                }
            }
        }
        return false;
    }
    
    /**
     * コマンド再送時のリトライ判定<br>
     * 
     * @param responceCode レスポンスコード
     * @return   true:リトライする、false:リトライしない
     */
    public boolean isRetrySendCommand(int responceCode){
        // Only the timeout (-10) and socket (-2) codes cause a retry; other negative codes such as
        // I/O (-3) and every HTTP status give false.
        boolean result = false;
        if (responceCode == TIME_OUT_EXCEPTION ||responceCode == SOCKET_EXCEPTION ){
            result = true;
        }
        return result;
    }    
}
