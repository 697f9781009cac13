/*
 * Encrypts strings to Base64 text and decrypts Base64 text back, using one key and one Cipher that
 * the constructor builds through init and every later call reuses. Both directions convert between
 * text and bytes with the platform default charset. Decryption keeps the last input and its
 * result, so a repeated input is answered without running the cipher again.
 */
package app.util;

import Lib.StringFct;
import syslog.LoggerAppli;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class Crypter {  
  private Key key = null;
  private Cipher cipher = null;
  
  /**
   * Cache pair written only by decrypt; lastCipherText holds the exact input string as passed,
   * before trimming.
   */
  private String lastCipherText;
  private String lastPlainText; //last decrypted pair, to avoid decrypting the same text twice
    
  
  @SneakyThrows
  public Crypter(final String keyhexa, String algo) {
    // Null or empty arguments stop construction, and @SneakyThrows lets this checked exception
    // leave the constructor without being declared.
    if (StringFct.isNullOrEmpty(keyhexa) || StringFct.isNullOrEmpty(algo)) {
        throw new UnsupportedEncodingException("Crypt cleCodage or algo unknown");
    }
    init(keyhexa, algo);
  }
  
  public String encrypt(String plainText) {
    String cipherText = null;
    if(plainText != null) {
      try {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plainTextBytes = plainText.getBytes();
        byte[] cipherTextBytes = cipher.doFinal(plainTextBytes);
        cipherText = Base64.getEncoder().encodeToString(cipherTextBytes);
      } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
        LoggerAppli.log(ex);
      }
    }
    return cipherText;
  }
  
  
  public String decrypt(String cipherString) {
    String plainText = null;
    byte[] cipherByte;
    if(cipherString != null) {
      if(cipherString.equals(lastCipherText)) {//do not re-decrypt if cipherString is the same
        plainText = lastPlainText;
      } else {
        byte[] plainTextBytes = null;
        try {
          cipherByte = Base64.getDecoder().decode(cipherString.trim());
          cipher.init(Cipher.DECRYPT_MODE, key);
          plainTextBytes = cipher.doFinal(cipherByte);
        } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
          LoggerAppli.log(ex);
        }
        if(plainTextBytes != null) {
          plainText = new String(plainTextBytes);
        }
        // A failed decryption also stores null here, so passing the same input again returns null
        // without another attempt.
        lastPlainText = plainText;
        lastCipherText = cipherString;
      }
    }
    return plainText;
  }
  
  
  private void init(String user_keyhexa, String algo) {
    try {
      byte[] d = Base64.getDecoder().decode(user_keyhexa);
      int i = algo.indexOf("/");
      // The key algorithm is the part of the transformation before the first slash, so
      // "AES/CBC/PKCS5Padding" gives "AES" while a plain "AES" is used whole; the key bytes come
      // from Base64-decoding user_keyhexa.
      key = new SecretKeySpec(d, 0, d.length, i == -1 ? algo:algo.substring(0,i));
      cipher = Cipher.getInstance(algo);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
      LoggerAppli.log(ex);
    }
  }

}//E-O-Crypter
