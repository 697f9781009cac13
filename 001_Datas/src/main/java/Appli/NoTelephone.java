/*
 * Normalises phone numbers to digits with a leading country code, and validates or displays them
 * using a small table of known codes.
 */
package Appli;

public class NoTelephone {
    public static boolean isNoTelMobileValid(String telMobile){
        boolean ret=true;
        // A number of five characters or fewer is invalid, and a number whose code is not in the
        // table passes on length alone.
        if(telMobile.length() > 5) {
            final String prefix = getPrefix(telMobile);
            switch (prefix){
                case "1": // North America
                case "33": // France
                case "61": // Australia
                case "32": // Belgium
                    // The length includes the country code: "33612345678" has 11 digits and is
                    // valid.
                    ret= (telMobile.length()==11);
                    break;
                case "86": // China
                    ret= (telMobile.length()==13);
                    break;
            }
        }
        else
            ret=false;
        return ret;
    }

    public static String formateChiffresSeulement(String noTel){
        if(noTel != null) {
            noTel = noTel.replace("(0)", "")
                    .replace("+", "00")
                    .replaceAll("[^0-9]", "");
            // Example: "+33 (0)6 12 34 56 78" loses "(0)", "+" becomes "00", and non-digits are
            // removed, giving "0033612345678". The leading "00" is then dropped, giving
            // "33612345678".
            if (noTel.startsWith("00") && noTel.length() > 5) // enleve 00
                noTel = noTel.substring(2);
            // A national number such as "0612345678" becomes "33612345678".
            if (noTel.length() > 2 && noTel.charAt(0) == '0' && noTel.charAt(1) != '0') // remplace le 0 initial par l'indicatif de la France
                noTel = "33" + noTel.substring(1);
        }
        return noTel;
    }

    public static String formatPourAffichage(String noTel) {
        noTel = formateChiffresSeulement(noTel);
        if(noTel==null)
            noTel="";
        if(noTel.length() > 5) {
            final String prefix = getPrefix(noTel);
            // Example: "33612345678" is shown as "+33 612345678". With an unknown code the prefix
            // is empty, so the result is "+ " followed by all the digits.
            noTel = String.format("+%s %s", prefix, noTel.substring(prefix.length()));
        }
        return noTel;
    }

    public static String getPrefix(String telMobile){
        String prefix="";
        if(telMobile.length() > 5) {
            String prefixeDeuxChar = telMobile.substring(0, 2);
            final String prefixeUnChar = telMobile.substring(0, 1);
            switch (prefixeUnChar){
                case "1":
                    prefix = prefixeUnChar;
                    break;
            }
            // Two-character codes are checked after "1" and would override it. The method returns
            // "" for five characters or fewer.
            switch (prefixeDeuxChar){
                case "61":
                case "33":
                case "32":
                case "86":
                    prefix = prefixeDeuxChar;
                    break;
            }
        }
        return prefix;
    }
}
