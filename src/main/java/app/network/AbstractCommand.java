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

    public static boolean shouldRetry(int i) {
        LogUtil.w("Storage::AbstractCommand", "リトライ回数" + i);
        if (i > 0) {
            if (i > 10) {
                return true;
            }
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException unused) {
                Log.w("SB:Storage::AbstractCommand", "Sleep error");
                Thread.currentThread().interrupt();
                return true;
            }
        }
        return false;
    }

    public static void copyFile(String str, String str2) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(str);
        OutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(str2, true), 10240);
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

    public static void copyFileBounded(String str, String str2) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(str);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(str2);
            long length = new File(str).length();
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
        return createClient(new BasicHttpParams());
    }

    public static HttpClient createClient(HttpParams httpParams) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(new BasicHttpParams(), schemeRegistry), httpParams);
    }

    public static boolean isNetworkError(int i) {
        return i == -10 || i == -2;
    }

    public static HttpURLConnection openConnection(String str) throws NasException {
        URL url;
        Log.v("Storage::AbstractCommand", "make URL");
        try {
            url = new URL(str);
        } catch (MalformedURLException e) {
            throw new NasException(e);
        }
        Log.v("Storage::AbstractCommand", "connection open");
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpURLConnection instanceof HttpsURLConnection) {
                SSLContext instance = SSLContext.getInstance("SSL");
                instance.init(null, new TrustManager[]{new ValidityTrustManager()}, new SecureRandom());
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(instance.getSocketFactory());
            }
            httpURLConnection.setConnectTimeout(300 * 1000);
            httpURLConnection.setReadTimeout(300 * 1000);
            return httpURLConnection;
        } catch (SocketTimeoutException e) {
            throw new NasException(e);
        } catch (ConnectTimeoutException e2) {
            throw new NasException(e2);
        } catch (Exception e3) {
            throw new NasException(e3);
        }
    }

    public final String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (isCancelled()) {
                    Log.d("Storage::AbstractCommand", "Command cancelled.");
                    throw new IOException();
                } else {
                    sb.append(readLine);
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
