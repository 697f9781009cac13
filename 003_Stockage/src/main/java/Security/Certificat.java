package Security;

import java.util.regex.Pattern;

/**
 * Certificats stockés en Base64
 * 
 * pfx -> PEM
 * 
 * openssl pkcs12 -in filename.pfx -nocerts -nodes | openssl rsa -out filename_clePriveeSansChassphrase.pem.pem
 * openssl pkcs12 -in filename.pfx -nocerts | openssl rsa -out filename_clePriveeAvecChassphrase.pem
 * openssl pkcs12 -in filename.pfx -clcerts -nokeys -out filename.cer
 * PEM -> pfx
 * openssl pkcs12 -export -inkey filename_clePriveeSansChassphrase.pem -in filename.cer -out filename.pfx
 * 
 */

public class Certificat {

    public static boolean isValidPemString(String pemString) {
        // The whole string must match, with no text before BEGIN or after END. Labels use only
        // capitals and spaces, and the body only Base64 characters and whitespace. The BEGIN and
        // END labels need not be equal.
        String regex = "-----BEGIN [A-Z ]+-----\\s*([a-zA-Z0-9/+=\\s]+)\\s*-----END [A-Z ]+-----";
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        return pattern.matcher(pemString).matches();
    }

}
