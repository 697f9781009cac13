/*
 * Table renderer that shows, in place of a numeric code, the label that code maps to.
 */
package app.ui;

import java.math.BigDecimal;
import java.util.HashMap;

import javax.swing.table.DefaultTableCellRenderer;

public class LookupCellRenderer extends DefaultTableCellRenderer {

     HashMap labels;

     public LookupCellRenderer(HashMap lab) {
          this.labels = lab;
     }

     @Override
     public void setValue(Object value) {
          // BigDecimal codes are truncated to int to match the Integer keys, e.g. 3.0 finds the
          // label for 3; a code with no label renders as empty text.
          if (value instanceof BigDecimal) {
               setText((String) this.labels.get(((BigDecimal) value).intValue()));
          } else {
               setText((value == null) ? "" : (String) this.labels.get((Integer) value));
          }
     }
}
