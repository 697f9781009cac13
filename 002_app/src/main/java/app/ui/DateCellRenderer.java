/*
 * Table renderer that prints Date cells with seconds, day first for French and month first for
 * every other language.
 */
package app.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.table.DefaultTableCellRenderer;

public class DateCellRenderer extends DefaultTableCellRenderer {

     private DateFormat formatter;

     public DateCellRenderer(Locale localePays) {

          // Only the language is compared, so fr_FR and fr_CA both get dd/MM/yyyy.
          if (localePays.getLanguage().equals(new Locale("fr").getLanguage())) {
               this.formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
          } else {
               this.formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
          }

     }

     @Override
     public void setValue(Object object) {

          Date date = (Date) object;
          // Null shows as empty text, while a non-null value that is not a Date fails the cast
          // above.
          setText((object == null) ? "" : this.formatter.format(date));

     }
}
