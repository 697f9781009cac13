/*
 * Serves Access tables through the FileConnection hooks: table names, column names and row values
 * are read from the Jackcess Database passed in, and each result set is an AccessResultSet holding
 * the table it came from. Every lookup by name goes through getTable, so an unknown table raises
 * SQLException instead of yielding null. The database stays open for the connection's whole life
 * and is released by close.
 */
package dalmelin.jdbc.access;

import dalmelin.jdbc.FileConnection;
import dalmelin.jdbc.FileStatement;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DateTimeType;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Connection of the Access driver: the Jackcess database behind it, whose dates read as
 * java.util.Date.
 */
public class MSAccessConnection extends FileConnection {
    private final Database database;

    MSAccessConnection(Database database) {
        this.database = database;
        database.setDateTimeType(DateTimeType.DATE);
    }

    public Database getDatabase() {
        return database;
    }

    /**
     * Jackcess gives null for an unknown name; throwing here makes getColumnNames, getRows and
     * newResultSet fail the same way.
     */
    private Table getTable(String name) throws SQLException, IOException {
        Table table = database.getTable(name);
        if (table == null) throw new SQLException("Table not found: " + name);
        return table;
    }

    @Override
    protected Collection<String> getTableNames() throws IOException {
        return database.getTableNames();
    }

    @Override
    protected List<String> getColumnNames(String table) throws SQLException, IOException {
        List<String> names = new ArrayList<>();
        for (Column column : getTable(table).getColumns()) {
            names.add(column.getName());
        }
        return names;
    }

    @Override
    protected List<Object[]> getRows(String table) throws SQLException, IOException {
        List<Object[]> rows = new ArrayList<>();
        // Each Row maps column names to values in the table's column order, so every array lines
        // up with getColumnNames; an empty table gives an empty list.
        for (Row row : getTable(table)) {
            rows.add(row.values().toArray());
        }
        return rows;
    }

    @Override
    protected ResultSet newResultSet(FileStatement statement, String table, List<String> columns, List<Object[]> rows) throws SQLException, IOException {
        return new AccessResultSet(statement, getTable(table), columns, rows);
    }

    @Override
    public void close() throws SQLException {
        try {
            // Wrapped so that close keeps the JDBC signature; the message and cause are kept.
            database.close();
        } catch (IOException ex) {
            throw new SQLException(ex.getMessage(), ex);
        }
    }
}
