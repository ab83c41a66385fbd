/*
 * Apache HttpClient socket factory for the https scheme registered in
 * AbstractCommand.createClient. It builds a TLS SSLContext backed by ValidityTrustManager on first
 * use. That context is reused for both plain and layered sockets. connectSocket opens or reuses a
 * socket, binds it locally when asked, and connects with timeouts taken from the HTTP parameters.
 */
package app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class TlsSocketFactory implements SocketFactory, LayeredSocketFactory {
    public SSLContext sslContext = null;

    /**
     * The context is created on the first call and cached. A creation failure surfaces as an
     * IOException that keeps only the original message.
     */
    public final SSLContext getSslContext() throws IOException {
        if (this.sslContext == null) {
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new ValidityTrustManager()}, null);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
            this.sslContext = sslContext;
        }
        return this.sslContext;
    }

    @Override // org.apache.http.conn.scheme.SocketFactory
    public final Socket connectSocket(Socket socket, String host, int port, InetAddress inetAddress, int localPort, HttpParams httpParams) throws IOException {
        SSLSocket sslSocket;
        // Unlike DefaultSslSocketFactory, a connect timeout here propagates as the plain
        // SocketTimeoutException.
        int connectionTimeout = HttpConnectionParams.getConnectionTimeout(httpParams);
        int soTimeout = HttpConnectionParams.getSoTimeout(httpParams);
        InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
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
        sslSocket.connect(inetSocketAddress, connectionTimeout);
        sslSocket.setSoTimeout(soTimeout);
        return sslSocket;
    }

    @Override // org.apache.http.conn.scheme.SocketFactory
    public final Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override // org.apache.http.conn.scheme.LayeredSocketFactory
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override // org.apache.http.conn.scheme.SocketFactory
    public final boolean isSecure(Socket socket) {
        return true;
    }
}
