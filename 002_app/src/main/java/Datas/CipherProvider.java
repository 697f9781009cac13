/*
 * Hands out one shared Crypter per algorithm and creates each only on its first request. getCipher
 * returns the AES instance when the flag is true and the DES instance otherwise; a null flag fails
 * on unboxing.
 */
package Datas;

import app.util.Crypter;

public class CipherProvider {

    static Crypter desCipher;
    static Crypter aesCipher;

    private static Crypter getAesCipher() {
        if (aesCipher == null) {
            aesCipher = new Crypter("AES_KEY_PLACEHOLDER", "AES");
        }
        return aesCipher;
    }

    private static Crypter getDesCipher() {
        if (desCipher == null) {
            desCipher = new Crypter("DES_KEY_PLACEHOLDER", "DES");
        }
        return desCipher;
    }

    public static Crypter getCipher(Boolean useAes) {
        return useAes ? getAesCipher() : getDesCipher();
    }

}
