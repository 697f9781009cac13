/*
 * Exposes a POI workbook to FileConnection as tables: each sheet is a table, its row 0 gives the
 * column names and every later row gives one array of values. The workbook is read once, in the
 * constructor, and kept in memory. With no file it stays null until setWB supplies one. Until then
 * no tables are listed and naming any sheet raises SQLException. Result sets are ExcelResultSets
 * holding the sheet and whether the selection is exactly its header.
 */
package dalmelin.jdbc.excel;

import dalmelin.jdbc.FileConnection;
import dalmelin.jdbc.FileStatement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Connection of the Excel driver: the workbook behind it, read in memory when the file exists.
 * A sheet is a table whose first row holds the column names.
 */
public class ExcelConnection extends FileConnection {
    /**
     * Null when the file did not exist and no workbook has been set; getTableNames, getSheet and
     * close each check for that.
     */
    private Workbook wb;

    ExcelConnection(File file) throws IOException {
        if (file.exists()) {
            // try-with-resources closes the input stream even when POI cannot parse the file.
            try (InputStream in = new FileInputStream(file)) {
                wb = WorkbookFactory.create(in);
            }
        }
    }

    public Workbook getWB() {
        return wb;
    }

    /**
     * The way to give a connection on a missing file a workbook; until it is called every sheet
     * lookup fails.
     */
    public void setWB(Workbook wb_) {
        wb = wb_;
    }

    private Sheet getSheet(String name) throws SQLException {
        Sheet sheet = wb == null ? null : wb.getSheet(name);
        if (sheet == null) throw new SQLException("Sheet not found: " + name);
        return sheet;
    }

    @Override
    protected Collection<String> getTableNames() {
        List<String> names = new ArrayList<>();
        if (wb != null) {
            for (Sheet sheet : wb) {
                names.add(sheet.getSheetName());
            }
        }
        return names;
    }

    @Override
    protected List<String> getColumnNames(String table) throws SQLException {
        List<String> names = new ArrayList<>();
        Row header = getSheet(table).getRow(0);
        // getLastCellNum is one past the last cell index, so a header filled from A1 to C1 gives 3
        // and names for i = 0, 1, 2. A gap gives an empty name, and a missing header row gives no
        // columns.
        for (int i = 0; header != null && i < header.getLastCellNum(); i++) {
            Cell cell = header.getCell(i);
            names.add(cell == null ? "" : cell.toString());
        }
        return names;
    }

    @Override
    protected List<Object[]> getRows(String table) throws SQLException {
        Sheet sheet = getSheet(table);
        // The width comes from the header, so cells to the right of the last header cell are not
        // read.
        int columnCount = getColumnNames(table).size();
        List<Object[]> rows = new ArrayList<>();
        // getLastRowNum is the 0-based index of the last row, hence <=; starting at 1 skips the
        // header. A row never created gives an array of nulls, so blank lines still count as rows.
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            Object[] values = new Object[columnCount];
            for (int i = 0; row != null && i < columnCount; i++) {
                values[i] = getValue(row.getCell(i));
            }
            rows.add(values);
        }
        return rows;
    }

    /** Dates read as text in the cell's format (ExcelResultSetMetaData types them VARCHAR); formulas give their last result. */
    private static Object getValue(Cell cell) {
        // A formula cell is typed by its cached result, so the value is what the file last
        // computed, not the formula. A missing cell counts as blank; blank and error cells read as
        // null.
        CellType type = cell == null ? CellType.BLANK : cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case NUMERIC:
                return DateUtil.isCellDateFormatted(cell) ? new ExcelDateFormatter(cell.getCellStyle().getDataFormatString()).format(cell.getDateCellValue()) : cell.getNumericCellValue();
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            default:
                return null;
        }
    }

    @Override
    protected ResultSet newResultSet(FileStatement statement, String table, List<String> columns, List<Object[]> rows) throws SQLException {
        // The flag is true only when the selection is exactly the header names in the same order;
        // selecting B, A from a sheet headed A, B gives false.
        return new ExcelResultSet(statement, getSheet(table), columns.equals(getColumnNames(table)), columns, rows);
    }

    @Override
    public void close() throws SQLException {
        try {
            if (wb != null) wb.close();
        } catch (IOException ex) {
            throw new SQLException(ex.getMessage(), ex);
        }
    }
}
