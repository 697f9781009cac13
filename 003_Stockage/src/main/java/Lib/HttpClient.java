/*
 * Performs HTTP GET and POST requests and file downloads, and keeps the outcome of the latest call
 * in instance fields. Each execute method resets the response buffer, the success flag and the
 * stop flag, stores its connection in httpURLConnection, and sets lastExecuteOK only when the
 * exchange completes; getResponseBodyAsString then returns the buffered body. dmdStop sets a
 * volatile flag that the download loop checks after each chunk, so another thread can end a
 * running download. Connections made through openConnection carry the extra headers from
 * headersList and a TLS socket factory from getSSLContext, while executePost and the file download
 * open their own connections without them.
 */
package Lib;

import Datas.RefObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import syslog.LoggerAppli;

/**
 * Classe de gestion des requetes HTTP : lecture d'un fichier ou exécution d'un
 * commande
 */
public class HttpClient {

    /**
     * Extra request headers that openConnection sets on each connection it opens; when null, none
     * are added.
     */
    HashMap<String, String> headersList;
    private HttpURLConnection httpURLConnection;
    boolean lastExecuteOK = false;

    /**
     * Volatile so that a dmdStop call from another thread is seen by the download loop.
     */
    private volatile boolean stopDmd = false;
    /**
     * Holds the body of the last text request, with its lines joined without separators.
     */
    StringBuilder readBuffer;

    /**
     * constructeur
     */
    public HttpClient() {
    }

    /**
     * methode de GET vers une URL
     */
    public int executeGet(String urlStr) {
        stopDmd = false;
        int ret = 0;
        URL url;
        String line;
        readBuffer = new StringBuilder();
        lastExecuteOK = false;
        try {
            url = new URL(urlStr);
            httpURLConnection = openConnection(urlStr, "GET");

            // This is a static, JVM-wide setting, so it affects every HttpURLConnection, not just
            // this one.
            HttpURLConnection.setFollowRedirects(true);

            try (BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                // readLine drops line terminators, so a body made of the lines "a" and "b" is
                // buffered as "ab".
                while ((line = rd.readLine()) != null) {
                    readBuffer.append(line);
                }
            }
            // The status is read after the body; if getInputStream throws, as it does for an error
            // status, the method returns 0 and the buffer stays hidden from
            // getResponseBodyAsString.
            ret = httpURLConnection.getResponseCode();
            lastExecuteOK = true;
        } catch (IOException | NullPointerException ex) {
            LoggerAppli.log(urlStr);
            LoggerAppli.log(ex);
        }

        return ret;
    }

    /**
     * methode de POST vers une URL
     */
    public int executePost(String urlStr, String parametres) {
        stopDmd = false;
        int ret = 0;
        URL url;
        String line;
        readBuffer = new StringBuilder();
        lastExecuteOK = false;

        try {
            url = new URL(urlStr);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Only a 2 s connect timeout is set here; headersList and the TLS settings of
            // openConnection are not applied to this connection.
            httpURLConnection.setConnectTimeout(2000);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestMethod("POST");
            // Output is enabled only when there are parameters, so a POST with empty parameters
            // sends no body.
            if (StringFct.isNotNullOrEmpty(parametres)) {
                httpURLConnection.setDoOutput(true);
            }
            httpURLConnection.setDoInput(true);
            if (StringFct.isNotNullOrEmpty(parametres)) {
                try (DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream())) {
                    // The parameters are sent as UTF-8 bytes, matching the announced charset.
                    wr.write(parametres.getBytes(StandardCharsets.UTF_8));
                    wr.flush();
                }
            }
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                while ((line = rd.readLine()) != null) {
                    readBuffer.append(line);
                }
            }

            ret = httpURLConnection.getResponseCode();
            lastExecuteOK = true;
        } catch (IOException ex) {
            LoggerAppli.log(urlStr);
            LoggerAppli.log(ex);
        }

        return ret;
    }

    /**
     * methode de lecture d'un fichier et creation du fichier local
     */
    public boolean executeGet(String urlStr, String cheminFichierDestination, TacheRun tache) {
        stopDmd = false;
        URL url;
        readBuffer = new StringBuilder();
        lastExecuteOK = false;
        byte[] buffer = new byte[1024];
        try {
            url = new URL(urlStr);
            //open a URL connection
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(2000);
            httpURLConnection.setReadTimeout(20000);
            HttpURLConnection.setFollowRedirects(true);
            // Any status other than 200 writes no file and returns false without logging.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (FileOutputStream fos = new FileOutputStream(cheminFichierDestination)) {
                    try (DataInputStream rd = new DataInputStream(
                            new BufferedInputStream(httpURLConnection.getInputStream()))) {
                        // Spaces in Content-Length are removed before parsing, and a non-numeric
                        // value gives 0 as the progress maximum.
                        int contentLength = MathFct.atoiAvecSuppressionEspaces(
                                httpURLConnection.getHeaderField("Content-Length"));
                        tache.setProgressMax(contentLength);
                        int byteWritten = 0;
                        int byteRead;
                        while ((byteRead = rd.read(buffer)) != -1) {
                            fos.write(buffer, 0, byteRead);
                            byteWritten += byteRead;
                            // progress holds the bytes written so far: three full chunks give
                            // 3072.
                            tache.progress = byteWritten;
                            // A stop request ends the copy after the current chunk, and the bytes
                            // written up to then stay in the file.
                            if (stopDmd) {
                                break;
                            }
                        }
                    }
                }
                // A stopped download leaves lastExecuteOK false, so the method reports failure.
                if (!stopDmd) {
                    lastExecuteOK = true;
                }
            }
        } catch (IOException ex) {
            LoggerAppli.log(urlStr);
            LoggerAppli.log(ex);
        }

        // After a successful download readBuffer is empty, so getResponseBodyAsString then returns
        // an empty string.
        return lastExecuteOK;
    }

    public String getResponseBodyAsString() {
        // Returns null after a failed request, otherwise the buffered body of the last execute
        // call.
        return (lastExecuteOK && readBuffer != null ? readBuffer.toString() : null);
    }

    public void dmdStop() {
        stopDmd = true;
    }

    private HttpURLConnection openConnection(String url, String methode)
            throws ProtocolException, MalformedURLException, IOException {

        return openConnection(url, methode, null);
    }

    private HttpURLConnection openConnection(String url, String methode, String contentType)
            throws ProtocolException, MalformedURLException, IOException {

        // Upper-casing lets callers pass "get" or "post", because setRequestMethod accepts only
        // the upper-case method names.
        methode = methode.toUpperCase();
        HttpURLConnection retConnection;
        URL urlHttp;
        HttpsURLConnection conn;

        urlHttp = new URL(url);
        retConnection = (HttpURLConnection) urlHttp.openConnection();

        // Only HTTPS connections get the hostname verifier and socket factory; plain HTTP skips
        // this block.
        if (retConnection instanceof HttpsURLConnection) {
            conn = (HttpsURLConnection) retConnection;
            conn.setHostnameVerifier(getHostnameVerifier());
            conn.setSSLSocketFactory(getSSLContext().getSocketFactory());
        }

        retConnection.setConnectTimeout(10000);
        retConnection.setReadTimeout(20000);
        retConnection.setRequestMethod(methode);

        // Headers from headersList are set before the content type, so a Content-Type entry there
        // is replaced when contentType is given.
        if (headersList != null) {

            for (Map.Entry<String, String> pairs : headersList.entrySet()) {
                retConnection.setRequestProperty(pairs.getKey(), pairs.getValue());
            }
        }
        if (StringFct.isNotNullOrEmpty(contentType)) {
            retConnection.setDoOutput(true);
            retConnection.setRequestProperty("Content-Type", contentType);
        }

        return retConnection;
    }

    /**
     * Unlike the execute methods, this leaves lastExecuteOK and readBuffer untouched and lets
     * IOException reach the caller; fileContent is set only on a 200 status, and the status code
     * is returned either way.
     */
    public int getFileContent(String url, RefObject<String> fileContent) throws IOException {
        httpURLConnection = openConnection(url, "GET");
        int codeRet = httpURLConnection.getResponseCode();
        if (codeRet == HttpURLConnection.HTTP_OK) {
            try (ByteArrayOutputStream fos = new ByteArrayOutputStream()) {
                try (DataInputStream rd = new DataInputStream(
                        new BufferedInputStream(httpURLConnection.getInputStream()))) {
                    byte[] buffer = new byte[1024];
                    int byteRead;
                    while ((byteRead = rd.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteRead);
                    }
                    fos.flush();
                    // ByteArrayOutputStream.toString decodes the bytes with the platform default
                    // charset.
                    fileContent.argvalue = fos.toString();
                }
            }
        }
        return codeRet;
    }

    public static HostnameVerifier getHostnameVerifier() {
        // Returns the JVM-wide default verifier, so hostname checks follow the standard HTTPS
        // rules unless that default has been replaced.
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

        return hv;
    }

    public static SSLContext getSSLContext() {
        SSLContext ctx = null;

        try {
            ctx = SSLContext.getInstance("TLS");
            // Default trust managers: server certificates are validated
            ctx.init(null, null, new SecureRandom());
            // Side effect: every HttpsURLConnection opened later in the JVM uses this factory by
            // default, not only those from openConnection.
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (GeneralSecurityException gse) {
        }

        // Null is returned when TLS setup throws GeneralSecurityException.
        return ctx;
    }

}
