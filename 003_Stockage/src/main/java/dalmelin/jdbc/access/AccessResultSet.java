package dalmelin.jdbc.access;

import dalmelin.jdbc.ListResultSet;

import com.healthmarketscience.jackcess.Table;

import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.List;

/**
 * Rows selected from an Access table; the metadata looks the selected columns up in the table.
 */
public class AccessResultSet extends ListResultSet {
    private final Table table;

    AccessResultSet(Statement statement, Table table, List<String> columns, List<Object[]> rows) {
        super(statement, columns, rows);
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    public int getSelectedCount() {
        return columns.size();
    }

    /** The name of the selected column at index (1-based) */
    public String getColumnName(int index) {
        return columns.get(index - 1);
    }

    @Override
    public ResultSetMetaData getMetaData() {
        return new AccessResultSetMetaData(this);
    }
}
