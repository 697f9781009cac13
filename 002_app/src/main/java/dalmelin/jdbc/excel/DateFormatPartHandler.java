package dalmelin.jdbc.excel;

import java.util.regex.Matcher;

import org.apache.poi.ss.format.CellFormatType;

/**
 * Interprets a cell format string for Dates.
 */
class DateFormatPartHandler {
    /**
     * Translation writes its results into this owner's millisecond and am/pm fields.
     */
    final ExcelDateFormatter owner;
    
    // position in buffer for the minute format specifier
    private int minutePos;

    // Length of minute format specifier and actual text
    private int minuteLength;

    // position in buffer for the hour format specifier
    private int hourPos;

    // length of hour format specifier and actual text
    private int hourLength;

    DateFormatPartHandler(ExcelDateFormatter owner) {
        this.owner = owner;
        this.minutePos = -1;
        this.hourPos = -1;
    }

    public String translatePart(Matcher m, String part, CellFormatType type, StringBuffer toAppendTo) {
        // This is the output length so far, recorded as where this token's text starts.
        int pos = toAppendTo.length();
        switch (part.charAt(0)) {
            case 'h':
            case 'H':
                // Hour
                minutePos = -1;
                hourPos = pos;
                hourLength = part.length();
                return part.toLowerCase();
            case 'M':
            case 'm':
                // Minute of hour
                minutePos = pos;
                minuteLength = part.length();
                // Once any hour has been seen, every later m is taken as minutes. Before that, an
                // m is a month (SimpleDateFormat M) unless seconds follow.
                if (hourPos >= 0) {
                    return part.toLowerCase(); // Lowercase if after an 'h'
                } else {
                    return part.toUpperCase(); // Uppercase if before an 'h'
                }
            case 's':
            case 'S':
                // Second of minute
                // If 'm' or 'mm' preceded this, then it is minutes, not months.
                if (minutePos >= 0) {
                    // This value was preliminarily treated as a month value,
                    // so fix it now
                    for (int i = 0; i < minuteLength; i++) {
                        // Example: "mm:ss" first emits "MM", and this rewrites it to "mm" when
                        // "ss" arrives.
                        toAppendTo.setCharAt(minutePos + i, 'm');
                    }
                    minutePos = -1;
                }
                return part.toLowerCase();
            case 'y':
            case 'Y':
                // Year
                minutePos = -1;
                // "yyy" is widened to "yyyy". Other lengths are kept, so "yy" gives a two-digit
                // year.
                if (part.length() == 3) {
                    part = "yyyy";
                }
                return part.toLowerCase();
            case 'D':
            case 'd':
                // Day of month, or day name for longer groups
                minutePos = -1;
                if (part.length() <= 2) {
                    return part.toLowerCase();
                } else {
                    // Example: "ddd" becomes "EEE", a short day name, and "dddd" becomes "EEEE", a
                    // full day name.
                    return part.toLowerCase().replace('d', 'E');
                }
            case '0':
                // Seconds with fractional component.
                minutePos = -1;
                int numDigits = part.length();
                // Example: "000" gives millisFormat "%05.3f" and the pattern "SSS". The +2 leaves
                // room for the "0." that formatValue deletes.
                owner.millisFormat = "%0" + (numDigits + 2) + "." + numDigits + "f";
                return part.replace('0', 'S');
            case 'a':
            case 'A':
            case 'p':
            case 'P':
                // A single a or p falls through to null, so translateFormat decides how to handle
                // it.
                if (part.length() > 1) {
                    // Am/pm marker
                    minutePos = -1;
                    owner.hasAmPm = true;
                    // Example: "AM/PM" or "am/pm" sets shortAmPm and always prints upper case.
                    // "A/P" prints upper case and "a/p" prints lower case.
                    owner.shortAmPm = Character.toLowerCase(part.charAt(1)) == 'm';
                    owner.upperCaseAmPm = owner.shortAmPm || Character.isUpperCase(part.charAt(0));
                    // The whole group collapses to one 'a'; formatValue rebuilds the marker text.
                    return "a";
                }
        }
        return null;
    }

    public void applyHourFormat(StringBuffer toAppendTo) {
        // If we have an hour specifier but there was never an am/pm specified
        // anywhere, then we interpret hours as being for a 24-hour clock.
        if ((hourPos >= 0) && !owner.hasAmPm) {
            for (int i = 0; i < hourLength; i++) {
                // Example: "h:mm" with no am/pm becomes "H:mm". hourPos must still point at the
                // hour letters in the finished buffer.
                toAppendTo.setCharAt(hourPos + i, 'H');
            }
        }
    }
}
