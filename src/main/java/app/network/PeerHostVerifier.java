/*
 * Accepts a TLS session only when the requested host name exactly equals, case included, the peer
 * host the session reports.
 */
package app.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class PeerHostVerifier implements HostnameVerifier {
    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String hostname, SSLSession session) {
        if (hostname.equals(session.getPeerHost())) {
            return true;
        }
        return false;
    }
}
