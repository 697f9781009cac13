/*
 * Concatenates the non-null arguments, hashes their UTF-8 bytes with SHA-1, and returns the digest
 * in Base64. The MessageDigest is created on first use and kept in a static field.
 */
package Appli;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

@Deprecated
public class Sha1 {
    static MessageDigest md;
    public static String getSha1Base64(String... datas) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String str="";
        for (String data:datas) {
            if (data!=null)
                str+=data;
        }
        if(md == null)
            md=MessageDigest.getInstance("SHA-1");
        return Base64.getEncoder().encodeToString(md.digest(str.getBytes("UTF-8")));
    }

}
