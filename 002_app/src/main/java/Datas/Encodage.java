/*
 * Converts between charset names and the integer encoding codes the program stores. The codes run
 * from 1 to 34, with ANSI (20, iso-8859-1) as the default. The String constructor maps a known
 * name to its code, and getCharsetName maps a code back to a name. fromContentType pulls the
 * charset out of a Content-Type value through MetaTagParser and builds an Encodage from it.
 */
package Datas;

public class Encodage {

    /**
     * The initializer runs before each constructor body, so the String constructor keeps 20 when
     * the name is empty, null or not listed.
     */
    private int code = ANSI;
    static final int UTF8 = 1;
    static final int ANSI = 20;

    public Encodage(int code) {
        this.code = code;
    }

    /**
     * The lookup ignores case, so "UTF-8" and "utf-8" both give 1. An unlisted name such as
     * "windows-1250" stays at 20 and reads back as "iso-8859-1".
     */
    public Encodage(String charsetName) {
        if (!Tools.StringUtil.isEmptyOrNull(charsetName)) {
            String lc = charsetName.toLowerCase();
            if (lc.equals("iso-8859-1")) {
                code = 20;
            } else if (lc.equals("utf-8")) {
                code = 1;
            } else if (lc.equals("utf-7")) {
                code = 2;
            } else if (lc.equals("windows-1251")) {
                code = 11;
            } else if (lc.equals("windows-1252")) {
                code = 10;
            } else if (lc.equals("windows-1253")) {
                code = 12;
            } else if (lc.equals("windows-1254")) {
                code = 13;
            } else if (lc.equals("windows-1255")) {
                code = 14;
            } else if (lc.equals("windows-1256")) {
                code = 15;
            } else if (lc.equals("us-ascii")) {
                code = 3;
            } else if (lc.equals("iso-8859-2")) {
                code = 21;
            } else if (lc.equals("iso-8859-3")) {
                code = 22;
            } else if (lc.equals("iso-8859-4")) {
                code = 23;
            } else if (lc.equals("iso-8859-5")) {
                code = 24;
            } else if (lc.equals("iso-8859-6")) {
                code = 25;
            } else if (lc.equals("iso-8859-7")) {
                code = 26;
            } else if (lc.equals("iso-8859-8")) {
                code = 27;
            } else if (lc.equals("iso-8859-15")) {
                code = 34;
            }
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Every name the String constructor accepts maps back to the same name; for example
     * "windows-1252" gives 10, then "windows-1252" again. Codes with no case of their own fall
     * back to "utf-8".
     */
    public String getCharsetName() {
        String cmi;
        switch (code) {
            case 1:
                cmi = "utf-8";
                break;
            case 2:
                cmi = "utf-7";
                break;
            case 3:
                cmi = "us-ascii";
                break;
            // Codes 4 to 9 have no name of their own and read as "utf-8".
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                cmi = "utf-8";
                break;

            case 10:
                cmi = "windows-1252";
                break;
            case 11:
                cmi = "windows-1251";
                break;
            case 12:
                cmi = "windows-1253";
                break;
            case 13:
                cmi = "windows-1254";
                break;
            case 14:
                cmi = "windows-1255";
                break;
            case 15:
                cmi = "windows-1256";
                break;

            case 20:
                cmi = "iso-8859-1";
                break;
            case 21:
                cmi = "iso-8859-2";
                break;
            case 22:
                cmi = "iso-8859-3";
                break;
            case 23:
                cmi = "iso-8859-4";
                break;
            case 24:
                cmi = "iso-8859-5";
                break;
            case 25:
                cmi = "iso-8859-6";
                break;
            case 26:
                cmi = "iso-8859-7";
                break;
            case 27:
                cmi = "iso-8859-8";
                break;
            case 34:
                cmi = "iso-8859-15";
                break;

            // This also covers 0 and negative codes.
            default:
                cmi = "utf-8";
                break;

        }
        return cmi;
    }

    /**
     * Falls back to UTF8 (code 1), not to the ANSI default of the constructors.
     */
    public static Encodage fromContentType(String contentType) {
        return fromContentType(contentType, new Encodage(UTF8));
    }

    /**
     * When no charset is found, the defaultEncodage instance passed in is returned as it is.
     */
    public static Encodage fromContentType(String contentType, Encodage defaultEncodage) {
        Encodage encoding = defaultEncodage;

        String charset = new Referential.MetaTagParser(contentType).getMetaValue("charset");

        // Anything after a semicolon is dropped, then the value is trimmed. For example
        // "ISO-8859-15 ;x" becomes "ISO-8859-15" and gives code 34. An empty value keeps the
        // default.
        if (charset.length() > 0) {
            if (charset.contains(";")) {
                charset = charset.substring(0, charset.indexOf(";"));
            }
            encoding = new Encodage(charset.trim());
        }

        return encoding;
    }
}
