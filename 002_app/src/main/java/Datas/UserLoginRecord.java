package Datas;

import syslog.LoggerAppli;

import java.io.UnsupportedEncodingException;

/**
 * Login remembered by the desktop login dialog, saved as XML (Stockage.XML). The password is
 * stored encrypted with the local key (CryptM4U).
 */
public class UserLoginRecord extends Datas_2 {

    private static final long serialVersionUID = 6L;

    public final Data<String> userData = new Data<String>(this, "User", 255, "");
    private final Data<String> passwordCrypt = new Data<String>(this, "Password", 255, "");
    /** Plain password: set by the constructor, or by loadPassword after a load. */
    public String password;

    public UserLoginRecord() {
        super("UserLogin");
    }

    public UserLoginRecord(String userCode, String password) throws UnsupportedEncodingException {
        this();
        userData.set(userCode);
        this.password = password;
        passwordCrypt.set(CryptM4U.getClefPassSGBD(false).encrypt(password));
    }

    /**
     * Decrypts the loaded password into password. An error is logged and leaves it null.
     */
    public void loadPassword() {
        try {
            password = CryptM4U.getClefPassSGBD(false).decrypt(passwordCrypt.get());
        } catch (UnsupportedEncodingException ex) {
            LoggerAppli.log(ex);
        }
    }
}
