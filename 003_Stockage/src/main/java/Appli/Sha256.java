/*
 * Computes SHA-256 digests of a sequence of strings and returns them either as raw bytes or as
 * Base64 text. Both methods build their input the same way.
 */
package Appli;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class Sha256 {
	public static String getSha256Base64(String ... datas) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		// Non-null arguments are joined in order with no separator and null ones are skipped, so
		// ("a", null, "b") hashes like ("ab"). With no arguments the empty string is hashed.
		String str = "";
		for(String data:datas)
			if(data!=null)
				str += data;
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// The joined text is encoded as UTF-8 before hashing, and the 32-byte digest becomes a
		// 44-character Base64 string.
		return Base64.getEncoder().encodeToString((md.digest(str.getBytes("UTF-8")))); 
	}

	public static byte[] getSha256(String ... datas) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		String str = "";
		for(String data:datas)
			if(data!=null)
				str += data;
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		return (md.digest(str.getBytes("UTF-8"))); 
	}
}
