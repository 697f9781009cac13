/*
 * Turns a matching JDBC URL into a file and has a subclass open it. connect checks the prefix
 * given to the constructor and splits the rest into key=value pairs. It refuses a missing file
 * unless CreateIfNotExist is "1", then calls open. registerDriver wraps a registration failure in
 * ExceptionInInitializerError, the error type for a failing static initializer.
 */
package dalmelin.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the project's file drivers, whose URLs read
 * "jdbc:<kind>:DatabaseName=<file>;CreateIfNotExist=0|1[;...]". A missing file is an error unless
 * CreateIfNotExist=1, then open() creates it (or leaves that to the caller). Other keys are
 * ignored.
 */
public abstract class FileDriver implements Driver {
    private final String prefix;

    protected FileDriver(String prefix) {
        this.prefix = prefix;
    }

    protected abstract Connection open(File file) throws SQLException;

    protected static void registerDriver(Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        // A plain, case-sensitive prefix test; everything after the prefix is treated as the
        // parameter list.
        return url.startsWith(prefix);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a URL that is not ours is the JDBC convention that lets DriverManager
        // try its other drivers.
        if (!acceptsURL(url)) return null;
        Properties params = new Properties();
        // The info properties are not read. With prefix "jdbc:x:", the URL
        // "jdbc:x:DatabaseName=a.xls;CreateIfNotExist=1" gives DatabaseName=a.xls and
        // CreateIfNotExist=1. The split limit of 2 keeps any further '=' inside the value, a
        // segment without '=' maps to "", and a repeated key keeps its last value.
        for (String param : url.substring(prefix.length()).split(";")) {
            String[] keyValue = param.split("=", 2);
            params.setProperty(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1].trim() : "");
        }
        File file = new File(params.getProperty("DatabaseName", ""));
        // Only the exact trimmed value "1" allows a missing file; "true" or "yes" still throws.
        if (!file.exists() && !"1".equals(params.getProperty("CreateIfNotExist"))) {
            throw new SQLException("File not found: " + file);
        }
        return open(file);
    }

    /**
     * Built rather than thrown, so each caller can write "throw unsupported()", which also
     * compiles in methods that must return a value.
     */
    private static SQLException unsupported() {
        return new SQLFeatureNotSupportedException();
    }

    @Override public int getMajorVersion() { throw new UnsupportedOperationException(); }
    @Override public int getMinorVersion() { throw new UnsupportedOperationException(); }
    @Override public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
    @Override public DriverPropertyInfo[] getPropertyInfo(String a, Properties b) throws SQLException { throw unsupported(); }
    @Override public boolean jdbcCompliant() { throw new UnsupportedOperationException(); }
}
