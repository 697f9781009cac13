package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import syslog.LoggerAppli;

/**
 * Simple API for downloading text.
 */
public class HttpDownloader {

    HashMap headers;
    private HttpURLConnection connection;
    boolean success = false;
    private volatile boolean cancelled = false;
    StringBuilder responseBody;

    /**
     * A blocking call that downloads text; returns the HTTP response code, or 0 on failure.
     */
    public int fetchText(String url) {
        int ret = 0;
        cancelled = false;
        responseBody = new StringBuilder();
        success = false;
        URL urls;
        try {
            urls = new URL(url);
            this.connection = openConnection3(url, "GET");

            HttpURLConnection.setFollowRedirects(true);

            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    responseBody.append(inputLine);
                }
            }

            ret = connection.getResponseCode();
            success = true;

        } catch (IOException | NullPointerException ex) {
            LoggerAppli.log(url);
            LoggerAppli.log(ex);
        }

        return ret;
    }

    /**
     * A blocking call that downloads given www file. This method should be
     * called from a non-UI thread and {@link #cancel()} should be called from
     * the UI thread if you want a canceling option.
     */
    public boolean downloadFile(String url, String destPath, BackgroundTask threadContext) {
        cancelled = false;

        responseBody = new StringBuilder();
        success = false;

        byte[] buffer = new byte[1024];

        try {
            URL urls = new URL(url);
            this.connection = (HttpURLConnection) urls.openConnection();
            this.connection.setConnectTimeout(2000);
            this.connection.setReadTimeout(20000);
            HttpURLConnection.setFollowRedirects(true);

            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {
                try (FileOutputStream outputStream = new FileOutputStream(destPath)) {
                    //InputStream from connection  
                    try (DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()))) {
                        threadContext.setMaxItems(IntUtils.parseLeadingInt(connection.getHeaderField("Content-Length")));
                        
                        //read each 1024 byte of data in a loop and write to FileOutputStream 
                        int i = 0, totalBytesRead = 0;
                        
                        while ((i = in.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, i);
                            totalBytesRead += i;
                            threadContext.progress = totalBytesRead;
                            
                            if (cancelled) {
                                break;
                            }
                        }
                    }
                }
                if (!cancelled) {
                    success = true;
                }
            }

        } catch (IOException ex) {
            LoggerAppli.log(url);
            LoggerAppli.log(ex);
        }
        return success;
    }

    public String getResponseBody() {
        // no response body in case of http error
        if (success && responseBody != null) {
            return responseBody.toString();
        } else {
            return null;
        }
    }

    public void cancel() {
        cancelled = true;
    }

    private HttpURLConnection openConnection3(final String url, final String method) throws IOException {
        return openConfiguredConnection(url, method, null);
    }

    /**
     * Opens a connection to the given address with timeouts, request method,
     * the configured headers and, if given, a content type.
     */
    private HttpURLConnection openConfiguredConnection(final String url, final String methodParameter, final String contentType) throws IOException {
        String method = methodParameter.toUpperCase();
        HttpURLConnection hc = (HttpURLConnection) new URL(url).openConnection();

        hc.setConnectTimeout(10000);
        hc.setReadTimeout(20000);
        // init request method
        hc.setRequestMethod(method);
        // add http options if required
        if (headers != null) {
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) headers.entrySet()) {
                hc.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if (StringUtil.isNotEmpty(contentType)) {
            // this tells it to POST
            hc.setDoOutput(true);
            hc.setRequestProperty("Content-Type", contentType);
        }

        return hc;
    }

    /**
     * Host name verifier that applies the platform's default host name check.
     */
    public static HostnameVerifier acceptAllHostnameVerifier() {
        return new AcceptAllHostnameVerifier();
    }

    /**
     * SSL context that uses the platform's default trust managers; it is also
     * installed as the default socket factory of all HTTPS connections.
     */
    public static javax.net.ssl.SSLContext createTrustAllSslContext() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, (TrustManager[]) null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (GeneralSecurityException ex) {
        }

        return sc;
    }
}
