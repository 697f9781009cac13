package Security;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Génération de sels aléatoires
 */
public class Salt {

    /**
     * Renvoie un Salt de 16 octets aléatoires
     *
     * @return
     * @throws java.security.NoSuchAlgorithmException
     */
    public static byte[] getNewSalt16() throws NoSuchAlgorithmException {
        // Fixed at 16 bytes, the length decryptWithSalt16 strips from the end.
        byte[] salt = new byte[16];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(salt);

        return salt;
    }
}
