/*
 * Shared base for NAS protocol commands, holding timeouts, the result codes commands return, and
 * helpers for HTTP and local files. Subclasses open connections with makeHttpConnection or an
 * Apache HttpClient, read bodies with getResponseMessage and poll an optional CommandCancelMonitor
 * to stop early. The negative codes defined here feed CommandResponse, where isError treats any
 * negative code as an error, and checkRetry with isRetrySendCommand drive resend loops. The user
 * agent is static and so shared by every command, while the timeout belongs to each instance.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import app.network.TlsSocketFactory;
import app.network.ValidityTrustManager;

import jp.co.belviren.WebAccess.FileExplorer.protocol.nas.NasProtocolException;
import jp.co.belviren.WebAccess.SmaphoBackup.util.ProtocolLogUtils;
import jp.co.belviren.WebAccess.Storage.protocol.FakeSSLSocketFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class AbstractCommand implements CommandInterface {

    /**
     * 5 x 60 x 1000 = 300000 ms, five minutes, used for both connect and read unless setTimeOut
     * changes it.
     */
    public static final int DEFAULT_TIMEOUT = 5 * 60 * 1000;

    /** 再送回数 */
    public static final int LOADING_MAX_COUNT = Integer.MAX_VALUE;
    /**
     * ファイル検索のタイムアウト
     */
    public static final int FILESEARCH_TIMEOUT = 1 * 60 * 1000;

    /**
     * Negative result codes for failure kinds; CommandResponse.isError reports any negative code
     * as an error.
     */
    public static final int NAS_PROTOCOL_EXCEPTION = -1;
    public static final int SOCKET_EXCEPTION = -2;
    public static final int IO_EXCEPTION = -3;
    public static final int NETWORK_PROTOCOL_EXCEPTION = -4;
    public static final int UNKNOWN_HOST_EXCEPTION = -5;
    /**
     * SESSION_ERROR is 0, not negative, so isError does not report it.
     */
    public static final int SESSION_ERROR = 0;

    /**
     * TIME_OUT_EXCEPTION and SOCKET_EXCEPTION are the only codes isRetrySendCommand treats as
     * worth resending.
     */
    public static final int TIME_OUT_EXCEPTION = -10; /* タイムアウト */

    private static final String TAG = "FileAbstractCommand";

    public static String HTTP_GET = "GET";
    public static String HTTP_POST = "POST";


    /*
     * ダウンロードのバッファサイズ(byte)
     */
    protected final static int BUFFER_SIZE = 10 * 1024;
    /**
     * Per-instance value read when makeHttpConnection configures a connection, so setTimeOut must
     * come before that call.
     */
    protected int mTimeout = DEFAULT_TIMEOUT;
    /**
     * Static, so setUserAgent changes the value for every command at once.
     */
    protected static String mUserAgent = "";

    public void setTimeOut(int timeout){
        mTimeout = timeout;
    }

    public static void setUserAgent (String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * コマンド実行のキャンセルモニター
     */
    protected CommandCancelMonitor mCommandCancelMonitor = null;
    public void setCancelMonitor(CommandCancelMonitor commandCancelMonitor) {
        Log.d(TAG, "setCancelMonitor");
        mCommandCancelMonitor = commandCancelMonitor;
    }

    /**
     * コマンドキャンセルフラグを取得
     */
    public boolean isCommandCanceled() {
        // Without a monitor, a command is never reported as cancelled.
        if (null == mCommandCancelMonitor) {
            return false;
        }
        return mCommandCancelMonitor.isCommandCanceled();
    }

    /**
     * アプリキャンセルフラグを取得
     *
     * @return
     */
    public boolean isApplicationCanceled() {
        if (null == mCommandCancelMonitor) {
            return false;
        }
        return mCommandCancelMonitor.isApplicationCanceled();
    }

    /**
     * 接続先のレスポンス(XML)を取得する。
     */
    public String getResponseMessage(final InputStream stream) throws IOException {

        // An InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        String line;
        String xml = new String();

        try {
            // Lines are joined without their line breaks, so the result is the whole body on one
            // line; a cancel seen between lines ends the read with an IOException.
            while ((line = reader.readLine()) != null) {
                if (isCommandCanceled()) {
                    Log.d(TAG, "Command cancelled.");
                    throw new IOException();
                }

                xml += line;
            }
        } finally {
            // Closing the reader in finally also closes the caller's stream, on success or
            // failure.
            reader.close();
        }

        return xml;
    }

    public HttpURLConnection makeHttpConnection(String strURL)
            throws StorageProtocolException {
        HttpURLConnection conn;
        URL url;
        try {
            // A malformed URL is wrapped in NasProtocolException, which leaves through the
            // declared StorageProtocolException.
            url = new URL(strURL);
            Log.d(TAG, "strURL:" + strURL);
        } catch (MalformedURLException e) {
            throw new NasProtocolException(e);
        }
        try {
            // openConnection does not contact the server; the caller sets the method and connects.
            conn = (HttpURLConnection) url.openConnection();

            // HTTPS connections get a socket factory from an SSLContext initialised with
            // ValidityTrustManager, set on this connection only.
            if (conn instanceof HttpsURLConnection) {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, new TrustManager[] { new ValidityTrustManager() },
                        new SecureRandom());
                SSLSocketFactory socketFactory = sc.getSocketFactory();
                ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
            }
            /*
             * リダイレクトを自動で追従しない
             */
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(mTimeout);
            conn.setReadTimeout(mTimeout);
        } catch (Exception e) {
            // Any failure while opening or configuring the connection, including the SSL setup, is
            // rethrown as NasProtocolException.
            throw new NasProtocolException(e);
        }

        return conn;
    }

    protected HttpClient initHttpClient() {
        HttpParams params = new BasicHttpParams();

        // Each call builds a fresh client with its own pool of up to 100 connections, HTTP/1.1,
        // plain sockets on port 80 and TlsSocketFactory on port 443.
        ConnManagerParams.setMaxTotalConnections(params, 100);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https",
                new TlsSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);
        HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient(
                cm, params);

        return httpClient;
    }

    public static HttpClient getHttpClient() {
        return getHttpClient(new BasicHttpParams());
    }

    /**
     * The given params configure the client only; the connection manager always gets new, empty
     * BasicHttpParams.
     */
    public static HttpClient getHttpClient(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", new PlainSocketFactory(), 80));
        registry.register(new Scheme("https", new TlsSocketFactory(), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(
                new BasicHttpParams(), registry), params);
    }

    protected String encodeString(String string) {
        // The one-argument URLEncoder.encode uses the platform default encoding and turns spaces
        // into '+'.
        String encodedStr = URLEncoder.encode(string);
        Log.d(TAG, "encode word : " + string + " -> " + encodedStr);
        return encodedStr;
    }

    /**
     * ファイルコピー
     *
     * @param srcName
     * @param destName
     *
     * @throws IOException
     */
    protected void copyFile(String srcName, String destName) throws IOException {

        InputStream is = new FileInputStream(srcName);
        OutputStream os = null;
        try {
        os = new FileOutputStream(destName);
        long readed = 0;
        // The source length is taken once before copying, and the loop stops as soon as that many
        // bytes are written, so data added to the source meanwhile is not copied.
        long filesize = new File(srcName).length();
        byte[] buffer = new byte[10240];
        int size = 0;

        while ((size = is.read(buffer)) != -1) {

            os.write(buffer, 0, size);
            readed += size;
            if(readed >= filesize){
                break;
            }
        }
        os.flush();
        } finally {
            // The output is closed first, and the inner finally still closes the input if that
            // close throws.
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                is.close();
            }
        }
    }

    /**
     * 分割ファイルを結合する.
     *
     * 簡易処理
     *
     */
    protected void JoinFiles(String sourceFile, String writeTarget) throws IOException {

        FileInputStream in = null;
        OutputStream out = null;

        try {
        in = new FileInputStream(sourceFile);
        // Opened in append mode, so each call adds the whole source to the end of the target;
        // joining parts means calling this once per part, in order.
        out = new BufferedOutputStream(new FileOutputStream(writeTarget, true), BUFFER_SIZE);

        byte[] buffer = new byte[BUFFER_SIZE];
        int length = -1;

        // read returns -1 at end of file, which ends the loop.
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.flush();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }

    }

    /**
     * Opens a plain connection with default timeouts and returns the HTTP status, or -1 when
     * anything fails, including a malformed URL; the connection is always disconnected.
     */
    public static int checkAccessable(String urlStr) {
        Log.d(TAG, "checkAccessable: url = " + urlStr);
        int responseCode = -1;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();

            responseCode = conn.getResponseCode();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        Log.d(TAG, "checkAccessable: responseCode = " + responseCode);

        return responseCode;
    }

    public static String encodeForXML(String text) {
        // The ampersand is replaced first so the entities added after it are not escaped again;
        // for example a<b&c becomes a&lt;b&amp;c.
        text = text.replaceAll("&", "&amp;");
        text = text.replaceAll("\"", "&quot;");
        text = text.replaceAll("<", "&lt;");
        text = text.replaceAll(">", "&gt;");
        text = text.replaceAll("'", "&apos;");
        return text;
    }
    /**
     * リトライチェックメソッド.
     * <p>
     * リトライ回数のチェックと、リトライ時の待機(10秒)を行う.
     * </p>
     * <p>
     * これは、リトライの回数が、一定回数に達したら、リトライを諦める為の処理
     * </p>
     *
     * @param retryCount リトライ回数
     * @return true:リトライ終了
     */
    public boolean checkRetry(int retryCount){
        ProtocolLogUtils.d(TAG, "リトライ回数" + retryCount);
        // A count of 0 returns false at once, counts 1 to 10 each wait ten seconds before
        // returning false, and 11 or more return true; a loop counting up from 0 therefore gives
        // up at count 11, after ten waits of about 100 seconds in total.
        if (retryCount > 0) {   //最初のループ以外なら時間をおく
            if (retryCount > 10) {
                // リトライオーバー
                return true;
            } else {
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    ProtocolLogUtils.w(TAG, "Sleep error");
                    // Restores the interrupt flag for the caller and ends the retries.
                    Thread.currentThread().interrupt();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 指定したエラーコードの場合、送信をリトライするかチェックする。
     * @param ret
     * @return true:リトライする false:リトライしない
     */
    public boolean isRetrySendCommand(int ret) {
        // Only timeouts and socket errors are resent; other failures are returned as they are.
        if (ret == TIME_OUT_EXCEPTION || ret == SOCKET_EXCEPTION) {   /* リトライ送信チェック */
            return true;
        }
        return false;
    }
}
