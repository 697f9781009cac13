/*
 * Cell editor whose combo box lists one KeyString per entry of the Data's lookup map, pairing each
 * key with its displayed text.
 */
package IHM;

import Datas.Data;
import Datas.KeyString;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class CellEditorHashMapLookup extends DefaultCellEditor {

    private final Data data;
    private final HashMap<?, String> hashMapLookup;

    public CellEditorHashMapLookup(JComboBox vcomboBox, Data data_) {
        super(vcomboBox);
        data = data_;
        hashMapLookup = data.getHashMapLookup();
        // Items are appended in HashMap iteration order, after any items the combo already holds.
        for (Map.Entry<?, String> entry : hashMapLookup.entrySet()) {
            {
                   vcomboBox.addItem( new KeyString(entry.getKey(),entry.getValue()));
            }
        }
    }
}
