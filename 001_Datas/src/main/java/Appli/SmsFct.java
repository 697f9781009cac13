/*
 * Cleans an SMS sender name: characters 0xC0 to 0xFF are replaced by the StringFct.mapAccent entry
 * at their offset from 0xC0, and letters, digits and spaces are kept. All other characters are
 * dropped, and the trimmed result is cut to 11 characters.
 */
package Appli;

import Lib.StringFct;

public class SmsFct {
    public static String formaterNomExpediteur(String expediteur) {
        StringBuilder ret = new StringBuilder();
        char carVal;

        int len = expediteur.length();
        for (char bcl = 0; bcl < len; bcl++) {
            carVal = expediteur.charAt(bcl);
            if (carVal >= 0xC0 && carVal <= 0xFF) {
                ret.append(StringFct.mapAccent.get(carVal - 0xC0));
            } else if (Character.isLetterOrDigit(carVal) || carVal == ' ') {
                ret.append(carVal);
            }
        }

        return StringFct.left(ret.toString().trim(), 11);
    }
}
