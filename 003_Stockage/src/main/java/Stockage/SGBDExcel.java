/*
 * Exposes an Excel workbook (.xls or .xlsx) as an SGBD through the dalmelin Excel JDBC driver,
 * with tables mapped to sheets. creerTable loads or creates the workbook held by the
 * ExcelConnection and adds a sheet whose first row holds the column labels. An export runs
 * exportOpen, then one exportWrite per result-set row, then exportClose. exportClose widens the
 * sheet's dimension and flags the workbook so that close() writes it back to the file named by
 * database. The sheet, the row counter and the date style are shared state: exportOpen sets them
 * and the later calls use them.
 */
package Stockage;

import Datas.Data;
import Datas.Datas_2;

import Lib.FileFct;

import dalmelin.jdbc.excel.ExcelConnection;
import dalmelin.jdbc.excel.ExcelDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

import syslog.LoggerAppli;

public class SGBDExcel extends SGBD{
    
    /**
     * Number of columns copied per row, taken from the destination structure in exportOpen;
     * exportClose also uses it as the width of the dimension range.
     */
    int nbColonneExport;
    FileOutputStream fileOut;
    /**
     * Stream on the existing file while creerTable loads a workbook; null when the file did not
     * exist.
     */
    FileInputStream fileIn;
    org.apache.poi.ss.usermodel.Sheet sheet;
    /**
     * Zero-based index of the next sheet row to write; exportOpen starts it at 1 so header row 0
     * is kept, and after the last write it equals the number of used rows.
     */
    private int rowNum;
    /**
     * True when the path ends in .xlsx in any letter case; it selects XSSF/SXSSF over HSSF and
     * picks the row limit.
     */
    boolean isXLSX;
    org.apache.poi.ss.usermodel.CellStyle cellStyleDate;

    /**
     * @return the isXLSX
     */
    public boolean isIsXLSX() {
        return isXLSX;
    }
    private final String openMode;
    private ResultSet rsTableToExport;

    /**
     * Set by exportClose; without it close() leaves the file on disk as it was.
     */
    private boolean writeWBOnClose=false;

    
    
    /**

     * @param cheminFichier nom du fichier
     * @param createIfNotExist1 créer le fichier si existe pas
     * @param openMode_
     * @throws java.lang.ClassNotFoundException
     */
    public SGBDExcel(String cheminFichier,boolean createIfNotExist1,String openMode_,boolean connect) throws ClassNotFoundException, SQLException{
        super(ExcelDriver.register(), "dalmelin.jdbc.excel.ExcelDriver",null, cheminFichier, null, null, TypeSGBD.Excel,null,createIfNotExist1,false);
        isXLSX=cheminFichier.toLowerCase().endsWith(".xlsx");
        openMode=openMode_;
        initParams();
        // Connecting comes after openMode and the delimiters are set, because getDbUrl reads
        // openMode to build the URL.
        if (connect) connect();
    }
    
    @Override
    public void close() {
        // Writes the whole in-memory workbook over the file and closes the stream through
        // try-with-resources; a write error is logged and the connection is still closed.
        if (writeWBOnClose) try (final FileOutputStream fileOutCreationSheet = new FileOutputStream(database)) {((ExcelConnection) getConnection()).getWB().write(fileOutCreationSheet);} catch (Exception ex){LoggerAppli.log(ex);}
        super.close();
    }
    
    @Override
    protected String getDbUrl(String host,String database){
        // Example: path data.xlsx, createIfNotExists true and mode wo give
        // jdbc:excel:DatabaseName=data.xlsx;CreateIfNotExist=1;OpenMode=wo.
        return String.format("jdbc:excel:DatabaseName=%s;CreateIfNotExist=%d;OpenMode=%s",database,(createIfNotExists?1:0), openMode);
    }
    
    @Override
    public void creerTable(Datas_2 datas, boolean deleteIfExist) throws SQLException {
        boolean tableACreer=true;
        try{
            if (!tableACreer) throw new UnsupportedOperationException("Not yet implemented");
            if (fileIn!=null){
                try {
                    fileIn.close();
                } catch (IOException ex) {
                    Logger.getLogger(SGBDExcel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The workbook is built only once per connection and later calls reuse it, so several
            // tables become several sheets of one workbook.
            if (((ExcelConnection)getConnection()).getWB() == null){
                if (isXLSX) {
                    if (FileFct.fileExist(database)){
                        ((ExcelConnection)getConnection()).setWB(new XSSFWorkbook(fileIn = new FileInputStream(database)));
                    } else {
                        fileIn = null;
                        // Mode "wo" on a new .xlsx uses POI's streaming workbook, which keeps a
                        // window of 500 rows in memory and flushes older rows out; rows already
                        // flushed cannot be read back.
                        if (openMode.equals("wo")){
                            ((ExcelConnection)getConnection()).setWB(new SXSSFWorkbook(500));
                        } else {
                            ((ExcelConnection)getConnection()).setWB(new XSSFWorkbook());
                        }
                    }
                } else {
                    if (FileFct.fileExist(database)){
                        ((ExcelConnection)getConnection()).setWB(new HSSFWorkbook(fileIn = new FileInputStream(database)));
                    } else {
                        fileIn=null;
                        ((ExcelConnection)getConnection()).setWB(new HSSFWorkbook());
                    }
                }
            }
            // With deleteIfExist, an existing sheet of the same name is removed; getSheetIndex
            // returns -1 when there is none.
            if (deleteIfExist){
                int indexExistant=((ExcelConnection)getConnection()).getWB().getSheetIndex(datas.getNom());
                if (indexExistant>=0) ((ExcelConnection)getConnection()).getWB().removeSheetAt(indexExistant);
            }
            // POI rejects a sheet name already present in the workbook, so creating the same table
            // twice fails here unless deleteIfExist removed it first.
            sheet = ((ExcelConnection)getConnection()).getWB().createSheet(datas.getNom());
            Row row = sheet.createRow(0);
            // Liste de tous les noms
            int i=0;
            // Header cells follow the iteration order of datas, which must match the column order
            // of the result set later given to exportWrite.
            for (Data data : datas) {
                Cell cell = row.createCell(i++);
                cell.setCellValue(data.getLibelle());
            }
            if (fileIn!=null) fileIn.close();
        }catch (IOException ex) {
            throw new SQLException(ex.getMessage());
        }
    }

    @Override
    public void exportOpen(Datas_2 dataStructureDest, ResultSet rsTableToExport_) throws FileNotFoundException, SQLException, IOException {
        // A sheet with this name must already exist, from creerTable for instance; getSheet
        // returns null otherwise.
        sheet =((ExcelConnection)getConnection()).getWB().getSheet(dataStructureDest.getNom());
        nbColonneExport = dataStructureDest.size();
        cellStyleDate = ((ExcelConnection)getConnection()).getWB().createCellStyle(); // creation d'un style
        // Built-in data format index 14, applied to every date cell written by exportWrite.
        cellStyleDate.setDataFormat((short)0Xe); // format des date;
        rowNum = 1;
        rsTableToExport=rsTableToExport_;
    }

    @Override
    public void exportWrite() throws IOException, SQLException {
        // Writes the result set's current row, and the caller moves the cursor; columns
        // 1..nbColonneExport map to cells 0..nbColonneExport-1.
        Row row = sheet.createRow(rowNum++);
        for (int i = 1; i <= nbColonneExport; i++) {
            Object obj = rsTableToExport.getObject(i);
            if (obj instanceof Integer) {
                // Integer values are stored as text cells, not as numeric ones.
                row.createCell(i - 1).setCellValue(String.valueOf(obj));
            } else if (obj instanceof Boolean) {
                row.createCell(i - 1).setCellValue((Boolean) obj);
            } else if (obj instanceof java.util.Date) {
                Cell cell = row.createCell(i - 1);
                cell.setCellValue((java.util.Date) obj);
                cell.setCellStyle(cellStyleDate);
            } else {
                // Every other type, other numbers included, is written from getString as a text
                // cell.
                row.createCell(i - 1).setCellValue(rsTableToExport.getString(i));
            }
        }
    }

    @Override
    public void exportClose() throws IOException {
        // Only marks the workbook for writing on close(); nothing reaches the disk here.
        writeWBOnClose=true;
        // Agrandir la range de la Dimension
        if (sheet instanceof XSSFSheet){
            // Example: 3 columns and 10 data rows leave rowNum at 11, giving A1:C11.
            String ref = String.format("A1:%s%d", getExcelColumnName(nbColonneExport), rowNum);
            ((XSSFSheet) sheet).getCTWorksheet().getDimension().setRef(ref);
        } else if (sheet instanceof SXSSFSheet){
            try{
                String ref = String.format("A1:%s%d", getExcelColumnName(nbColonneExport), rowNum);
                SXSSFWorkbook wb=(SXSSFWorkbook) ((ExcelConnection)getConnection()).getWB();
                int sheetIndex=wb.getSheetIndex(sheet);
                // A streaming sheet has no CTWorksheet of its own, so the matching sheet of the
                // underlying XSSF workbook is found by the same index.
                wb.getXSSFWorkbook().getSheetAt(sheetIndex).getCTWorksheet().getDimension().setRef(ref);
            } catch (Exception ex){
                LoggerAppli.log(ex);
            }
        }
    }

    /**
     * Converts a 1-based column number to Excel letters in bijective base 26. Example: 28 gives
     * modulo 1, letter B, dividend 1; then modulo 0, letter A, dividend 0, so the result is AB. A
     * value of 0 or less gives an empty string.
     */
    public String getExcelColumnName(int columnNumber) {
        String columnName = "";
        int dividend = columnNumber;
        int modulo;
        while (dividend > 0) {
            modulo = (dividend - 1) % 26;
            final int i = 65 + modulo;
            columnName = new Character((char)i).toString() + columnName;
            dividend = (dividend - modulo) / 26;
        }
        return columnName;
    }

    @Override
    public String convertSQLTxt(java.util.Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
    
    @Override
    public String convertSQLTxt(String txt){
        if (txt==null) return "";
        // Wraps the text in double quotes and doubles each inner double quote, so a"b becomes
        // "a""b"; null gives an empty string with no quotes.
        return '"' + txt.replace("\"", "\"\"") + '"';
    }
    
    @Override
    public String convertSQLTxt(Object valeur) throws SQLException{
        // Dispatches on the runtime type to the typed overloads; other types go through
        // String.valueOf, and null yields an empty string.
        if (valeur instanceof String) return convertSQLTxt((String)valeur);
        if (valeur instanceof Double) return convertSQLTxt((Double)valeur);
        if (valeur instanceof Boolean) return convertSQLTxt((Boolean)valeur);
        if (valeur instanceof Date) return convertSQLTxt((Date)valeur);
        if (valeur instanceof Float) return convertSQLTxt((Float)valeur);
        if (valeur instanceof java.math.BigDecimal) return convertSQLTxt((java.math.BigDecimal)valeur);
        return valeur==null?"":String.valueOf(valeur);
    }

    @Override
    public int getLimitNbEnrTableMax() {
        // An .xls sheet holds 65536 rows and one of them is the header, hence 65535; .xlsx uses
        // the parent's limit.
        return isXLSX?super.getLimitNbEnrTableMax():65535;
    }

    private void initParams(){
        // Identifiers in generated SQL are wrapped in square brackets.
        delimiterBegin='[';
        delimiterEnd=']';
    }

}
