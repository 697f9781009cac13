/*
 * Integer helpers for bounding a value to a range and reading the number at the start of text.
 */
package app.util;

public class IntUtils {

    public static int clamp(int min_max_nb, int inf, int sup) {
        int ret = min_max_nb;
        // Values below inf become inf and values above sup become sup: clamp(15, 0, 10) gives 10.
        if (min_max_nb < inf) {
            ret = inf;
        } else if (min_max_nb > sup) {
            ret = sup;
        }
        return ret;
    }

    /**
     * Parse the leading integer of the string, spaces removed. Returns 0 if there is none.
     */
    public static int parseLeadingInt(final String str) {
        int ret = 0;
        String s = str.replace(" ", "");

        int l = s.length();
        int k = 0;

        for (k = 0; k < l; k++) {
            char c = s.charAt(k);
            // Digits and '-' are kept up to the first other character: "1 024kB" gives 1024, while
            // "abc" and "12-3" fail to parse and give 0.
            if (Character.isDigit(c) || c == '-') {
            } else {
                break;
            }
        }

        try {
            ret = Integer.parseInt(s.substring(0, k));
        } catch (Exception e) {
            //ignore
        }

        return ret;
    }
}
