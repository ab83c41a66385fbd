/*
 * Shared base for network commands. It covers retry pacing, file copying, building HttpClient
 * instances and HttpURLConnections, and reading response text while watching for cancellation. The
 * static helpers need no instance. readStream, isCancelled and isEnabled consult the controller
 * field, which is assigned before a command runs. A null controller counts as neither cancelled
 * nor enabled. Clients from createClient reach HTTPS through TlsSocketFactory, and openConnection
 * builds an SSL context with ValidityTrustManager, so both routes use the same certificate check.
 */
package app.network;

import android.util.Log;

import jp.co.belviren.WebAccess.SmaphoBackup.util.LogUtil;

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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import app.nas.NasException;
import app.task.CancelMonitor;

public abstract class AbstractCommand {
    public CancelMonitor controller = null;

    /**
     * Waits, then reports whether to give up. A count of 0 or less returns false at once. A count
     * from 1 to 10 sleeps 10 seconds, then returns false so the caller retries. A count above 10
     * returns true without sleeping. An interrupt during the sleep also returns true, and the
     * interrupt flag is restored for callers further up.
     */
    public static boolean shouldRetry(int retryCount) {
        LogUtil.w("Storage::AbstractCommand", "リトライ回数" + retryCount);
        if (retryCount > 0) {
            if (retryCount > 10) {
                return true;
            }
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                Log.w("SB:Storage::AbstractCommand", "Sleep error");
                Thread.currentThread().interrupt();
                return true;
            }
        }
        return false;
    }

    /**
     * The destination is opened in append mode, so an existing dstPath grows rather than being
     * replaced.
     */
    public static void copyFile(String srcPath, String dstPath) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(srcPath);
        OutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(dstPath, true), 10240);
            byte[] buffer = new byte[10240];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
            bufferedOutputStream.flush();
        } finally {
            try {
                fileInputStream.close();
            } finally {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
        }
    }

    /**
     * Overwrites dstPath. Copying stops at end of stream or once the count reaches the source
     * length read at the start. Each chunk is written whole before the check, so the copy can pass
     * that length by up to one 10240-byte buffer. Example: the length is 15000 and the file grows
     * during the copy; two full reads then copy 20480 bytes.
     */
    public static void copyFileBounded(String srcPath, String dstPath) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(srcPath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(dstPath);
            long length = new File(srcPath).length();
            byte[] buffer = new byte[10240];
            long copied = 0;
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read != -1) {
                    fileOutputStream.write(buffer, 0, read);
                    copied += read;
                    if (copied >= length) {
                        break;
                    }
                } else {
                    break;
                }
            }
            fileOutputStream.flush();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } finally {
                fileInputStream.close();
            }
        }
    }

    public static HttpClient createDefaultClient() {
        // Empty parameters, so this client sets no timeouts of its own.
        return createClient(new BasicHttpParams());
    }

    /**
     * Plain HTTP is registered on port 80 and HTTPS on port 443 through TlsSocketFactory. The
     * thread-safe connection manager lets one client serve several threads. The manager gets its
     * own fresh parameters, while httpParams go to the client.
     */
    public static HttpClient createClient(HttpParams httpParams) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(new BasicHttpParams(), schemeRegistry), httpParams);
    }

    /**
     * Only -10 and -2 count here. Other negative codes are errors to CommandResult.isError but not
     * network errors.
     */
    public static boolean isNetworkError(int code) {
        return code == -10 || code == -2;
    }

    /**
     * Wraps every failure, from a malformed URL to SSL setup, in NasException. Each HTTPS
     * connection gets a fresh SSLContext backed by ValidityTrustManager, and both timeouts are 300
     * seconds. The connection is configured but not yet connected, so the caller can still set the
     * method and headers.
     */
    public static HttpURLConnection openConnection(String urlString) throws NasException {
        URL url;
        Log.v("Storage::AbstractCommand", "make URL");
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new NasException(e);
        }
        Log.v("Storage::AbstractCommand", "connection open");
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpURLConnection instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{new ValidityTrustManager()}, new SecureRandom());
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            httpURLConnection.setConnectTimeout(300 * 1000);
            httpURLConnection.setReadTimeout(300 * 1000);
            return httpURLConnection;
        } catch (SocketTimeoutException e) {
            throw new NasException(e);
        } catch (ConnectTimeoutException e) {
            throw new NasException(e);
        } catch (Exception e) {
            throw new NasException(e);
        }
    }

    /**
     * Reads with the platform default charset and joins lines without separators, so "a\nb"
     * becomes "ab". Cancellation is checked after each line and turns into an IOException. The
     * reader, and with it the stream, is closed either way.
     */
    public final String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                } else if (isCancelled()) {
                    Log.d("Storage::AbstractCommand", "Command cancelled.");
                    throw new IOException();
                } else {
                    sb.append(line);
                }
            }
        } finally {
            bufferedReader.close();
        }
        return sb.toString();
    }

    public final boolean isCancelled() {
        CancelMonitor cancelMonitor = this.controller;
        if (cancelMonitor == null) {
            return false;
        }
        return cancelMonitor.isCancelled();
    }

    public final boolean isEnabled() {
        CancelMonitor cancelMonitor = this.controller;
        if (cancelMonitor == null) {
            return false;
        }
        // every mode reports the same flag
        boolean enabled;
        switch (cancelMonitor.mode) {
            case 0:
                enabled = cancelMonitor.enabled;
                break;
            default:
                enabled = cancelMonitor.enabled;
                break;
        }
        return enabled;
    }
}
