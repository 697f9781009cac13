/*
 * An X509 trust manager whose server check delegates to the platform's default trust manager,
 * built from the default algorithm and the default key store. If that manager cannot be obtained,
 * every server chain is rejected.
 */
package app.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {

    private final X509TrustManager platformManager = platformManager();

    private static X509TrustManager platformManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException ex) {
            return null;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String string) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
        // Throws for every chain when the platform manager could not be created.
        if (platformManager == null) {
            throw new CertificateException("no platform trust manager");
        }
        platformManager.checkServerTrusted(xcs, string);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
