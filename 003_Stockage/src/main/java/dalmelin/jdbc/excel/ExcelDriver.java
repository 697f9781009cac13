package dalmelin.jdbc.excel;

import dalmelin.jdbc.FileDriver;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The project's Excel JDBC driver: "jdbc:excel:DatabaseName=f;CreateIfNotExist=0|1;OpenMode=.."
 * reads the workbook through POI; a missing file is left to the caller, which creates the
 * workbook (SGBDExcel). OpenMode is not used by the driver.
 */
public class ExcelDriver extends FileDriver {

    static {
        registerDriver(new ExcelDriver());
    }

    public ExcelDriver() {
        super("jdbc:excel:");
    }

    /** Loads the class, whose static block registers the driver with the DriverManager. */
    public static int register() {
        return 0;
    }

    @Override
    protected Connection open(File file) throws SQLException {
        try {
            return new ExcelConnection(file);
        } catch (IOException ex) {
            throw new SQLException(ex.getMessage(), ex);
        }
    }
}
