/*
 * Date helpers that shift Date instants between time zones, add days, months or minutes through a
 * default-zone Calendar, count whole days between two dates, and format dates, times and durations
 * as text. The shared formatters are static fields built once at class load from the default
 * locale, so later locale changes do not alter them, and every format method reuses one of these
 * instances.
 */
package Lib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFct {

    private static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT); // SHORT, SHORT dd/MM/yy HH:mm
    private static DateFormat dateTimeLoggerFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM); // SHORT, MEDIUM dd/MM/yy HH:mm:ss
    private static DateFormat dateShortFormat = DateFormat.getDateInstance(DateFormat.SHORT); //  dd/MM/yy
    private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT); //  HH:mm
    private static DateFormat dateTimeFormatddmmyyyyhhmm = getFormatMedium();

    public static DateFormat getFormatMedium() {
        DateFormat dateTimeFormatMedium;
        Locale locale = Locale.getDefault();
        // Only the language is compared, so any French locale, whatever its country, gets the
        // day-first pattern; every other language gets month-first, both with a four-digit year.
        if (locale.getLanguage().equals(new Locale("fr").getLanguage())) {
            dateTimeFormatMedium = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        } else {
            dateTimeFormatMedium = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        }
        return dateTimeFormatMedium;
    }

    public static Date toGMT(Date date) {
        return changeTimeZone(date, "GMT");
    }

    /**
     * Subtracts only the zone's raw (standard) offset, so the shift is the same all year: a zone
     * at UTC+1 moves the instant 3,600,000 ms earlier. An unknown zone ID resolves to GMT, offset
     * zero, and the date comes back unchanged.
     */
    public static Date toGmtFromZone(Date date, String fromZone) {
        TimeZone pst = TimeZone.getTimeZone(fromZone);
        return new Date(date.getTime() - pst.getRawOffset());
    }

    public static Date changeTimeZone(Date date, String toZone) {
        // Calendar in the target zone, set to the given instant
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone(toZone));

        first.setTimeInMillis(date.getTime());
        // Copy the wall-clock fields of the target zone into a local calendar
        Calendar output = Calendar.getInstance();

        // Copying fields rather than milliseconds makes the returned Date, read in the default
        // zone, show the target zone's wall time: 12:00 UTC converted to GMT on a host at UTC+2
        // comes back as the instant that host displays as 12:00.
        output.set(Calendar.YEAR, first.get(Calendar.YEAR));
        output.set(Calendar.MONTH, first.get(Calendar.MONTH));
        output.set(Calendar.DAY_OF_MONTH, first.get(Calendar.DAY_OF_MONTH));
        output.set(Calendar.HOUR_OF_DAY, first.get(Calendar.HOUR_OF_DAY));
        output.set(Calendar.MINUTE, first.get(Calendar.MINUTE));
        output.set(Calendar.SECOND, first.get(Calendar.SECOND));
        output.set(Calendar.MILLISECOND, first.get(Calendar.MILLISECOND));

        return output.getTime();
    }

    public static Date ajouteJours(Date date, int nbJours) {
        Calendar dateTmp = Calendar.getInstance();
        dateTmp.setTime(date);
        dateTmp.add(Calendar.DAY_OF_MONTH, nbJours);
        return dateTmp.getTime();
    }

    public static Date ajouteMois(Date date, int nbMois) {
        Calendar dateTmp = Calendar.getInstance();
        dateTmp.setTime(date);
        // Calendar.add keeps the day inside the new month, so January 31 plus one month becomes
        // the last day of February.
        dateTmp.add(Calendar.MONTH, nbMois);
        return dateTmp.getTime();
    }

    public static String formateDateTimeShortPourAffichage(Date date) {
        return dateTimeFormat.format(date);
    }

    public static String formateDateTimeLogger(Date date) {
        return dateTimeLoggerFormat.format(date);
    }

    public static String formateDateShort(Date date) {
        return dateShortFormat.format(date);
    }

    public static String formateTimeShortPourAffichage(Date date) {
        return timeFormat.format(date);
    }

    public static int nbJoursEntre(Date dateLaPlusRecente, Date dateLaPLusAncienne) {

        // Integer division truncates toward zero: dates 36 hours apart give 1, and swapping the
        // arguments gives -1.
        return (int) ((dateLaPlusRecente.getTime() - dateLaPLusAncienne.getTime()) / 1000 / 60 / 60 / 24);
    }

    public static String formateDateTimeMedium(Date date) {
        // Only this formatter maps null to an empty string; the other format methods have no null
        // check.
        return (date == null ? "" : dateTimeFormatddmmyyyyhhmm.format(date));
    }

    public static String formateDureeHHMMSS(long milliseconds) {
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        // Hours are not wrapped at 24: 90,061,000 ms gives 25:01:01.
        int hours = (int) ((milliseconds / (1000 * 60 * 60)));

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static Date ajouteMinutes(Date date, int nbMinutes) {
        Calendar dateTmp = Calendar.getInstance();
        dateTmp.setTime(date);
        dateTmp.add(Calendar.MINUTE, nbMinutes);
        return dateTmp.getTime();
    }
}
