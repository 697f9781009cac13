/*
 * Collects positional parameters and forwards them to FileConnection.executeQuery, together with
 * the SQL and the statement itself; the connection produces the result set. Only setObject and the
 * two-argument setNull record parameters. The typed setters, updates, batches and the other
 * members throw SQLFeatureNotSupportedException. Parameters live in one growing list that is
 * handed over on each execution, so values set before one query remain for the next unless
 * overwritten. close keeps no state, so the object behaves the same before and after it.
 */
package dalmelin.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Statement and prepared statement of the file drivers: executeQuery hands the SQL and the ?
 * parameters to the connection.
 */
public class FileStatement implements PreparedStatement {
    /**
     * Does the actual work of every query; the statement only supplies itself, an SQL text and the
     * parameters.
     */
    private final FileConnection connection;
    /**
     * Fixed at construction and used only by the no-argument executeQuery; the String overload
     * runs the text it is given instead.
     */
    private final String sql;
    /**
     * Zero-based, so element i holds parameter i + 1. Positions below the highest one set that
     * were never set hold null. Entries are never removed, because clearParameters throws.
     */
    private final List<Object> params = new ArrayList<>();

    /**
     * Package-private, so only code in dalmelin.jdbc can create statements.
     */
    FileStatement(FileConnection connection, String sql) {
        this.connection = connection;
        this.sql = sql;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // The live parameter list is passed, not a copy, so setObject calls made after this point
        // act on the same list object the connection received.
        return connection.executeQuery(this, sql, params);
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // Ignores both the prepared SQL and any parameters already set. It passes an empty
        // immutable list, so the connection receives no parameters for this text.
        return connection.executeQuery(this, sql, List.of());
    }

    @Override
    public void setObject(int parameterIndex, Object x) {
        while (params.size() < parameterIndex) params.add(null);
        // An index of 0 or below leaves the list unpadded, and set then throws
        // IndexOutOfBoundsException rather than SQLException. A null stored here cannot be told
        // apart from a skipped position.
        params.set(parameterIndex - 1, x);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) {
        // The SQL type is dropped; the parameter becomes a plain null entry, the same as
        // setObject(i, null).
        setObject(parameterIndex, null);
    }

    @Override
    public void close() {
        // nothing is held
    }

    /**
     * Returned instead of thrown, so each unsupported member writes "throw unsupported()", which
     * compiles even where a return value is required.
     */
    private static SQLException unsupported() {
        return new SQLFeatureNotSupportedException();
    }

    @Override public void addBatch() throws SQLException { throw unsupported(); }
    @Override public void addBatch(String a) throws SQLException { throw unsupported(); }
    @Override public void cancel() throws SQLException { throw unsupported(); }
    @Override public void clearBatch() throws SQLException { throw unsupported(); }
    /**
     * Because this throws, parameter values can only be overwritten, never removed or reset to an
     * empty list.
     */
    @Override public void clearParameters() throws SQLException { throw unsupported(); }
    @Override public void clearWarnings() throws SQLException { throw unsupported(); }
    @Override public void closeOnCompletion() throws SQLException { throw unsupported(); }
    /**
     * execute and executeUpdate throw in all their forms; executeQuery is the only way to run SQL
     * through this class.
     */
    @Override public boolean execute() throws SQLException { throw unsupported(); }
    @Override public boolean execute(String a, int[] b) throws SQLException { throw unsupported(); }
    @Override public boolean execute(String a, String[] b) throws SQLException { throw unsupported(); }
    @Override public boolean execute(String a, int b) throws SQLException { throw unsupported(); }
    @Override public boolean execute(String a) throws SQLException { throw unsupported(); }
    @Override public int[] executeBatch() throws SQLException { throw unsupported(); }
    @Override public int executeUpdate() throws SQLException { throw unsupported(); }
    @Override public int executeUpdate(String a, int[] b) throws SQLException { throw unsupported(); }
    @Override public int executeUpdate(String a, String[] b) throws SQLException { throw unsupported(); }
    @Override public int executeUpdate(String a, int b) throws SQLException { throw unsupported(); }
    @Override public int executeUpdate(String a) throws SQLException { throw unsupported(); }
    /**
     * The connection held in the field is not exposed here; this throws like the other unsupported
     * members.
     */
    @Override public Connection getConnection() throws SQLException { throw unsupported(); }
    @Override public int getFetchDirection() throws SQLException { throw unsupported(); }
    @Override public int getFetchSize() throws SQLException { throw unsupported(); }
    @Override public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
    @Override public int getMaxFieldSize() throws SQLException { throw unsupported(); }
    @Override public int getMaxRows() throws SQLException { throw unsupported(); }
    @Override public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
    @Override public boolean getMoreResults() throws SQLException { throw unsupported(); }
    @Override public boolean getMoreResults(int a) throws SQLException { throw unsupported(); }
    @Override public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
    @Override public int getQueryTimeout() throws SQLException { throw unsupported(); }
    @Override public ResultSet getResultSet() throws SQLException { throw unsupported(); }
    @Override public int getResultSetConcurrency() throws SQLException { throw unsupported(); }
    @Override public int getResultSetHoldability() throws SQLException { throw unsupported(); }
    @Override public int getResultSetType() throws SQLException { throw unsupported(); }
    @Override public int getUpdateCount() throws SQLException { throw unsupported(); }
    @Override public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
    @Override public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
    /**
     * Throws rather than reporting a state, consistent with close recording nothing.
     */
    @Override public boolean isClosed() throws SQLException { throw unsupported(); }
    @Override public boolean isPoolable() throws SQLException { throw unsupported(); }
    @Override public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
    @Override public void setArray(int a, Array b) throws SQLException { throw unsupported(); }
    @Override public void setAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
    @Override public void setAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    @Override public void setAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
    @Override public void setBigDecimal(int a, BigDecimal b) throws SQLException { throw unsupported(); }
    @Override public void setBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
    @Override public void setBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    @Override public void setBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
    @Override public void setBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    @Override public void setBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
    @Override public void setBlob(int a, Blob b) throws SQLException { throw unsupported(); }
    @Override public void setBoolean(int a, boolean b) throws SQLException { throw unsupported(); }
    @Override public void setByte(int a, byte b) throws SQLException { throw unsupported(); }
    @Override public void setBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
    @Override public void setCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
    @Override public void setCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void setCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void setClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void setClob(int a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void setClob(int a, Clob b) throws SQLException { throw unsupported(); }
    @Override public void setCursorName(String a) throws SQLException { throw unsupported(); }
    @Override public void setDate(int a, Date b, Calendar c) throws SQLException { throw unsupported(); }
    @Override public void setDate(int a, Date b) throws SQLException { throw unsupported(); }
    @Override public void setDouble(int a, double b) throws SQLException { throw unsupported(); }
    @Override public void setEscapeProcessing(boolean a) throws SQLException { throw unsupported(); }
    @Override public void setFetchDirection(int a) throws SQLException { throw unsupported(); }
    @Override public void setFetchSize(int a) throws SQLException { throw unsupported(); }
    @Override public void setFloat(int a, float b) throws SQLException { throw unsupported(); }
    @Override public void setInt(int a, int b) throws SQLException { throw unsupported(); }
    @Override public void setLong(int a, long b) throws SQLException { throw unsupported(); }
    @Override public void setMaxFieldSize(int a) throws SQLException { throw unsupported(); }
    @Override public void setMaxRows(int a) throws SQLException { throw unsupported(); }
    @Override public void setNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void setNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void setNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void setNClob(int a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void setNClob(int a, NClob b) throws SQLException { throw unsupported(); }
    @Override public void setNString(int a, String b) throws SQLException { throw unsupported(); }
    /**
     * Unlike the two-argument setNull above, the form carrying a type name is rejected.
     */
    @Override public void setNull(int a, int b, String c) throws SQLException { throw unsupported(); }
    @Override public void setObject(int a, Object b, int c, int d) throws SQLException { throw unsupported(); }
    /**
     * Only the two-argument setObject records a value; the forms with a target SQL type or scale
     * throw.
     */
    @Override public void setObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
    @Override public void setPoolable(boolean a) throws SQLException { throw unsupported(); }
    @Override public void setQueryTimeout(int a) throws SQLException { throw unsupported(); }
    @Override public void setRef(int a, Ref b) throws SQLException { throw unsupported(); }
    @Override public void setRowId(int a, RowId b) throws SQLException { throw unsupported(); }
    @Override public void setSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
    @Override public void setShort(int a, short b) throws SQLException { throw unsupported(); }
    /**
     * Strings, numbers and dates have to be bound with setObject, since this and the other typed
     * setters throw.
     */
    @Override public void setString(int a, String b) throws SQLException { throw unsupported(); }
    @Override public void setTime(int a, Time b, Calendar c) throws SQLException { throw unsupported(); }
    @Override public void setTime(int a, Time b) throws SQLException { throw unsupported(); }
    @Override public void setTimestamp(int a, Timestamp b, Calendar c) throws SQLException { throw unsupported(); }
    @Override public void setTimestamp(int a, Timestamp b) throws SQLException { throw unsupported(); }
    @Override public void setURL(int a, URL b) throws SQLException { throw unsupported(); }
    @Override public void setUnicodeStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
    /**
     * Neither unwrap nor isWrapperFor is supported, so callers cannot reach the FileStatement
     * through the wrapper API.
     */
    @Override public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
}
