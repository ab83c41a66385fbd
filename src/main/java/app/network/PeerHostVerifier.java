package app.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class PeerHostVerifier implements HostnameVerifier {
    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String str, SSLSession sSLSession) {
        if (str.equals(sSLSession.getPeerHost())) {
            return true;
        }
        return false;
    }
}
