package dalmelin.jdbc.excel;

import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.regex.Matcher;

import org.apache.poi.ss.format.CellDateFormatter;
import org.apache.poi.ss.format.CellFormatPart;
import org.apache.poi.ss.format.CellFormatType;
import org.apache.poi.ss.format.CellFormatter;

/**
 * Formats cell values with an Excel date format translated into a SimpleDateFormat pattern. The
 * millisecond and am/pm fields are then rewritten by hand.
 */
public class ExcelDateFormatter extends CellFormatter {

    private final DateFormat dateFormat;
    String millisFormat;  // null  if no millis

    boolean shortAmPm;    // if 'am/pm' is to be printed, this indicates whether 'M' follows the 'A' or 'P'
    boolean upperCaseAmPm;// if 'am/pm' is to be printed, this indicates whether to display in upper case ('AM' or 'PM') 
    boolean hasAmPm;      // whether an am/pm format group was found

    private static final long epochMillis;
    private static final Date epochDate;
    /**
     * Used only by simpleValue; it ignores this instance's own pattern.
     */
    private static final CellFormatter fallbackFormatter = new CellDateFormatter("mm/d/y");

    static {
        // Assume Excel's 1/1/1904 epoch
        Calendar epoch = Calendar.getInstance();
        // The fields are set in the JVM default time zone.
        epoch.set(1904, Calendar.JANUARY, 1, 0, 0, 0);
        epoch.set(Calendar.MILLISECOND, 0);
        epochDate = epoch.getTime();
        epochMillis = epoch.getTimeInMillis();
    }

    @SuppressWarnings("LeakingThisInConstructor")
    public ExcelDateFormatter(String format) {
        // The handler writes millisFormat and the am/pm flags into this object during translation,
        // before dateFormat is assigned.
        super(format);

        DateFormatPartHandler handler = new DateFormatPartHandler(this);
        StringBuffer sb = translateFormat(format, CellFormatType.DATE, handler);
        // This must run after the whole format is translated, because only then is it known
        // whether an am/pm group appeared anywhere.
        handler.applyHourFormat(sb);

        dateFormat = new SimpleDateFormat(sb.toString());
    }

    @Override
    public void formatValue(StringBuffer toAppendTo, Object value) {
        // A null value is formatted as zero, which is the epoch date.
        if (value == null) {
            value = 0.0;
        }

        // Convert numeric values to a Date
        if (value instanceof Number) {
            double num = ((Number) value).doubleValue();
            if (num == 0.0) {
                value = epochDate;
            } else {
                // The number is added as milliseconds. Example: 1500.0 gives the epoch plus 1.5
                // seconds. Any fraction of a millisecond is cut off by the long cast.
                value = new Date((long) (epochMillis + num));
            }
        }
        // A value that is neither a Number nor a Date makes SimpleDateFormat throw
        // IllegalArgumentException.
        AttributedCharacterIterator aci = dateFormat.formatToCharacterIterator(value);

        boolean af = false;
        boolean milliFlag = false;
        for (aci.first(); aci.current() != CharacterIterator.DONE; aci.next()) {
            // The first character of the millisecond field writes the whole field. milliFlag skips
            // its remaining characters and any later millisecond field.
            if (aci.getAttribute(DateFormat.Field.MILLISECOND) != null) {
                if (!milliFlag) {
                    Date date = (Date) value;
                    int len = toAppendTo.length();
                    Formatter fmt = new Formatter(toAppendTo);
                    // Example: "%05.3f" with 123 ms formats 0.123 as "0.123". Deleting the two
                    // characters "0." leaves "123".
                    long millis = ((date.getTime() % 1000L) + 1000L) % 1000L;
                    fmt.format(millisFormat, millis / 1000.0);
                    toAppendTo.delete(len, len + 2);
                    milliFlag = true;
                }

            } else if (aci.getAttribute(DateFormat.Field.AM_PM) != null) {
                // Only the first character of the marker is used. af skips the rest of it and any
                // later am/pm field.
                if (!af) {
                    if (hasAmPm) {
                        // Get AM or PM character
                        char ampm = aci.current();

                        if (upperCaseAmPm) {
                            toAppendTo.append(Character.toUpperCase(ampm));
                            if (shortAmPm) {
                                toAppendTo.append('M');
                            }
                        } else {
                            toAppendTo.append(Character.toLowerCase(ampm));
                            if (shortAmPm) {
                                toAppendTo.append('m');
                            }
                        }
                    }
                    af = true;
                }
            } else {
                // Every other character is copied as formatted.
                toAppendTo.append(aci.current());
            }
        }
    }

    @Override
    public void simpleValue(StringBuffer toAppendTo, Object value) {
        fallbackFormatter.formatValue(toAppendTo, value);
    }

    public static StringBuffer translateFormat(String format, CellFormatType type, DateFormatPartHandler partHandler) {

        // Each match is one format token. appendReplacement and appendTail keep the text between
        // tokens.
        Matcher m = CellFormatPart.SPECIFICATION_PAT.matcher(format);
        StringBuffer descBuf = new StringBuffer();
        while (m.find()) {
            String repl;
            String part = groupOrEmpty(m, 0);
            if (part.length() > 0) {
                // descBuf holds the output so far, which the handler uses to record positions it
                // may rewrite later.
                repl = partHandler.translatePart(m, part, type, descBuf);
                if (repl == null) {
                    switch (part.charAt(0)) {
                        // Example: "*-" fills with "---", "_x" pads with one space, and "\x" or
                        // "\"text\"" become quoted literals.
                        case '*':
                            repl = repeatChar(part);
                            break;
                        case '_':
                            repl = " ";
                            break;
                        case '\\':
                            repl = escapeText(part.substring(1), type);
                            break;
                        case '"':
                            repl = escapeText(part.substring(1, part.length() - 1), type);
                            break;
                        default:
                            repl = part;
                            break;
                    }
                }
                // quoteReplacement keeps '$' and '\' in repl from being read as group references.
                m.appendReplacement(descBuf, Matcher.quoteReplacement(repl));
            }
        }
        m.appendTail(descBuf);

        // needsQuote('\'') is always true, so this block always runs.
        if (needsQuote('\'')) {
            // Remove pairs of apostrophes, which can only result from forced quotes.
            int pos = 0;
            // Example: "'c''l'" becomes "'cl'", which merges adjacent quoted letters into one
            // quoted run.
            while ((pos = descBuf.indexOf("''", pos)) >= 0) {
                descBuf.delete(pos, pos + 2);
            }

            // Single forced apostrophes were converted temporarily to a special
            // value which now needs to be converted to two apostrophes.
            pos = 0;
            // Example: the literal o'clock becomes "'o'\0'c''l''o''c''k'", then "'o'\0'clock'",
            // then "'o'''clock'", which SimpleDateFormat prints as o'clock.
            while ((pos = descBuf.indexOf("\0", pos)) >= 0) {
                descBuf.replace(pos, pos + 1, "''");
            }
        }

        return descBuf;
    }

    /**
     * An unmatched group gives "" rather than null.
     */
    public static String groupOrEmpty(Matcher m, int group) {
        String str = m.group(group);
        return (str == null) ? "" : str;
    }

    /**
     * Quotes the letters of the given text so that the date pattern takes them literally.
     * The input text can also be a Excel Format Cell string, without it's double qoutes.
     * @param text
     * @param type
     * @return the escaped text String
     */
    static String escapeText(String text, CellFormatType type) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Apostrophes have a special meaning in the date pattern.
            if (ch == '\'' && needsQuote('\'')) {
                // Do not enclose the apostrophe in single quotes but rather
                // "protect" it for later pass. The full explanation for this
                // special handling is in translateFormat.
                buf.append('\0'); // Indicates a forced single quote
                continue;
            }
            boolean needsQuote = needsQuote(ch);
            if (needsQuote) {
                buf.append("'");
            }
            buf.append(ch);
            if (needsQuote) {
                buf.append("'");
            }
        }
        return buf.toString();
    }

    static String repeatChar(String group) {
        // The group must hold at least two characters; a lone "*" throws
        // StringIndexOutOfBoundsException.
        char ch = group.charAt(1);
        return "" + ch + ch + ch;
    }

    static boolean needsQuote(char ch) {
        // Only ASCII letters and the apostrophe are quoted. Digits, punctuation and letters above
        // 127 pass through as they are.
        return ch == '\'' || (ch <= 127 && Character.isLetter(ch));
    }
}
