/*
 * Static string helpers: extracting a substring between markers, removing quotes, case-insensitive
 * search, splitting a CSV line, truncation, emptiness tests and in-place replacement. A public
 * table of strings is built once at class load. Apart from the two-argument indexOfIgnoreCase
 * delegating to the three-argument form, and isTextEmpty calling isEmptyOrNull, the methods work
 * independently.
 */
package app.util;

import Datas.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtil {

    /**
     * Holds the 65 strings added by buildFoldTable, in that order; positions matter to whoever
     * indexes it.
     */
    public static final ArrayList foldTable = buildFoldTable();

    public static String substringBetween(final String str, final String open, final String close) {
        String value = "";

        // A null opening marker means starting at index 0; if the opening marker is missing the
        // result is empty, and if the closing marker is missing the rest of the string is
        // returned.
        int start = (open == null) ? 0 : str.indexOf(open);
        if (start != -1) {

            int startIndex = start + (open == null ? 0 : open.length());
            int endIndex = str.indexOf(close, startIndex);
            if (endIndex == -1) {
                value = str.substring(startIndex); // fetch rest of string
            } else {
                if (endIndex > startIndex) {
                    value = str.substring(startIndex, endIndex);
                }
            }
        }
        return value;
    }

    public static String unquote(String s, char ch) {
        String unquoted = s;
        int l = s.length();
        // Needs more than two characters, so a bare pair of quotes is returned unchanged; inside,
        // doubled quotes collapse, so "a""b" in quotes gives a"b.
        if (s.length() > 2 && s.charAt(0) == ch && s.charAt(s.length() - 1) == ch) {
            // unquote
            unquoted = s.substring(1, l - 1);
            String ch2 = String.valueOf(ch);
            unquoted = unquoted.replace(ch2 + ch2, ch2);
        }
        return unquoted;
    }

    public static int indexOfCharIgnoreCase(String s, char ch) {
        int idx = s.indexOf(Character.toLowerCase(ch));
        if (idx == -1) {
            idx = s.indexOf(Character.toUpperCase(ch));
        }
        return idx;
    }

    public static int indexOfIgnoreCase(String range, String word) {
        return indexOfIgnoreCase(range, word, 0);
    }

    public static int indexOfIgnoreCase(String range, String word, int start) {
        int pos = -1;
        int l = word.length();
        int j = start;
        // Only positions where the whole word still fits are tried; indexOfIgnoreCase("Hello",
        // "LL") returns 2.
        while (range.length() > j + l - 1) {
            if (range.regionMatches(true, j, word, 0, l)) {
                pos = j;
                break;
            }
            j++;
        }
        return pos;
    }

    /**
     * Commas inside quotes do not split, and two quotes in a row give one literal quote: a,"b,c",d
     * gives a | b,c | d, and "x""y" gives x"y. An empty string gives one empty field, and a
     * trailing comma adds an empty last field.
     */
    public static List splitCsv(String s) {
        List list = new ArrayList();
        StringBuilder sb = new StringBuilder();
        boolean open = false;
        char previousChar = 0;
        char[] buf = s.toCharArray();
        for (char ch : buf) {
            if (ch == '"') {
                if (previousChar == '"') {
                    sb.append(ch);
                    previousChar = 0;
                } else {
                    if (open) {
                        previousChar = ch;
                    }
                    open = !open;
                }
            } else {
                if (ch == ',' && !open) {
                    list.add(sb.toString());
                    sb = new StringBuilder();
                } else {
                    sb.append(ch);
                }
                previousChar = ch;
            }
        }
        list.add(sb.toString());
        return list;
    }

    static boolean equalsIgnoreCaseChar(char ch1, char ch2) {
        // ch1 is compared as is against both the lower- and upper-case forms of ch2.
        return ch1 == Character.toLowerCase(ch2) || ch1 == Character.toUpperCase(ch2);
    }

    public static String truncate(String s, int len) {
        String s2 = "";
        // A null input yields an empty string, and a len at or beyond the length returns the input
        // unchanged.
        if (s != null) {
            if (len < s.length()) {
                s2 = s.substring(0, len);
            } else {
                s2 = s;
            }
        }
        return s2;
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null ? true : s.isEmpty();
    }

    public static boolean isTextEmpty(Data d) {
        return isEmptyOrNull(d.getTxt());
    }

    public static boolean isNotEmpty(String s) {
        return s == null ? false : (!s.isEmpty());
    }

    public static boolean isEmptyBuilder(StringBuilder sb) {
        return (sb == null) ? true : sb.toString().isEmpty();
    }

    public static int countChar(String s, char ch) {
        int counter = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ch) {
                counter++;
            }
        }
        return counter;
    }

    public static String concat(String[] pieces) {
        String output = new String();
        for (String s : pieces) {
            // Plain concatenation writes a null element as the text "null".
            output = output + s;
        }
        return output;
    }

    public static void replaceAll(StringBuilder builder, String from, String to) {
        int index = builder.indexOf(from);
        int l1 = from.length();
        int l2 = to.length();

        while (index != -1) {
            builder.replace(index, index + l1, to);
            // Searching resumes after the inserted text, so a replacement that contains the
            // searched text is not replaced again; replacing "a" with "aa" in "a" gives "aa".
            index += l2;
            index = builder.indexOf(from, index);
        }
    }

    public static String toStringOrEmpty(Object o) {
        // Any non-null value that is not a String makes the cast throw ClassCastException.
        return o == null ? "" : (String) o;
    }

    private static ArrayList buildFoldTable() {
        ArrayList list = new ArrayList(0x40);

        String A1 = "A";
        String A2 = "AE";
        String C = "C";
        String E = "E";
        String I = "I";
        String D = "D";
        String N = "N";
        String O = "O";
        String S = "*";
        String T = "O";
        String U = "U";
        String Y = "Y";
        String L = "\u00DE"; // Þ

        String a1 = "a";
        String a2 = "ae";
        String c = "c";
        String e = "e";
        String i = "i";
        String d = "d";
        String n = "n";
        String o = "o";
        String s = "/";
        String t = "o";
        String u = "u";
        String y = "y";
        String l = "\u00FE"; // þ

        list.add(A1);
        list.add(A1);
        list.add(A1);
        list.add(A1);
        list.add(A1);
        list.add(A1);
        list.add(A2);
        list.add(C);
        list.add(E);
        list.add(E);
        list.add(E);
        list.add(E);
        list.add(I);
        list.add(I);
        list.add(I);
        list.add(I);
        list.add(D);
        list.add(N);
        list.add(O);
        list.add(O);
        list.add(O);
        list.add(O);
        list.add(O);
        list.add(S);
        list.add(T);
        list.add(U);
        list.add(U);
        list.add(U);
        list.add(U);
        list.add(Y);
        list.add(L);
        list.add("B");
        list.add(a1);
        list.add(a1);
        list.add(a1);
        list.add(a1);
        list.add(a1);
        list.add(a1);
        list.add(a2);
        list.add(c);
        list.add(e);
        list.add(e);
        list.add(e);
        list.add(e);
        list.add(i);
        list.add(i);
        list.add(i);
        list.add(i);
        list.add(d);
        list.add(n);
        list.add(o);
        list.add(o);
        list.add(o);
        list.add(o);
        list.add(o);
        list.add(s);
        list.add(t);
        list.add(u);
        list.add(u);
        list.add(u);
        list.add(u);
        list.add(y);
        list.add(l);
        list.add(y);
        list.add(y);
        return list;
    }

    public static Object[] concatArrays(Object[] a, Object[] b) {
        // copyOf keeps the runtime component type of a, so copying elements of b that do not fit
        // that type throws ArrayStoreException.
        Object[] combined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, combined, a.length, b.length);
        return combined;
    }
}
