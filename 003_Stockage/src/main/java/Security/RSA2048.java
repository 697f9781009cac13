package Security;

import Lib.FileFct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import syslog.LoggerAppli;

/**
 * Gère le chiffrement RSA 2048 et SHA256 avec Salt
 */
public class RSA2048 {

    /**
     * Compared with the text length in characters, not UTF-8 bytes, so a multi-byte character
     * takes more room in the block.
     */
    static final int RSATxtMaxLength = 345;

    /**
     * Génération de la clé
     *
     * @return
     * @throws Exception
     */
    public static KeyPair getNewKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, new SecureRandom());
        KeyPair pair = generator.generateKeyPair();
        return pair;
    }

    /**
     * Encryptage du Mot de passe
     *
     * @param plainText le mot de passe à rendre illisible pour une lecture de la DB
     * @param publicKey la clé RSA publique
     * @return un cipherText Base64, illisible et non déchiffrable sans la clé PRIVEE RSA
     * @throws Exception
     */
    public static String encryptWithSalt16(String plainText, PublicKey publicKey)
            throws Exception {
        // With PKCS#1 v1.5 padding, the JDK default for "RSA", a 2048-bit key takes at most 245
        // bytes per doFinal, the 16 salt bytes included. The output is always 256 bytes.
        Cipher encryptCipher = Cipher.getInstance("RSA");
        encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Empty text, text over RSATxtMaxLength characters, or text over 245 - 16 UTF-8 bytes,
        // ends in StringIndexOutOfBoundsException.
        byte[] plainTextBytes = plainText.getBytes(StandardCharsets.UTF_8);
        if (plainText.length() >= 1 && plainText.length() <= RSATxtMaxLength
                && plainTextBytes.length <= 245 - 16) {
            long milliStart = System.currentTimeMillis();
            byte[] saltBytes = Salt.getNewSalt16();
            System.out.printf("getNewSalt16 time = %d ms\r\n ", System.currentTimeMillis() - milliStart);
            //ajout du salage
            byte[] textSaltBytes = addBytes(plainTextBytes, saltBytes);
            System.out.printf("getNewSalt16 time = %d ms\r\n ", System.currentTimeMillis() - milliStart);
            //encodage
            byte[] cipherText = encryptCipher.doFinal(textSaltBytes);
            System.out.printf("getNewSalt16 time = %d ms\r\n ", System.currentTimeMillis() - milliStart);
            // 256 cipher bytes give 344 Base64 characters.
            return Base64.getEncoder().encodeToString(cipherText);
        }
        throw new StringIndexOutOfBoundsException("plainText len is 0 or too large");
    }

    /**
     * Text first, salt last: 3 text bytes and 16 salt bytes give 19 bytes, with the salt at 3..18.
     * decryptWithSalt16 relies on this order.
     */
    protected static byte[] addBytes(byte[] plainTextBytes, byte[] saltBytes) {
        byte[] textSaltBytes = new byte[plainTextBytes.length + saltBytes.length];
        System.arraycopy(plainTextBytes, 0, textSaltBytes, 0, plainTextBytes.length);
        System.arraycopy(saltBytes, 0, textSaltBytes, plainTextBytes.length, saltBytes.length);
        return textSaltBytes;
    }

    /**
     * Décryptage du mot de passe
     *
     * @param cipherText un mot de passe chiffré RSA 2048
     * @param privateKey la clé privée
     * @return un mot de passe en clair
     * @throws Exception
     */
    public static String decryptWithSalt16(String cipherText, PrivateKey privateKey) throws Exception {
        // Input that is not Base64 throws IllegalArgumentException.
        byte[] bytes = Base64.getDecoder().decode(cipherText);
        Cipher decriptCipher = Cipher.getInstance("RSA");
        decriptCipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] bytesDecrypt = decriptCipher.doFinal(bytes);
        //retirer le salage de 16 octets qui est en fin de chaine
        byte[] textBytes = new byte[bytesDecrypt.length - 16];
        System.arraycopy(bytesDecrypt, 0, textBytes, 0, textBytes.length); // retire le salt
        return new String(textBytes, StandardCharsets.UTF_8);
    }

    /**
     * Stockage de la clé publique
     *
     * @param keyPair
     * @param cheminFichier
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void savePublicKeyBinFile(KeyPair keyPair, String cheminFichier)
            throws FileNotFoundException, IOException {
        // getEncoded already returns X.509 SubjectPublicKeyInfo bytes, the format
        // readPublicKeyBinFile expects. An existing file is overwritten.
        byte[] publicKeyBytes = keyPair.getPublic().getEncoded();
        //Genere une Clé Publique Java
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        File file = new File(cheminFichier);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(x509EncodedKeySpec.getEncoded());
        }
    }

    /**
     * Stockage de la clé privée
     *
     * @param keyPair
     * @param cheminFichier
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void savePrivateKeyBinFile(KeyPair keyPair, String cheminFichier)
            throws FileNotFoundException, IOException {
        // Writes unencrypted PKCS#8 bytes, which readPrivateKeyBinFile reads back. An existing
        // file is overwritten.
        byte[] privateKeyBytes = keyPair.getPrivate().getEncoded();
        //Genere une Clé Privée Java
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        File file = new File(cheminFichier);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(pkcs8EncodedKeySpec.getEncoded());
        }
    }

    /**
     * Retourne une Clé privée RSA Java Utilise la classe PKCS8EncodedKeySpec Qui
     * représente la spécification de clé ASN.1 PrivateKeyInfo
     *
     * @param cheminFichier
     * @return
     * @throws GeneralSecurityException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static PrivateKey readPrivateKeyBinFile(String cheminFichier)
            throws GeneralSecurityException, IOException, ClassNotFoundException {
        byte[] bytes = FileFct.readBytes(cheminFichier);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey clePrivee = keyFactory.generatePrivate(keySpec);
        return clePrivee;
    }

    /**
     * Retourne une Clé publique RSA Java Utilise la classe X509EncodedKeySpec pour
     * créer d'une clef publique au format X.509
     *
     * @param cheminFichier
     * @return
     * @throws GeneralSecurityException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static PublicKey readPublicKeyBinFile(String cheminFichier)
            throws GeneralSecurityException, IOException, ClassNotFoundException {
        byte[] bytes = FileFct.readBytes(cheminFichier);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey clePublique = keyFactory.generatePublic(keySpec);
        return clePublique;
    }

    /**
     * Privée pour Signer le texte
     *
     * @param plainText
     * @param privateKey La clé privée Java
     * @return
     * @throws java.security.GeneralSecurityException
     */
    public static String signBase64(String plainText, PrivateKey privateKey) throws GeneralSecurityException {
        // Signer les Donnés
        Signature signaturePrivee = Signature.getInstance("SHA256withRSA");
        signaturePrivee.initSign(privateKey);
        // The verifier must hash the same UTF-8 bytes. A 2048-bit key gives a 256-byte signature,
        // 344 Base64 characters.
        signaturePrivee.update(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] signature = signaturePrivee.sign();
        return Base64.getEncoder().encodeToString(signature);
    }

    /**
     * Publique pour Vérifier la signature
     *
     * @param plainText Le Texte signé
     * @param signature La signature encodée Base64
     * @param publicKey La clé Publique Java
     * @return
     * @throws java.security.GeneralSecurityException
     */
    public static boolean verifySignBase64(String plainText, String signature, PublicKey publicKey) throws GeneralSecurityException {
        boolean ret = false;
        // Null arguments, or texts of 2 characters or fewer, return false after logging, without
        // throwing.
        if (plainText == null || signature == null || publicKey == null
                || plainText.length() <= 2 || signature.length() <= 2) {
            LoggerAppli.log("plainText == null || signature == null || publicKey == null || plainText.length() <= 2 || signature.length() <= 2)");
        } else {
            Signature signaturePublic = Signature.getInstance("SHA256withRSA");
            signaturePublic.initVerify(publicKey);
            signaturePublic.update(plainText.getBytes(StandardCharsets.UTF_8));
            // A signature that is not Base64 throws IllegalArgumentException rather than returning
            // false.
            byte[] signatureBytes = Base64.getDecoder().decode(signature);
            ret = signaturePublic.verify(signatureBytes);
        }
        return ret;
    }

}
