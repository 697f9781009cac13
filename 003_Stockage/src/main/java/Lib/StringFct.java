/*
 * Static text helpers used across the project: substring extraction, case-insensitive search,
 * comma splitting with quoted fields, keyword matching, left and right cuts, and null-or-empty
 * tests. It also converts between charsets, reads "name value" parameters from a string into Data
 * objects, reads a stream into text, and keeps an accent-to-ASCII table. The methods keep no state
 * between calls except the constant accent table built once at class load.
 */
package Lib;

import Datas.Data;
import Datas.Encodage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class StringFct {

    /**
     * Code point 192, the first character covered by mapAccent; MAXAccent is 255, the last.
     */
    public static final int MINAccent = (int) 'À';
    public static final int MAXAccent = (int) 'ÿ';
    /**
     * Entries follow code-point order from À upwards, one per character, so the entry for a
     * character is at index char - MINAccent. For example 'é' (233) - 192 = 41 gives "e".
     */
    public static final ArrayList<String> mapAccent = initMap();

    /**
     * pos must be within 0..length or substring throws. For example insert("abc", "X", 1) gives
     * "aXbc".
     */
    public static String insert(String strOrigine, String insert, int pos) {
        return strOrigine.substring(0, pos) + insert + strOrigine.substring(pos);
    }

    /**
     * Accepts only digits and dots, in any order and count: "1.2.3" and ".." are true. An empty
     * string is also true, since the loop never runs.
     */
    public static boolean isNumerique(String strVersionTele) {
        boolean ret = true;
        for (int i = 0; i < strVersionTele.length(); i++) {
            char chr = strVersionTele.charAt(i);
            if (!(chr >= '0' && chr <= '9') && chr != '.') {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * A null strDebut starts at index 0. A missing strFin returns everything after the start, and
     * an end found right at the start gives "". For example extract("a=b;c", "=", ";") gives "b",
     * and a missing strDebut gives "".
     */
    public static String extract(String line, String strDebut, String strFin) {
        String ret = "";

        int pos1 = (strDebut == null ? 0 : line.indexOf(strDebut));
        if (pos1 != -1) {
            pos1 += (strDebut == null ? 0 : strDebut.length());
            int pos2 = line.indexOf(strFin, pos1);
            if (pos2 == -1) {
                ret = line.substring(pos1);
            } else if (pos2 > pos1) {
                ret = line.substring(pos1, pos2);
            }
        }
        return ret;
    }

    public static String removeQuotesSQL(String str, final char quote) {
        String ret = str;
        int len = str.length();

        // Strings of length 2 or less are left as they are, so an empty quoted pair "" stays two
        // quote characters. Inside, doubled quotes collapse: "a""b" wrapped in quotes becomes a"b.
        if (str.length() > 2
                && str.charAt(0) == quote
                && str.charAt(str.length() - 1) == quote) {
            ret = str.substring(1, len - 1);
            String quoteStr = String.valueOf(quote);
            ret = ret.replace(quoteStr + quoteStr, quoteStr);
        }
        return ret;
    }

    public static int indexOfIgnoreCase(String textSrc, char car) {
        // The lower-case form is searched first, so an earlier upper-case occurrence is ignored
        // when a lower-case one exists. For example ("Ab a", 'a') returns 3, not 0.
        int ret = textSrc.indexOf(Character.toLowerCase(car));
        if (ret == -1) {
            ret = textSrc.indexOf(Character.toUpperCase(car));
        }
        return ret;
    }

    public static int indexOfIgnoreCase(String textSrc, String pattern) {
        return indexOfIgnoreCase(textSrc, pattern, 0);
    }

    public static int indexOfIgnoreCase(String texte, String pattern, int fromIndex) {
        // problématique si pattern = null
        int n = pattern.length();
        // Tries each start while at least n characters remain. For example ("xABc", "ab", 0)
        // matches at 1. An empty pattern returns fromIndex whenever fromIndex is not past the end.
        while (texte.length() > fromIndex + n - 1) {
            if (texte.regionMatches(true, fromIndex, pattern, 0, n)) {
                return fromIndex;
            }
            fromIndex++;
        }
        return -1;
    }

    // supporte un contenu comme suit : field1, field2, field3
    //                                  field1, field2, field3
    public static List<String> splitDoubleQuoteVirgule(String ligne) {
        List<String> tab = new ArrayList<>();

        StringBuilder str = new StringBuilder();
        boolean inTxt = false;
        char lastCar = (char) 0;
        // Double quotes toggle the in-text state and are not copied; commas split only outside
        // text. For example a,"b,c",d gives [a, b,c, d]. An empty line gives one empty field.
        for (char car : ligne.toCharArray()) {
            if (car == '"') {
                // on saute le double " si c'est la suite d'un texte, mais on ne détecte pas le fin du txt !
                if (lastCar == '"') { // est-ce la suite d'un quote du style [|IsolatedStorageFile Name="""]
                    str.append(car);
                    lastCar = (char) 0;
                } else {
                    if (inTxt) {
                        lastCar = car;     // on n'alimente le lastCar uniquement qu'après le label au leur de la detection avant: permet de traiter [DataSource="", mais pas [DataSource=""","""""",""]
                    }
                    inTxt = !inTxt;
                }
            } else {
                if (car == ',' && !inTxt) {
                    tab.add(str.toString());
                    str = new StringBuilder();
                } else {
                    str.append(car);
                }
                lastCar = car;
            }
        }
        // The last field is always added, so n commas outside quotes give n+1 fields.
        tab.add(str.toString());
        return tab;
    }

    static boolean charIsEqualIgnoreCase(char char1, char char2) {
        return char1 == Character.toLowerCase(char2) || char1 == Character.toUpperCase(char2);
    }

    /**
     * True as soon as one fragment is contained, matched case-sensitively; with no fragments it
     * returns false.
     */
    public static boolean rechercheAuMoinsUnTxtInclus(String messageErr, String... tabTxt) {
        boolean ret = false;
        for (String txt : tabTxt) {
            if (messageErr.contains(txt)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Each argument is a comma-separated word list, and the result is true if every word of at
     * least one list appears. For example ("disk full", "disk,quota", "disk,full") is true through
     * the second list. Words are not trimmed, so "disk, full" looks for " full" with its space.
     */
    public static boolean rechercheTousTxtInclus(final String messageErr, String... tabListChampSepareParVirgule) {
        boolean ret = false;
        for (String listeMot : tabListChampSepareParVirgule) {
            ret = true;
            for (String mot : listeMot.split(",")) {
                if (!messageErr.contains(mot)) {
                    // si au moins 1 mot n'est pas detecté on passe au mots suivants
                    ret = false;
                    break;
                }
            }
            if (ret) {
                // si tous les mots sont détectés, on arrete là ( une liste de mot suffit)
                break;
            }
        }
        return ret;
    }

    public static String suprimeZoneEtBalises(String texte, String baliseDebut, String baliseFin) {
        // Markers are quoted as literals, (?s) lets the zone span line breaks, and the lazy .*?
        // removes each zone separately. For example "a<!--x-->b<!--y-->c" with "<!--" and "-->"
        // gives "abc".
        String result = texte.replaceAll("(?s)" + Pattern.quote(baliseDebut) + ".*?" + Pattern.quote(baliseFin),
                "");
        return result;
    }

    // supprime les retours chariot, sauts de ligne et tabulations, puis trim
    public static String trimAndRemoveCRLFTab(String textContent) {
        return textContent.replaceAll("[\\n\\t\\r]",
                "").trim();
    }

    /**
     * null gives "". A length at or beyond the string length returns it whole, and a negative
     * length makes substring throw.
     */
    public static String left(String Value, int Length) {
        String ret = "";
        if (Value != null) {
            if (Length < Value.length()) {
                ret = Value.substring(0, Length);
            } else {
                ret = Value;
            }
        }
        return ret;
    }

    /**
     * Keeps the last Length characters. For example right("abcdef", 2) gives "ef".
     */
    public static String right(String Value, int Length) {
        String ret = "";
        if (Value != null) {
            if (Length < Value.length()) {
                ret = Value.substring(Value.length() - Length);
            } else {
                ret = Value;
            }
        }
        return ret;
    }

    public static boolean isNullOrEmpty(String str) {
        return (str == null) ? true : str.isEmpty();
    }

    public static boolean isNullOrEmpty(Data data) {
        // A null data throws NullPointerException here; only a null or empty text counts as empty.
        return isNullOrEmpty(data.getTxt());
    }

    public static boolean isNotNullOrEmpty(String str) {
        return str == null ? false : !str.isEmpty();
    }

    public static boolean isNotNullOrEmpty(StringBuilder str) {
        return str == null ? false : !str.toString().isEmpty();
    }

    public static boolean isNullOrEmpty(StringBuilder str) {
        return str == null ? true : str.toString().isEmpty();
    }

    public static int countChar(String strSource, char car) {
        int retNb = 0;
        for (int i = 0; i < strSource.length(); i++) {
            if (strSource.charAt(i) == car) {
                retNb++;
            }
        }
        return retNb;
    }

    /**
     * Pieces are joined with no separator; a null element is appended as the text "null".
     */
    public static String stringArrayToString(String[] strArray) {
        String ret = new String();
        for (String str : strArray) {
            ret = ret + str;
        }
        return ret;
    }

    public static String encodeToUTF8(String in, Encodage encodage) throws UnsupportedEncodingException {
        // With value 1 the string is returned unchanged. Otherwise it is encoded with the platform
        // default charset and those bytes are decoded with the named charset.
        if (encodage.getVal() == 1) {
            return in;
        }
        return new String(in.getBytes(), encodage.getValStrCharset());
    }

    public static String encodeFromUTF8(String in, Encodage encodageDestination) throws UnsupportedEncodingException {
        // The reverse path: the text is encoded in the target charset, then decoded with the
        // platform default charset.
        if (encodageDestination == null || encodageDestination.getVal() == 1) {
            return in;
        }
        return new String(in.getBytes(encodageDestination.getValStrCharset()));
    }

    public static void replaceAll(StringBuilder buffer, String oldStr, String newStr) {
        int start = buffer.indexOf(oldStr);
        int strLen = oldStr.length();
        int newtrlen = newStr.length();
        while (start != -1) {
            buffer.replace(start, start + strLen, newStr);
            // The search resumes after the inserted text, so a replacement that contains oldStr is
            // not replaced again. For example "a" to "aa" in "a" gives "aa".
            start = buffer.indexOf(oldStr, start + newtrlen);
        }
    }

    public static String replaceCharAt(String s, int pos, char c) {
        // pos must be a valid index; pos equal to the length throws.
        return s.substring(0, pos) + c + s.substring(pos + 1);
    }

    /**
     * Stops at the first parameter not found and returns false. With no Data arguments it also
     * returns false.
     */
    public static boolean getParams(String chaine, Data... datas) {
        boolean ret = false;
        for (Data data : datas) {
            ret = getParam(chaine, data);
            if (!ret) {
                break;
            }
        }
        return ret;
    }

    public static boolean getParam(String chaine, Data data) {
        boolean ret = false;
        String recherche = data.nom();
        // The name is searched anywhere in chaine, and the value starts right after it. For
        // example, with a name "id=" in "id=12&x=3", the integer branch reads "12". Other types
        // read up to the next '&' or the end.
        int posVar = chaine.indexOf(recherche);
        int lenRecherche = recherche.length();
        int lenChaine = chaine.length();

        if (posVar >= 0) {
            int posFin = posVar + lenRecherche;
            // type entier : on ne lit que les chiffres
            if (data.getDataType() == 4) {
                while (posFin < lenChaine) {
                    char ch = chaine.charAt(posFin);
                    if (!Character.isDigit(ch)) {
                        break;
                    }
                    posFin++;
                }
                // If no digit follows the name, parseInt("") throws NumberFormatException. The
                // same text is then passed on through setFromTxt.
                data.setInteger(Integer.parseInt(chaine.substring(posVar + lenRecherche, posFin)));
            } else {
                while (posFin < lenChaine && chaine.charAt(posFin) != '&') {
                    posFin++;
                }
            }
            data.setFromTxt(chaine.substring(posVar + lenRecherche, posFin));
            ret = true;
        }
        return ret;
    }

    public static String convertInputStreamToString(InputStream is) throws IOException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                // Reads as UTF-8 line by line and appends "\n" after each line, so CRLF endings
                // become LF and a trailing newline is always added. The stream is closed even if
                // reading fails.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                is.close();
            }
            return sb.toString();
        }
        return "";
    }

    public static String toTxtNotNull(Object obj) {
        // A non-null value that is not a String throws ClassCastException.
        return obj == null ? "" : (String) obj;
    }

    private static ArrayList<String> initMap() {
        ArrayList<String> Result = new ArrayList<String>(64);
        String car = "A";
        Result.add(car);// À
        Result.add(car);// Á
        Result.add(car);// Â
        Result.add(car);// Ã
        Result.add(car);// Ä
        Result.add(car);// Å
        car = "AE";
        Result.add(car);// Æ
        car = "C";
        Result.add(car);// Ç
        car = "E";
        Result.add(car);// È
        Result.add(car);// É
        Result.add(car);// Ê
        Result.add(car);// Ë
        car = "I";
        Result.add(car);// Ì
        Result.add(car);// Í
        Result.add(car);// Î
        Result.add(car);// Ï
        car = "D";
        Result.add(car);// Ð
        car = "N";
        Result.add(car);// Ñ
        car = "O";
        Result.add(car);// Ò
        Result.add(car);// Ó
        Result.add(car);// Ô
        Result.add(car);// Õ
        Result.add(car);// Ö
        car = "*";
        Result.add(car);// ×
        car = "O";
        Result.add(car);// Ø
        car = "U";
        Result.add(car);// Ù
        Result.add(car);// Ú
        Result.add(car);// Û
        Result.add(car);// Ü
        car = "Y";
        Result.add(car);// Ý

        car = "Þ";
        Result.add(car);// Þ
        car = "B";
        Result.add(car);// ß
        car = "a";
        Result.add(car);// à
        Result.add(car);// á
        Result.add(car);// â
        Result.add(car);// ã
        Result.add(car);// ä
        Result.add(car);// å
        car = "ae";
        Result.add(car);// æ
        car = "c";
        Result.add(car);// ç
        car = "e";
        Result.add(car);// è
        Result.add(car);// é
        Result.add(car);// ê
        Result.add(car);// ë
        car = "i";
        Result.add(car);// ì
        Result.add(car);// í
        Result.add(car);// î
        Result.add(car);// ï
        car = "d";
        Result.add(car);// ð
        car = "n";
        Result.add(car);// ñ
        car = "o";
        Result.add(car);// ò
        Result.add(car);// ó
        Result.add(car);// ô
        Result.add(car);// õ
        Result.add(car);// ö
        car = "/";
        Result.add(car);// ÷
        car = "o";
        Result.add(car);// ø
        car = "u";
        Result.add(car);// ù
        Result.add(car);// ú
        Result.add(car);// û
        Result.add(car);// ü
        car = "y";
        Result.add(car);// ý

        car = "þ";
        Result.add(car);// þ
        car = "y";
        Result.add(car);// ÿ
        car = "y";
        Result.add(car);

        return Result;
    }

    public static <T> T[] concatArrays(T[] first, T[] second) {
        // The result has the runtime array type of first, and second's elements are copied after
        // first's.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
