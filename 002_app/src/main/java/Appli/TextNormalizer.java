/*
 * Reduces a string to a short key. Characters 0xC0 to 0xFF are replaced through
 * StringUtil.foldTable, other letters, digits and spaces are kept, everything else is dropped, and
 * the trimmed result is passed to StringUtil.truncate with 11.
 */
package Appli;

import app.util.StringUtil;

public class TextNormalizer {
    
    public static String normalize (String textOriginal) {
        char chr;

        StringBuilder sb = new StringBuilder();

        int len = textOriginal.length();
        for (chr = 0; chr < len; ++chr) {
            char ch = textOriginal.charAt(chr);
            // The offset ch - 0xc0 indexes the folding table, so 0xC0 maps to entry 0 and 0xFF to
            // entry 63.
            if (ch >= 0xc0 && ch <= 0xff) {
                // Accented Latin-1 letters are replaced through the folding table
                sb.append(StringUtil.foldTable.get(ch - 0xc0));
            }
            else {
              if (Character.isLetterOrDigit(ch) || ch == ' ') {
                  sb.append(ch);
              }
            }
        }

        return StringUtil.truncate(sb.toString().trim(), 11);
    }
}
