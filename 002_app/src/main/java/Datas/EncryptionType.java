/*
 * Lists encryption choices, each with a fixed integer code from 0 to 2 used for storage. fromCode
 * turns a stored code back into a constant.
 */
package Datas;

public enum EncryptionType {
    Aucune(0),
    TLS(1),
    SSLTLS(2)
    ;
    /**
     * An unknown code falls back to Aucune. A null code throws when it is unboxed for the
     * comparison.
     */
    public static EncryptionType fromCode(Integer code) {
        EncryptionType p = Aucune;

        for (EncryptionType encryptionType : EncryptionType.values()) {
            if (encryptionType.getCode() == code) {
                p = encryptionType;
                break;
            }
        }
        return p;
    }

    private EncryptionType(int code) {
        this.code = code;
    }
    
    private int code;

    public int getCode() {
        return code;
    }
}
