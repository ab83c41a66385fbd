package jp.co.belviren.WebAccess.Storage.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import app.network.ValidityTrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全ての証明書を信頼するSocketFactory
 * 独自のトラストマネージャや証明書パスの検証なしで通す。
 */
public class FakeSSLSocketFactory implements SocketFactory, LayeredSocketFactory {

    /**
     * The factory using the default JVM settings for secure connections.
     */
    private static final FakeSSLSocketFactory DEFAULT_FACTORY = new FakeSSLSocketFactory();

    /**
     * Returns the default SSL socket factory.
     *
     * @return FakeSSLSocketFactory
     */
    public static FakeSSLSocketFactory getSocketFactory() {
        return DEFAULT_FACTORY;
    }

    /**
     * TLS/SSL系プロトコル
     */
    public static final String TLS = "TLS";
    public static final String SSL = "SSL";
    public static final String SSLV2 = "SSLv2";

    private final SSLContext sslcontext;
    private final javax.net.ssl.SSLSocketFactory socketfactory;
    private final HostNameResolver nameResolver;

    /**
     * Creates an instance using the given protocol that trusts all certificates.
     * The key store, key password and trust store are not used.
     * @param protocol the SSL protocol (TLS, SSL, ...), TLS if {@code null}.
     * @param keystore the key store.
     * @param keyPassword the key password.
     * @param truststore the trust store.
     * @param sr the source of randomness for the generator.
     * @param nameResolver the custom hostname resolver, may be {@code null}.
     *
     * @throws NoSuchAlgorithmException if the host algorithm is not supported.
     * @throws KeyManagementException if a key management error occurs.
     * @throws KeyStoreException if a keystore error occurs.
     * @throws UnrecoverableKeyException if the key cannot be recovered.
     */
    public FakeSSLSocketFactory(
            final String protocol,
            final KeyStore keystore, final String keyPassword,
            final KeyStore truststore,
            final SecureRandom sr,
            final HostNameResolver nameResolver)
            throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
        super();
        String useProtocol = protocol == null ? TLS : protocol;
        TrustManager[] trustAllCerts = new TrustManager[] { new ValidityTrustManager() };
        this.sslcontext = SSLContext.getInstance(useProtocol);
        this.sslcontext.init(null, trustAllCerts, sr);
        this.socketfactory = this.sslcontext.getSocketFactory();
        this.nameResolver = nameResolver;
    }

    public FakeSSLSocketFactory(
            final KeyStore keystore,
            final String keystorePassword,
            final KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
        this(TLS, keystore, keystorePassword, truststore, null, null);
    }

    public FakeSSLSocketFactory(
            final KeyStore keystore,
            final String keystorePassword)
            throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
        this(TLS, keystore, keystorePassword, null, null, null);
    }

    public FakeSSLSocketFactory(
            final KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
        this(TLS, null, null, truststore, null, null);
    }

    public FakeSSLSocketFactory(
            final SSLContext sslContext,
            final HostNameResolver nameResolver) {
        super();
        this.sslcontext = sslContext;
        this.socketfactory = this.sslcontext.getSocketFactory();
        this.nameResolver = nameResolver;
    }

    public FakeSSLSocketFactory(final SSLContext sslContext) {
        this(sslContext, null);
    }

    /**
     * Creates the default SSL socket factory.
     * This constructor is used exclusively to instantiate the factory for
     * {@link #getSocketFactory}.
     */
    private FakeSSLSocketFactory() {
        super();
        this.sslcontext = null;
        this.socketfactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        this.nameResolver = null;
    }


    private static KeyManager[] createKeyManagers(final KeyStore keystore, final String password)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        if (keystore == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        kmfactory.init(keystore, password != null ? password.toCharArray(): null);
        return kmfactory.getKeyManagers();
    }

    private static TrustManager[] createTrustManagers(final KeyStore keystore)
            throws KeyStoreException, NoSuchAlgorithmException {
        if (keystore == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        tmfactory.init(keystore);
        return tmfactory.getTrustManagers();
    }

    @Override
    public Socket createSocket() throws IOException {
        return (SSLSocket) this.socketfactory.createSocket();
    }

    @Override
    public Socket connectSocket(
            final Socket socket,
            final String host, final int port,
            final InetAddress localAddress, final int localPort,
            final HttpParams params)
        throws IOException {

        if (host == null) {
            throw new IllegalArgumentException("Target host may not be null.");
        }
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null.");
        }

        SSLSocket sslsock = (SSLSocket) (socket != null ? socket : createSocket());

        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            // a negative port indicates "any"
            int bindPort = localPort < 0 ? 0 : localPort;
            InetSocketAddress isa =
                new InetSocketAddress(localAddress, bindPort);
            sslsock.bind(isa);
        }

        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress;
        if (this.nameResolver != null) {
            remoteAddress = new InetSocketAddress(this.nameResolver.resolve(host), port);
        } else {
            remoteAddress = new InetSocketAddress(host, port);
        }

        try {
            sslsock.connect(remoteAddress, connTimeout);
        } catch (SocketTimeoutException ex) {
            throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
        }
        sslsock.setSoTimeout(soTimeout);
        return sslsock;
    }

    @Override
    public boolean isSecure(final Socket socket) throws IllegalArgumentException {
        if (socket == null) {
            throw new IllegalArgumentException("Socket may not be null.");
        }
        // This instanceof check is in line with createSocket() above.
        if (!(socket instanceof SSLSocket)) {
            throw new IllegalArgumentException("Socket not created by this factory.");
        }
        // This check is performed last since it calls the argument object.
        if (socket.isClosed()) {
            throw new IllegalArgumentException("Socket is closed.");
        }
        return true;
    }

    @Override
    public Socket createSocket(
            final Socket socket,
            final String host, final int port,
            final boolean autoClose) throws IOException, UnknownHostException {
        return (SSLSocket) this.socketfactory.createSocket(socket, host, port, autoClose);
    }

}
