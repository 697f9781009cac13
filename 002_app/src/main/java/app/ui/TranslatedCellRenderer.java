/*
 * Table renderer that shows String cells through NoTelephone.formatPourAffichage; a non-String
 * value fails the cast.
 */
package app.ui;

import Appli.NoTelephone;

import javax.swing.table.DefaultTableCellRenderer;

public class TranslatedCellRenderer extends DefaultTableCellRenderer {

     @Override
     public void setValue(Object object) {

          String n = (String) object;
          setText(NoTelephone.formatPourAffichage(n));
     }
}
