/*
 * X509 trust manager used by TlsSocketFactory and AbstractCommand.openConnection. Both checks look
 * only at the first certificate in the chain and pass when its validity period covers the current
 * time. Any failure in that check becomes a CertificateException. checkServerTrusted first rejects
 * a null or empty chain or auth type with IllegalArgumentException.
 */
package app.network;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class ValidityTrustManager implements X509TrustManager {
    public static final X509Certificate[] NO_CERTIFICATES = new X509Certificate[0];
    public static TrustManager[] trustManagers;

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // A null or empty chain fails inside this try, so it is also reported as
            // CertificateException.
            chain[0].checkValidity();
        } catch (Exception e) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new IllegalArgumentException("Certificate is null or empty");
        } else if (authType == null || authType.length() == 0) {
            throw new IllegalArgumentException("Authtype is null or empty");
        } else {
            try {
                chain[0].checkValidity();
            } catch (Exception e) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        return NO_CERTIFICATES;
    }
}
