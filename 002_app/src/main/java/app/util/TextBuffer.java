/*
 * Holds text in a StringBuilder and searches it for a word without regard to case, skipping chosen
 * characters. Characters listed in ignore are removed from the word; in the buffer they let a
 * partial match continue without being counted. findForward returns the index of the first matched
 * character, and findBackward runs the same forward scan from start - 1 and returns one past the
 * last matched character. findAny tries several words in turn.
 */
package app.util;

public class TextBuffer {
    StringBuilder buffer;

    public TextBuffer(String[] buf) {
        buffer = new StringBuilder(StringUtil.concat(buf));
    }

    public TextBuffer(String s) {
        buffer = new StringBuilder(s);
    }

    public int findForward(String word, String ignore, int start, int end) {
        int pos = -1;
        int j = 0;
        boolean found = false;

        // An end of -1 means the end of the buffer.
        if (end == -1) {
            end = buffer.length();
        }

        int i;

        // The word's characters that appear in ignore are not matched.
        String filtered = removeIgnored(word, ignore);
        int l = filtered.length();

        // A negative start, or a word made only of ignored characters, gives -1; with buffer "a-b
        // c", word "ab" and ignore "-", the result is 0.
        if (start >= 0 && l > 0) {
            for (i = start; i < end; i++) {
                if (StringUtil.equalsIgnoreCaseChar(buffer.charAt(i), filtered.charAt(j))) {
                    if (pos == -1) {
                        pos = i;
                    }
                    j++;
                    if (j == l) {
                        found = true;
                        break;
                    }
                } else {
                    // A mismatch on a character that is not ignored restarts the scan one position
                    // after the previous match start; in "aab", searching "ab" fails at index 1,
                    // resumes at 1 and returns 1.
                    if ((StringUtil.indexOfCharIgnoreCase(ignore, buffer.charAt(i)) == -1) && (pos != -1)) {
                        i = pos;
                        pos = -1;
                        j = 0;
                    }
                }
            }
        }

        if (!found) {
            pos = -1;
        }

        return (pos);
    }

    public int findForward(String word, String ignore, int start) {
        return (findForward(word, ignore, start, -1));
    }

    public int findAny(int start, String ignore, String... args) {
        int pos = -1;
        // Words are tried in argument order, and the first one found anywhere wins, even if a
        // later word occurs earlier in the text; with no words the result is -1.
        for (String s : args) {
            pos = findForward(s, ignore, start, -1);
            if (pos != -1) {
                break;
            }
        }
        return pos;
    }

    public int length() {
        return buffer.length();
    }

    public void toLowerCase2() {
        // Replaces the builder with a lower-cased copy, using the default locale.
        buffer = new StringBuilder(buffer.toString().toLowerCase());
    }

    public int findBackward(String word, String ignore, int start, int end) {
        int pos = -1;
        int pos2 = -1;
        int j = 0;
        boolean found = false;
        int i;

        if (end == -1) {
            end = length();
        }

        String filtered = removeIgnored(word, ignore);
        int l = filtered.length();

        // start must be positive because scanning begins at start - 1.
        if (start > 0 && l > 0) {
            for (i = start - 1; i < end; i++) {
                if (StringUtil.equalsIgnoreCaseChar(buffer.charAt(i), filtered.charAt(j))) {
                    if (pos == -1) {
                        pos = i + 1;
                    }
                    j++;
                    if (j == l) {
                        found = true;
                        // One past the last matched character; for "ab" in "xab" from start 1, the
                        // result is 3.
                        pos2 = i + 1;
                        break;
                    }
                } else {
                    if ((StringUtil.indexOfCharIgnoreCase(ignore, buffer.charAt(i)) == -1) && (pos != -1)) {
                        i = pos - 1;
                        pos = -1;
                        j = 0;
                    }
                }
            }
        }

        if (!found) {
            pos2 = -1;
        }

        return (pos2);
    }

    public char charAt(int off) {
        return buffer.charAt(off);
    }

    private static String removeIgnored(String word, String ignore) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < word.length(); k++) {
            if (StringUtil.indexOfCharIgnoreCase(ignore, word.charAt(k)) == -1) {
                sb.append(word.charAt(k));
            }
        }
        return sb.toString();
    }

    public static String stripLineBreaks(String s) {
        // Removes every CR and LF anywhere in the text before trimming, so "a\r\nb " becomes "ab".
        return s.replace("\r", "").replace("\n", "").trim();
    }
}
