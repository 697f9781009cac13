/*
 * Describes the columns of an Excel-backed result in one of two modes. Built from a result set, it
 * takes names from the header row and guesses types from the second row, falling back to the
 * header row when there is none. Built from two index-keyed maps, it takes names from the first
 * map and types from the value classes in the second. Callers pass 1-based JDBC column numbers,
 * which every lookup turns into 0-based cell or map keys; most other metadata methods throw
 * UnsupportedOperationException.
 */
package dalmelin.jdbc.excel;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;

public class ExcelResultSetMetaData implements ResultSetMetaData {

    private int columnCount;

    private Row dataRow;
    private Row formatRow;
    
    /**
     * Maps 0-based column index to header name; when null, names come from dataRow instead.
     */
    private HashMap headerNames;
    /**
     * Maps 0-based column index to a sample value; when null, types come from formatRow instead.
     */
    private HashMap valueTypes;

    ExcelResultSetMetaData(ExcelResultSet source) {
        columnCount = 0;

        dataRow = source.getHeaderRow();
        formatRow = source.getSecondRow();
        if (formatRow == null) {
            // Need something to prevent null pointers
            formatRow = dataRow;
        }
        if (dataRow != null) {
            // getLastCellNum is the last cell index plus one, so a header with cells in columns A
            // to C gives 3; POI returns -1 for a row with no cells.
            columnCount = dataRow.getLastCellNum();
        }
    }    

    // Build metadata from maps of column names and values
    ExcelResultSetMetaData(HashMap headers, HashMap types) {
        columnCount = 0;
        headerNames = headers;
        valueTypes = types;

        if (headerNames != null) {
            // The count is the highest key plus one, so gaps count as columns: keys 0 and 2 give 3
            // columns.
            for (Map.Entry<Integer, String> entry : (Set<Map.Entry>)headerNames.entrySet()) {
                Integer key = entry.getKey();
                if ( key + 1 > columnCount) {
                    columnCount =  key + 1;
                }
            }
        }
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public boolean isAutoIncrement(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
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
        String colname = null;
        if (headerNames == null) {
            // Column 1 maps to cell 0, and the name is the cell's toString text.
            Cell cell = dataRow.getCell(column - 1);
            if (cell != null) {
                colname = cell.toString();
            }
        }
        else {
            colname =  (String)headerNames.get(column - 1);
        }
        // Missing cells and unmapped keys both come back as an empty name, never null.
        if (colname == null) {
            colname = "";
        }
        return colname;
    }

    @Override
    public String getSchemaName(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getPrecision(int column) {
        // A fixed precision of 255 is reported for every column.
        return 255;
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
        int result = Types.VARCHAR;
        if (valueTypes != null) {
            Object scell = valueTypes.get(column - 1);
            // In map mode only a Double sample makes the column DOUBLE; anything else, including a
            // missing entry, stays VARCHAR.
            if ((scell != null) && scell instanceof Double) {
                result = Types.DOUBLE;
            }
        }
        else {
            // In row mode the type is guessed from the cell in the second row, since the first
            // holds the headers.
            Cell cell = formatRow.getCell(column - 1);
            if (cell != null) {
            switch (cell.getCellType()) {
                case BOOLEAN:
                    result = Types.BOOLEAN;
                    break;
                case NUMERIC:
                    result = Types.DOUBLE;
                    CellStyle style = cell.getCellStyle();
                    short formatCode = style.getDataFormat();
                    String formatString = style.getDataFormatString();
                    // When the style has no format string, the built-in format for its code is
                    // used so that date detection still has a pattern to test.
                    if (formatString == null) {
                        formatString = BuiltinFormats.getBuiltinFormat(formatCode);
                    }
                    // Date-formatted numeric cells are reported as VARCHAR rather than DOUBLE.
                    if (DateUtil.isADateFormat(formatCode, formatString)) {
                        result = Types.VARCHAR;
                    }
                    break;
                // Other cell types, such as strings, formulas and blanks, keep the VARCHAR
                // default.
                default:
            }
            }
        }
        return result;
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

}
