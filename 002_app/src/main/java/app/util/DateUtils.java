/*
 * Static date helpers: calendar arithmetic in the JVM default time zone, formatting with shared
 * formatters created once at class load, and a conversion that copies another zone's wall-clock
 * fields onto a local Date.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
  /**
   * Built once with the default locale in effect when the class loads, so later locale changes do
   * not reach these formatters.
   */
  private static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
  private static DateFormat shortDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
  private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
  private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
  
  private static DateFormat defaultFormat = createLocaleFormat();

  public DateUtils() {

  }

  /**
   * Return a DateFormat matching the locale of the system
   * @return day-first format for French, month-first otherwise
   */
  public static DateFormat createLocaleFormat(){
    SimpleDateFormat sdf;
    // Only the language is compared, so any French locale, such as fr_CA, picks the day-first
    // pattern.
    if     (Locale.getDefault().getLanguage().equals(new Locale("fr").getLanguage())) {
      sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    } else {
      sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    }
    return sdf;
  }
  
  /**
   * Convert a date to wall time / local time provided by caller (eg America/New_York)
   * @param date
   * @param timezoneId
   * @return 
   */
  public static Date toLocalWallTime(Date date, String timezoneId) {
    Calendar tzcal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
    tzcal.setTimeInMillis(date.getTime());
    // Starts at the current time in the default zone, and every field from year to millisecond is
    // then overwritten. Example: 12:00 UTC with America/New_York reads 07:00 in winter, and the
    // result is 07:00 in the JVM's own zone. An unknown zone id yields GMT fields.
    Calendar localcal = Calendar.getInstance();
    localcal.set(Calendar.YEAR, tzcal.get(Calendar.YEAR));
    localcal.set(Calendar.MONTH, tzcal.get(Calendar.MONTH));
    localcal.set(Calendar.DAY_OF_MONTH, tzcal.get(Calendar.DAY_OF_MONTH));
    localcal.set(Calendar.HOUR_OF_DAY, tzcal.get(Calendar.HOUR_OF_DAY));
    localcal.set(Calendar.MINUTE, tzcal.get(Calendar.MINUTE));
    localcal.set(Calendar.SECOND, tzcal.get(Calendar.SECOND));
    localcal.set(Calendar.MILLISECOND, tzcal.get(Calendar.MILLISECOND));
    return localcal.getTime();
  }
  
  public static Date addDays(Date date, int days) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.DATE, days);
    return cal.getTime();
  }
  
  public static Date addMonths(Date date, int months) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Calendar clamps the day, so 31 January plus one month gives the last day of February.
    cal.add(Calendar.MONTH, months);
    return cal.getTime();
  }
  
  public static String formatDateTime(Date date){
    return dateTimeFormat.format(date);
  }
  
  public static int daysBetween(Date d1, Date d2){
    // Counts whole 24-hour spans of elapsed time, truncated toward zero: 36 hours gives 1, and d1
    // lying 36 hours before d2 gives -1.
    return (int)( (d1.getTime() - d2.getTime()) / 1000 / 60 / 60 / 24 );
  }
  
  public static String formatDefault(Date date){
    String s = "";
    if (date != null){
      s = defaultFormat.format(date);
    }
    return s;
  }

  public static Date addMinutes(Date date, int minut) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.MINUTE, minut);
    return cal.getTime();
  }

}
