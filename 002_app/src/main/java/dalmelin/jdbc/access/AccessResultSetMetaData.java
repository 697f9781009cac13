/*
 * Answers JDBC column metadata for an Access query result by mapping each 1-based result column to
 * a column of the Jackcess table behind it. Each per-column answer goes through findColumn, which
 * asks the result set for the selected column's name and looks that name up in the table. The
 * column count comes from the result set's selection, not from the table. Only auto-number, name,
 * label, precision, type and nullability are answered; the other methods throw
 * UnsupportedOperationException.
 */
package dalmelin.jdbc.access;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Table;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class AccessResultSetMetaData implements ResultSetMetaData {

    private final AccessResultSet source;
    private final Table table;

    AccessResultSetMetaData(AccessResultSet source) {
        this.source = source;
        // The table is read once here and reused by every findColumn lookup.
        this.table = source.getTable();
    }

    @Override
    public int getColumnCount() {
        return source.getSelectedCount();
    }

    @Override
    public boolean isAutoIncrement(int column) {
        // A column that cannot be resolved by name reports false rather than failing.
        boolean result = false;
        Column col = findColumn(column);
        if (col != null) {
            result = col.isAutoNumber();
        }
        return result;
    }

    @Override
    public boolean isCaseSensitive(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isSearchable(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isCurrency(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int isNullable(int column) {
        // Nullability is reported as unknown
        return ResultSetMetaData.columnNullableUnknown;
    }

    @Override
    public boolean isSigned(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getColumnDisplaySize(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getColumnLabel(int column) {
        return getColumnName(column);
    }

    @Override
    public String getColumnName(int column) {
        String columnName = null;
        Column col = findColumn(column);
        if (col != null) {
            columnName = col.getName();
        }
        return columnName;
    }

    /**
     * Maps a 1-based result index to the table column by name; each caller checks the result for
     * null before using it.
     */
    Column findColumn(int index) {
        String colname = source.getColumnName(index);
        return table.getColumn(colname);
    }

    @Override
    public String getSchemaName(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getPrecision(int column) {
        // Precision is the Jackcess column length, and 0 if the column is not found; a long-text
        // column with length 0 and SQL type LONGVARCHAR yields Short.MAX_VALUE, which is 32767.
        short precision = 0;
        Column col = findColumn(column);
        if (col != null) {
            precision = col.getLength();
            if ((precision == 0) && (getColumnType(column) == Types.LONGVARCHAR)) {
                // Long text columns report a length of zero
                precision = Short.MAX_VALUE;
            }
        }
        return precision;
    }

    @Override
    public int getScale(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getTableName(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getCatalogName(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getColumnType(int column) {
        try {
            // Types.NULL is returned for a column that could not be resolved by name.
            int type = Types.NULL;
            Column col = findColumn(column);
            if (col != null) {
                try {
                    type = col.getSQLType();
                } catch (IOException e) {
                    // The IOException from reading the SQL type is wrapped as SQLException, which
                    // the outer catch then passes through rethrow.
                    throw new SQLException(e.getMessage());
                }
            }
            return type;
        } 
        catch(Throwable exception) {
            // The override declares no checked exceptions, so rethrow lets the SQLException, or
            // any other Throwable, escape unchanged without being wrapped.
            throw rethrow(exception);
        }
    }

    @Override
    public String getColumnTypeName(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isReadOnly(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isWritable(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isDefinitelyWritable(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getColumnClassName(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object unwrap(Class iface) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isWrapperFor(Class iface) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable supplied) throws T
    {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) supplied;
    }

}
