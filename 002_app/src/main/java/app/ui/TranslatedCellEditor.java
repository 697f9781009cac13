/*
 * Text cell editor that, while editing, shows the cell value as returned by
 * NoTelephone.formatPourAffichage. On commit, it hands back to the table the text passed through
 * NoTelephone.formateChiffresSeulement. A size-limit filter is put on the text field each time
 * editing starts.
 */
package app.ui;

import Appli.NoTelephone;

import IHM.IhmFct;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.DocumentFilter;

public class TranslatedCellEditor extends DefaultCellEditor {

     /**
      * One filter instance per editor, reinstalled on the shared text field at every edit start.
      */
     private DocumentFilter filter = new DefaultSizeLimitFilter();

     public TranslatedCellEditor() {
          super(new JTextField());
     }

     @Override
     public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
          JTextField editor = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
          IhmFct.setDocumentFilter(editor, filter);
          // The cell value must be a String or null, since any other type fails this cast.
          editor.setText(NoTelephone.formatPourAffichage((String) value));
          return editor;
     }

     @Override
     public Object getCellEditorValue() {
          Object cellEditorValue = super.getCellEditorValue();
          String result = null;
          // A null editor value is returned as null without being passed to the formatter.
          if (cellEditorValue != null) {
               result = NoTelephone.formateChiffresSeulement((String) cellEditorValue);
          }
          return result;
     }
}
