/*
 * Concatenates the non-null arguments, hashes their UTF-8 bytes with SHA-1 and returns the digest
 * in Base64. The MessageDigest is created on the first call and kept in a static field for later
 * calls.
 */
package Appli;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

@Deprecated
public class Sha1Encoder {

    static MessageDigest digest;

    public static String sha1Base64(String ... texts) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String textToCrypt = "";
        for (String text : texts) {
            if (text != null) {
                textToCrypt += text;
            }
        }
        if (digest == null) {
            digest = MessageDigest.getInstance("SHA-1");
        }        
        return Base64.getEncoder().encodeToString(digest.digest(textToCrypt.getBytes("UTF-8")));
    }
}
