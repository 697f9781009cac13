/*
 * Treats an Excel workbook as a storage target. Each table is a sheet whose first row holds column
 * labels and whose later rows hold data. recreateTable loads the workbook from the file, or
 * creates one in memory, stores it on the ExcelConnection and adds the sheet. bindInsert locates
 * that sheet and resets the row counter, and executeInsert writes the result set's current row.
 * flush records the used range and marks the workbook modified, so that close writes it back to
 * the path in host.
 */
package Stockage;

import syslog.LoggerAppli;

import Datas.Data;
import Datas.Datas;

import dalmelin.jdbc.excel.ExcelConnection;
import dalmelin.jdbc.excel.ExcelDriver;

import lombok.SneakyThrows;

import app.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel database interface driver
 */
public class ExcelStorage extends SGBD {
 
    /**
     * Opened on an existing file to load the workbook, and closed again before recreateTable
     * returns.
     */
    FileInputStream inputStream;
    Sheet sheet;
    /**
     * True when the file name ends in .xlsx in any letter case. It selects the XSSF classes and
     * the base row limit.
     */
    boolean xlsx;
    CellStyle dateStyle;
    /**
     * Sent as OpenMode in the URL. The value "wo" selects a streaming workbook when a new .xlsx
     * file is created.
     */
    private final String openMode;
    private ResultSet resultSet;
    /**
     * Set by flush; close saves the workbook only when it is true.
     */
    private boolean modified = false;

    public ExcelStorage(String file, boolean openWrite, String mode, boolean connect) throws ClassNotFoundException, SQLException {
        super(ExcelDriver.getDriverPath(), "dalmelin.jdbc.excel.ExcelDriver", null, file, null, null,  TypeSGBD.Excel, null, openWrite, false);
        xlsx = file.toLowerCase().endsWith(".xlsx");
        openMode = mode;
        initialize();
        if (connect) connect();
    }

    private void initialize() {
        openQuote = '[';
        closeQuote = ']';
    }

    @Override
    public void close() {
        // enregistre le classeur s'il a été modifié
        if (modified) {
            // Writes over the file at host. A failure is logged and the connection is still
            // closed.
            try (FileOutputStream stream = new FileOutputStream(host)) {
                ((ExcelConnection) getConnection()).getWorkbook().write(stream);
            } catch (Exception ex) {
                LoggerAppli.log(ex);
            }
        }
        super.close();
    }

    /**
     * Next sheet row to fill. It starts at 1 because row 0 holds the labels, so after n inserts it
     * equals n+1, the row count including the header.
     */
    private int rowIndex; // numero de ligne courante
    int columnCount; // nombre de colonnes

    @Override
    protected String buildUrl(String host, String dbName) {
        // Same as the Access URL, with the open mode added.
        return String.format("jdbc:excel:DatabaseName=%s;CreateIfNotExist=%d;OpenMode=%s", dbName, autoReconnect ? 1 : 0, openMode);
    }

    @Override
    @SneakyThrows
    public void recreateTable(Datas cols, boolean limited) {
        try {
            Row row;

            boolean implemented = true;
            if (!implemented) {
                throw new UnsupportedOperationException("Not yet implemented");
            }

            // Closes any stream left over from an earlier call before a new workbook may be
            // opened.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException  ex) {
                    Logger.getLogger(ExcelStorage.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
           
            // A workbook is built only once per connection. Later calls reuse it and only add
            // sheets.
            if (((ExcelConnection) getConnection()).getWorkbook() == null) {
                if (xlsx) {
                    if (FileUtils.isFile(host)) {
                        ((ExcelConnection) getConnection()).setWorkbook(new XSSFWorkbook(inputStream = new FileInputStream(host)));
                    } else {
                        inputStream = null;
                        // SXSSFWorkbook(500) keeps a window of 500 rows in memory and flushes
                        // older rows to disk.
                        if (openMode.equals("wo"))
                            ((ExcelConnection) getConnection()).setWorkbook(new SXSSFWorkbook(500));
                        else ((ExcelConnection) getConnection()).setWorkbook(new XSSFWorkbook());
                    }
                } else if (FileUtils.isFile(host)) {
                    ((ExcelConnection) getConnection()).setWorkbook(new HSSFWorkbook(inputStream = new FileInputStream(host)));
                } else {
                    inputStream = null;
                    ((ExcelConnection) getConnection()).setWorkbook(new HSSFWorkbook());
                }
            }
            int existingIndex = ((ExcelConnection) getConnection()).getWorkbook().getSheetIndex(cols.getNom());
            if (limited && existingIndex >= 0) {
                ((ExcelConnection) getConnection()).getWorkbook().removeSheetAt(existingIndex);
            }
            sheet = ((ExcelConnection) getConnection()).getWorkbook().createSheet(cols.getNom());
            // Row 0 receives each column's label from getLibelle, not its column name, in column
            // order.
            int col = 0;
            row = sheet.createRow(0);
            for (Data col1 : (Iterable<Data>) cols) {
                row.createCell(col++).setCellValue(col1.getLibelle());
            }
            // The stream is closed here and again in finally; closing a FileInputStream that is
            // already closed throws nothing.
            if (inputStream != null) inputStream.close();
        } catch (IOException  ex) {
            throw new SQLException(ex.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException  ex) {
                    Logger.getLogger(ExcelStorage.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @Override
    public void bindInsert(Datas columns, ResultSet rs) {
        // The sheet must already exist, created by recreateTable. Each call adds one more cell
        // style to the workbook.
        sheet = ((ExcelConnection) getConnection()).getWorkbook().getSheet(columns.getNom());
        columnCount = columns.size();
        dateStyle=((ExcelConnection) getConnection()).getWorkbook().createCellStyle();
        // format de date intégré n° 14
        dateStyle.setDataFormat((short) 14);
        rowIndex = 1;
        resultSet = rs;
    }

    @Override
    @SneakyThrows
    public void executeInsert() {
        // Writes the current result-set row at rowIndex, then advances it. Integer values are
        // stored as text, Booleans as boolean cells, and java.util.Date values, including
        // java.sql.Date and Timestamp subclasses, as dates with dateStyle. Anything else is
        // written from getString.
        Row row = sheet.createRow(rowIndex++);
        Object item;
        for (int i = 1; i <= columnCount; i++) {
            item = resultSet.getObject(i);
            if (item instanceof Integer) {
                row.createCell(i - 1).setCellValue(String.valueOf(item));
            }else
            if (item instanceof Boolean) {
                row.createCell(i - 1).setCellValue((Boolean) item);
            }else
            if (item instanceof Date) {
                Cell cell = row.createCell(i - 1);
                cell.setCellValue((Date) item);
                cell.setCellStyle(dateStyle);
            }else
                row.createCell(i - 1).setCellValue(resultSet.getString(i));
        }
    }

    /**
     * Marks the workbook for saving on close and sets the sheet's dimension to the written range.
     * For example, 3 columns and rowIndex 11 after 10 data rows give A1:C11. For a streaming sheet
     * the reference is set on the sheet with the same index in the backing XSSFWorkbook. HSSF
     * sheets get no reference.
     */
    @Override
    public void flush() {
        modified=true;
        String ref;
        if (sheet instanceof XSSFSheet) {
            ref = String.format("A1:%s%d", columnName(columnCount), rowIndex);
            ((XSSFSheet) sheet).getCTWorksheet().getDimension().setRef(ref);
        }else
        if (sheet instanceof SXSSFSheet) {
            try {
                ref = String.format("A1:%s%d", columnName(columnCount), rowIndex);
                SXSSFWorkbook sw = (SXSSFWorkbook) ((ExcelConnection) getConnection()).getWorkbook();
                int index = sw.getSheetIndex(sheet);
                XSSFWorkbook wb = sw.getXSSFWorkbook();
                XSSFSheet xsheet = wb.getSheetAt(index);
                xsheet.getCTWorksheet().getDimension().setRef(ref);
            } catch (Exception ex) {
                LoggerAppli.log(ex);
            }
        }
    }
    

   /**
    * Converts a 1-based column number to letters in bijective base 26. For 28: v=27%26=1 gives B
    * and c=27/26=1, then v=0 gives A and c=0, so the result is AB. For 26: v=25 gives Z and c=0.
    * Zero or a negative number returns an empty string.
    */
   public String columnName(int c) {
	String name="";
	int v;
        while (c > 0) {
                v=(c-1)%26;
                name=new Character((char)(65+v)).toString() + name;
                c=(c-v)/26;
            }
		return name;
   }
    @Override
public String formatDateTime(Date d) {

    // Year-month-day hour:minute:second, with no surrounding quotes, unlike the MySQL and Oracle
    // forms.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);

}

   @Override
    public String quote(String textValue) {
    // Wraps text in double quotes and doubles the inner ones, so a"b becomes "a""b". Null gives an
    // empty string rather than a quoted value.
    if (textValue == null) {
        return "";
    } else {
        return "\"" + textValue.replace("\"", "\"\"") + "\"";
    }
}
   @Override
    public String formatValue(Object value) {

    // Chooses the base formatter by runtime type. Integer, Long and any other type go through
    // String.valueOf, and null becomes an empty string.
    if (value instanceof String) {

        return quote((String) value);

    } else if (value instanceof Double) {

        return formatDouble((Double) value);

    } else if (value instanceof Boolean) {

        return formatBoolean((Boolean) value);

    } else if (value instanceof Date) {

        return formatDateTime((Date) value);

    } else if (value instanceof Float) {

        return formatFloat((Float) value);

    } else if (value instanceof BigDecimal) {

        return formatDecimal((BigDecimal) value);

    } else return value == null ? "" : String.valueOf(value);

}

    @Override
    public int getMaxCount() {
        // .xls files are capped at 65535 rows, while .xlsx uses the base class limit.
        return xlsx ? super.getMaxCount() : 65535;
    }

}
