/*
 * Checks host names by delegating to the default HttpsURLConnection verifier captured at
 * construction, and returns false when none is set or when it is this instance.
 */
package app.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {

    private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return platformVerifier != null && platformVerifier != this && platformVerifier.verify(hostname, session);
    }
}
