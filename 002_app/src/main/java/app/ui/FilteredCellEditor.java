/*
 * Text cell editor that installs a caller-supplied document filter on its text field each time
 * editing starts.
 */
package app.ui;

import IHM.IhmFct;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.DocumentFilter;

public class FilteredCellEditor extends DefaultCellEditor {

     private DocumentFilter filter;

     public FilteredCellEditor(DocumentFilter filter) {
          super(new JTextField());
          this.filter = filter;
     }

     @Override
     public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
          JTextField editor = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
          // The filter is set on every call because the same text field is reused for each edited
          // cell.
          IhmFct.setDocumentFilter(editor, filter);
          // For null the field keeps the empty text set by the superclass call; otherwise the
          // value's string form is written again now that the filter is in place.
          if (value != null) {
               editor.setText(value.toString());
          }
          return editor;
     }
}
