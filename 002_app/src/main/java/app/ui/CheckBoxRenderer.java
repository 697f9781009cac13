/*
 * Draws table cells as a centered check box and reuses this one component for every cell. The box
 * is checked for true, for a non-zero Integer and for a BigDecimal not equal to zero, and
 * unchecked for false or null. Colors follow the table's selection state, and the focused cell
 * gets the look-and-feel highlight border.
 */
package app.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

class CheckBoxRenderer extends JCheckBox implements UIResource, TableCellRenderer {

    /**
     * Shared one-pixel border for cells without focus.
     */
    private static final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

    public CheckBoxRenderer() {
        super();
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setBorderPainted(true);
    }

    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus,
            int row, int col) {

        if (isSelected) {
            setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // Values of any other type leave the check state of the previously drawn cell.
        if ((value instanceof Boolean) || (value == null)) {
            setSelected((value != null ? ((Boolean) value).booleanValue() : false));
        } else if (value instanceof java.math.BigDecimal) {
            // compareTo ignores scale, so 0.00 counts as zero and is shown unchecked.
            setSelected(value != null && ((java.math.BigDecimal) value)
                    .compareTo(java.math.BigDecimal.ZERO) != 0);
        } else if (value instanceof java.lang.Integer) {
            setSelected(value != null && ((java.lang.Integer) value).intValue() != 0);
        }
        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(emptyBorder);
        }
        return this;
    }
}
