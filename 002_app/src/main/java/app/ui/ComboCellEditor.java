/*
 * Table cell editor backed by a combo box whose items are built once, at construction, from the
 * key-to-label lookup map of the given data object.
 */
package app.ui;

import Datas.Data;
import Datas.ListItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class ComboCellEditor extends DefaultCellEditor {

     private final Data data;
     private final HashMap lookup;

     public ComboCellEditor(JComboBox combo, Data pData) {
          super(combo);
          this.data = pData;
          this.lookup = this.data.getHashMapLookup();

          // The raw map is read as Integer keys with String labels, and items follow the HashMap's
          // iteration order, not key order.
          final Set<Map.Entry<Integer, String>> entrySet = this.lookup.entrySet();
          for (Map.Entry<Integer, String> entry : entrySet) {
               combo.addItem(new ListItem(entry.getKey(), entry.getValue()));
          }
     }
}
