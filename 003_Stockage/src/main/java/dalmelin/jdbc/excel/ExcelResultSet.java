package dalmelin.jdbc.excel;

import dalmelin.jdbc.ListResultSet;

import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Rows selected from a sheet. When the columns are the sheet's own, in order, the metadata reads
 * the header row and the row after it; otherwise it is built from the column names and the
 * first row's values.
 */
public class ExcelResultSet extends ListResultSet {
    private final Sheet sheet;
    private final boolean wholeSheet;

    ExcelResultSet(Statement statement, Sheet sheet, boolean wholeSheet, List<String> columns, List<Object[]> rows) {
        super(statement, columns, rows);
        this.sheet = sheet;
        this.wholeSheet = wholeSheet;
    }

    public Row getHeaderRow() {
        return sheet.getRow(0);
    }

    public Row getSecondRow() {
        return sheet.getRow(1);
    }

    @Override
    public ResultSetMetaData getMetaData() {
        if (wholeSheet) return new ExcelResultSetMetaData(this);
        HashMap<Integer, String> headers = new HashMap<>();
        HashMap<Integer, Object> types = new HashMap<>();
        for (int i = 0; i < columns.size(); i++) {
            headers.put(i, columns.get(i));
            if (!rows.isEmpty()) types.put(i, rows.get(0)[i + 1]);
        }
        return new ExcelResultSetMetaData(headers, types);
    }
}
