/*
 * Adapts the platform's default HttpsURLConnection SSL socket factory to Apache HttpClient's
 * SocketFactory and LayeredSocketFactory interfaces. An HttpClient scheme can then open TLS
 * sockets with the system's default trust settings. One shared instance is made when the class
 * loads. connectSocket creates or reuses a socket, binds it locally when asked, and connects with
 * the connection timeout from the HTTP parameters. It then applies the read timeout.
 */
package app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class DefaultSslSocketFactory implements SocketFactory, LayeredSocketFactory {
    public static final DefaultSslSocketFactory instance = new DefaultSslSocketFactory();
    public final SSLSocketFactory sslSocketFactory;

    public DefaultSslSocketFactory() {
        // The factory is captured once here, so later changes to the platform default do not reach
        // an existing instance.
        sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public static DefaultSslSocketFactory getInstance() {
        return instance;
    }

    @Override // org.apache.http.conn.scheme.SocketFactory
    public final Socket connectSocket(Socket socket, String host, int port, InetAddress inetAddress, int localPort, HttpParams httpParams) throws IOException {
        SSLSocket sslSocket;
        if (host == null) {
            throw new IllegalArgumentException("Target host may not be null.");
        }
        if (httpParams == null) {
            throw new IllegalArgumentException("Parameters may not be null.");
        }
        // A passed-in socket is cast without a check, so it must already be an SSLSocket.
        if (socket == null) {
            sslSocket = (SSLSocket) createSocket();
        } else {
            sslSocket = (SSLSocket) socket;
        }
        // Binding happens only when a local address or a positive port is given. A negative port
        // becomes 0, letting the system choose one.
        if (inetAddress != null || localPort > 0) {
            if (localPort < 0) {
                localPort = 0;
            }
            sslSocket.bind(new InetSocketAddress(inetAddress, localPort));
        }
        int connectionTimeout = HttpConnectionParams.getConnectionTimeout(httpParams);
        int soTimeout = HttpConnectionParams.getSoTimeout(httpParams);
        InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
        try {
            // A timeout of 0 from the parameters means waiting without limit.
            sslSocket.connect(inetSocketAddress, connectionTimeout);
            sslSocket.setSoTimeout(soTimeout);
            return sslSocket;
        } catch (SocketTimeoutException e) {
            // Only a timeout is converted, and the new message names the target address; other
            // IOExceptions pass through unchanged.
            throw new ConnectTimeoutException("Connect to " + inetSocketAddress + " timed out");
        }
    }

    @Override // org.apache.http.conn.scheme.SocketFactory
    public final Socket createSocket() throws IOException {
        return (SSLSocket) sslSocketFactory.createSocket();
    }

    @Override // org.apache.http.conn.scheme.LayeredSocketFactory
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
    }

    @Override // org.apache.http.conn.scheme.SocketFactory
    public final boolean isSecure(Socket socket) {
        if (socket == null) {
            throw new IllegalArgumentException("Socket may not be null.");
        }
        if (!(socket instanceof SSLSocket)) {
            throw new IllegalArgumentException("Socket not created by this factory.");
        }
        if (socket.isClosed()) {
            throw new IllegalArgumentException("Socket is closed.");
        }
        return true;
    }
}
