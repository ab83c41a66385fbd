/*
 * Checks that ValidityTrustManager.checkServerTrusted refuses an empty or a null server chain with
 * IllegalArgumentException.
 */
package app.network;

import static org.junit.Assert.assertThrows;

import java.security.cert.X509Certificate;

import org.junit.Test;

/** The lenient TLS rules that every NAS connection goes through. */
public class TlsRulesTest {
    @Test
    public void serverChainAndAuthTypeAreRequired() {
        ValidityTrustManager manager = new ValidityTrustManager();
        assertThrows(IllegalArgumentException.class, () -> manager.checkServerTrusted(new X509Certificate[0], "RSA"));
        assertThrows(IllegalArgumentException.class, () -> manager.checkServerTrusted(null, "RSA"));
    }
}
