/*
 * Holds one row of values in an array one slot longer than the column count.
 */
package dalmelin.jdbc.excel;

class ValueRow {
        public Object[] values;
        public ValueRow(int columns) {
            values = new Object[columns + 1];
        }
    }
