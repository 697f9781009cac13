/*
 * Serves query results from memory: a list of column labels and a list of Object[] rows, walked by
 * a single integer cursor. Every relative move goes through relative, which clamps the cursor
 * between before-first (0) and after-last (rows.size() + 1). next steps through relative, while
 * first, last and beforeFirst set the cursor directly. Reads go through getObject(int), which
 * checks that the cursor is on a row. Label lookups go through findColumn, and getString, getInt
 * and getBoolean convert the raw object. Every other ResultSet member, including each update
 * method, throws SQLFeatureNotSupportedException, so the data is only ever read.
 */
package dalmelin.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Scrollable, read-only result set over rows held in memory; a row holds column i at index i
 * (index 0 unused).
 */
public class ListResultSet implements ResultSet {
    /**
     * Returned as-is by getStatement and not used anywhere else in this class.
     */
    private final Statement statement;
    /**
     * Position i holds the label of column i + 1. findColumn does that conversion, so labels are
     * zero-based here while column numbers are one-based.
     */
    protected final List<String> columns;
    /**
     * Kept as passed to the constructor, not copied, so later changes the creator makes to this
     * list are seen by the cursor. An array needs length n + 1 for n columns, because slot 0 is
     * skipped.
     */
    protected final List<Object[]> rows;
    /** 0 before the first row, rows.size() + 1 after the last */
    private int row;
    /**
     * Set by close and read only by isClosed. No getter or cursor move checks it, so reads still
     * work after close.
     */
    private boolean closed;

    /**
     * The cursor starts at 0, before the first row, so next or first must be called before any
     * read.
     */
    public ListResultSet(Statement statement, List<String> columns, List<Object[]> rows) {
        this.statement = statement;
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public boolean next() {
        // On the last row this moves to rows.size() + 1 and returns false. Further calls stay
        // there, because relative clamps.
        return relative(1);
    }

    @Override
    public boolean relative(int rowCount) {
        // Clamps to the range 0 to rows.size() + 1. With 3 rows and the cursor on row 2,
        // relative(5) gives min(4, 7) = 4 (after last, false) and relative(-10) gives max(0, -8) =
        // 0 (before first, false). The sum is plain int arithmetic, so a count near
        // Integer.MAX_VALUE wraps negative and the cursor lands before first.
        row = Math.max(0, Math.min(rows.size() + 1, row + rowCount));
        // True only on a real row, which is exactly the range that getObject accepts.
        return row >= 1 && row <= rows.size();
    }

    @Override
    public boolean first() {
        // Rewinds, then steps once. On an empty list, next clamps to min(1, 0 + 1) = 1, which is
        // the after-last position, and returns false.
        row = 0;
        return next();
    }

    @Override
    public boolean last() {
        // rows.size() is already the index of the last row, so no step is needed. With no rows
        // this leaves 0, before first, and returns false.
        row = rows.size();
        return row > 0;
    }

    @Override
    public void beforeFirst() {
        // Restores the same position the constructor starts from.
        row = 0;
    }

    @Override
    public boolean isBeforeFirst() {
        // An empty set answers false even at 0, as the JDBC ResultSet contract requires when there
        // are no rows.
        return row == 0 && !rows.isEmpty();
    }

    @Override
    public void close() {
        // Only records the flag; the rows and the statement stay referenced and readable.
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public Statement getStatement() {
        return statement;
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        // Linear scan in column order, ignoring case; with duplicate labels the first one wins.
        // Example: for columns ["Name", "Qty"], findColumn("qty") returns 2.
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(columnLabel)) return i + 1;
        }
        // A null label matches nothing, because equalsIgnoreCase(null) is false, so it also ends
        // here with an SQLException.
        throw new SQLException("Unknown column " + columnLabel);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        // Only the cursor is checked, not columnIndex. Index 0 reads the skipped slot, and an
        // index past the array's end throws ArrayIndexOutOfBoundsException instead of
        // SQLException.
        if (row < 1 || row > rows.size()) throw new SQLException("No current row");
        // The cursor is one-based and the list zero-based, hence row - 1; the array itself is
        // indexed by the column number directly.
        return rows.get(row - 1)[columnIndex];
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        // The label is resolved first, so an unknown label fails before the cursor is checked.
        return getObject(findColumn(columnLabel));
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        Object value = getObject(columnIndex);
        // null stays null; anything else goes through toString, so Integer 5 gives "5" and Double
        // 3.0 gives "3.0".
        return value == null ? null : value.toString();
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        // Same label resolution as getObject(String), followed by the conversion above.
        return getString(findColumn(columnLabel));
    }

    /** 0 for null; a text is read as a number (Excel cells hold integers as text). */
    @Override
    public int getInt(int columnIndex) throws SQLException {
        Object value = getObject(columnIndex);
        // Tested first because Boolean is not a Number, and its text "true" would fail parseDouble
        // below; true gives 1 and false gives 0.
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        // Numbers narrow through intValue, so 2.9 gives 2 and a Long keeps only its low 32 bits.
        // Text goes through parseDouble and a cast: "42" gives 42, "3.7" gives 3, and a value
        // above the int range saturates at Integer.MAX_VALUE. Non-numeric text such as "abc"
        // throws NumberFormatException, not SQLException.
        return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString());
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        Object value = getObject(columnIndex);
        // A non-Boolean value goes through getInt, which reads the same cell again. null and "0"
        // give false, and 2 or "2" give true. The text "true" throws NumberFormatException,
        // because it is parsed as a number.
        return value instanceof Boolean ? (Boolean) value : getInt(columnIndex) != 0;
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    /**
     * Each unsupported member throws the returned exception, which lets methods with a return type
     * compile without a return statement.
     */
    private static SQLException unsupported() {
        return new SQLFeatureNotSupportedException();
    }

    /**
     * Absolute positioning is rejected; first, last, beforeFirst and relative cover every
     * supported move.
     */
    @Override public boolean absolute(int a) throws SQLException { throw unsupported(); }
    /**
     * To reach the after-last position, call next until it returns false.
     */
    @Override public void afterLast() throws SQLException { throw unsupported(); }
    @Override public void cancelRowUpdates() throws SQLException { throw unsupported(); }
    @Override public void clearWarnings() throws SQLException { throw unsupported(); }
    @Override public void deleteRow() throws SQLException { throw unsupported(); }
    @Override public Array getArray(String a) throws SQLException { throw unsupported(); }
    @Override public Array getArray(int a) throws SQLException { throw unsupported(); }
    @Override public InputStream getAsciiStream(String a) throws SQLException { throw unsupported(); }
    @Override public InputStream getAsciiStream(int a) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(String a, int b) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(String a) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(int a, int b) throws SQLException { throw unsupported(); }
    @Override public BigDecimal getBigDecimal(int a) throws SQLException { throw unsupported(); }
    @Override public InputStream getBinaryStream(String a) throws SQLException { throw unsupported(); }
    @Override public InputStream getBinaryStream(int a) throws SQLException { throw unsupported(); }
    @Override public Blob getBlob(String a) throws SQLException { throw unsupported(); }
    @Override public Blob getBlob(int a) throws SQLException { throw unsupported(); }
    @Override public byte getByte(String a) throws SQLException { throw unsupported(); }
    @Override public byte getByte(int a) throws SQLException { throw unsupported(); }
    @Override public byte[] getBytes(String a) throws SQLException { throw unsupported(); }
    @Override public byte[] getBytes(int a) throws SQLException { throw unsupported(); }
    @Override public Reader getCharacterStream(String a) throws SQLException { throw unsupported(); }
    @Override public Reader getCharacterStream(int a) throws SQLException { throw unsupported(); }
    @Override public Clob getClob(String a) throws SQLException { throw unsupported(); }
    @Override public Clob getClob(int a) throws SQLException { throw unsupported(); }
    @Override public int getConcurrency() throws SQLException { throw unsupported(); }
    @Override public String getCursorName() throws SQLException { throw unsupported(); }
    @Override public Date getDate(String a, Calendar b) throws SQLException { throw unsupported(); }
    @Override public Date getDate(String a) throws SQLException { throw unsupported(); }
    @Override public Date getDate(int a, Calendar b) throws SQLException { throw unsupported(); }
    @Override public Date getDate(int a) throws SQLException { throw unsupported(); }
    @Override public double getDouble(String a) throws SQLException { throw unsupported(); }
    /**
     * Only int and boolean conversions exist; a double has to be read through getObject and
     * converted by the caller.
     */
    @Override public double getDouble(int a) throws SQLException { throw unsupported(); }
    @Override public int getFetchDirection() throws SQLException { throw unsupported(); }
    @Override public int getFetchSize() throws SQLException { throw unsupported(); }
    @Override public float getFloat(String a) throws SQLException { throw unsupported(); }
    @Override public float getFloat(int a) throws SQLException { throw unsupported(); }
    @Override public int getHoldability() throws SQLException { throw unsupported(); }
    /**
     * A long is not offered either; getInt narrows to 32 bits, so larger values need getObject.
     */
    @Override public long getLong(String a) throws SQLException { throw unsupported(); }
    @Override public long getLong(int a) throws SQLException { throw unsupported(); }
    /**
     * No metadata is offered, so column positions are found only through findColumn.
     */
    @Override public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
    @Override public Reader getNCharacterStream(String a) throws SQLException { throw unsupported(); }
    @Override public Reader getNCharacterStream(int a) throws SQLException { throw unsupported(); }
    @Override public NClob getNClob(String a) throws SQLException { throw unsupported(); }
    @Override public NClob getNClob(int a) throws SQLException { throw unsupported(); }
    @Override public String getNString(String a) throws SQLException { throw unsupported(); }
    @Override public String getNString(int a) throws SQLException { throw unsupported(); }
    /**
     * The typed getObject forms throw; only the untyped getObject returns the stored object.
     */
    @Override public <T> T getObject(String a, Class<T> b) throws SQLException { throw unsupported(); }
    @Override public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
    @Override public <T> T getObject(int a, Class<T> b) throws SQLException { throw unsupported(); }
    @Override public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
    @Override public Ref getRef(String a) throws SQLException { throw unsupported(); }
    @Override public Ref getRef(int a) throws SQLException { throw unsupported(); }
    /**
     * The cursor position is not reported; callers track it from the results of next and relative.
     */
    @Override public int getRow() throws SQLException { throw unsupported(); }
    @Override public RowId getRowId(String a) throws SQLException { throw unsupported(); }
    @Override public RowId getRowId(int a) throws SQLException { throw unsupported(); }
    @Override public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
    @Override public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
    @Override public short getShort(String a) throws SQLException { throw unsupported(); }
    @Override public short getShort(int a) throws SQLException { throw unsupported(); }
    @Override public Time getTime(String a, Calendar b) throws SQLException { throw unsupported(); }
    @Override public Time getTime(String a) throws SQLException { throw unsupported(); }
    @Override public Time getTime(int a, Calendar b) throws SQLException { throw unsupported(); }
    @Override public Time getTime(int a) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(String a) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(int a, Calendar b) throws SQLException { throw unsupported(); }
    @Override public Timestamp getTimestamp(int a) throws SQLException { throw unsupported(); }
    @Override public int getType() throws SQLException { throw unsupported(); }
    @Override public URL getURL(String a) throws SQLException { throw unsupported(); }
    @Override public URL getURL(int a) throws SQLException { throw unsupported(); }
    @Override public InputStream getUnicodeStream(String a) throws SQLException { throw unsupported(); }
    @Override public InputStream getUnicodeStream(int a) throws SQLException { throw unsupported(); }
    @Override public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
    @Override public void insertRow() throws SQLException { throw unsupported(); }
    /**
     * Throws even though after-last is simply the cursor value rows.size() + 1; a false return
     * from next or relative signals that position instead.
     */
    @Override public boolean isAfterLast() throws SQLException { throw unsupported(); }
    @Override public boolean isFirst() throws SQLException { throw unsupported(); }
    @Override public boolean isLast() throws SQLException { throw unsupported(); }
    @Override public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
    @Override public void moveToCurrentRow() throws SQLException { throw unsupported(); }
    @Override public void moveToInsertRow() throws SQLException { throw unsupported(); }
    /**
     * Moving back one row is done with relative(-1); this method does not delegate to it.
     */
    @Override public boolean previous() throws SQLException { throw unsupported(); }
    @Override public void refreshRow() throws SQLException { throw unsupported(); }
    @Override public boolean rowDeleted() throws SQLException { throw unsupported(); }
    @Override public boolean rowInserted() throws SQLException { throw unsupported(); }
    @Override public boolean rowUpdated() throws SQLException { throw unsupported(); }
    @Override public void setFetchDirection(int a) throws SQLException { throw unsupported(); }
    @Override public void setFetchSize(int a) throws SQLException { throw unsupported(); }
    @Override public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
    /**
     * This and the other update, insert and delete methods throw; rows are only ever read.
     */
    @Override public void updateArray(String a, Array b) throws SQLException { throw unsupported(); }
    @Override public void updateArray(int a, Array b) throws SQLException { throw unsupported(); }
    @Override public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
    @Override public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateAsciiStream(String a, InputStream b) throws SQLException { throw unsupported(); }
    @Override public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
    @Override public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
    @Override public void updateBigDecimal(String a, BigDecimal b) throws SQLException { throw unsupported(); }
    @Override public void updateBigDecimal(int a, BigDecimal b) throws SQLException { throw unsupported(); }
    @Override public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
    @Override public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateBinaryStream(String a, InputStream b) throws SQLException { throw unsupported(); }
    @Override public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
    @Override public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
    @Override public void updateBlob(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateBlob(String a, InputStream b) throws SQLException { throw unsupported(); }
    @Override public void updateBlob(String a, Blob b) throws SQLException { throw unsupported(); }
    @Override public void updateBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
    @Override public void updateBlob(int a, Blob b) throws SQLException { throw unsupported(); }
    @Override public void updateBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
    @Override public void updateBoolean(int a, boolean b) throws SQLException { throw unsupported(); }
    @Override public void updateByte(String a, byte b) throws SQLException { throw unsupported(); }
    @Override public void updateByte(int a, byte b) throws SQLException { throw unsupported(); }
    @Override public void updateBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
    @Override public void updateBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
    @Override public void updateCharacterStream(String a, Reader b, int c) throws SQLException { throw unsupported(); }
    @Override public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void updateCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
    @Override public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void updateClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateClob(String a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void updateClob(String a, Clob b) throws SQLException { throw unsupported(); }
    @Override public void updateClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateClob(int a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void updateClob(int a, Clob b) throws SQLException { throw unsupported(); }
    @Override public void updateDate(String a, Date b) throws SQLException { throw unsupported(); }
    @Override public void updateDate(int a, Date b) throws SQLException { throw unsupported(); }
    @Override public void updateDouble(String a, double b) throws SQLException { throw unsupported(); }
    @Override public void updateDouble(int a, double b) throws SQLException { throw unsupported(); }
    @Override public void updateFloat(String a, float b) throws SQLException { throw unsupported(); }
    @Override public void updateFloat(int a, float b) throws SQLException { throw unsupported(); }
    @Override public void updateInt(String a, int b) throws SQLException { throw unsupported(); }
    @Override public void updateInt(int a, int b) throws SQLException { throw unsupported(); }
    @Override public void updateLong(String a, long b) throws SQLException { throw unsupported(); }
    @Override public void updateLong(int a, long b) throws SQLException { throw unsupported(); }
    @Override public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateNCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void updateNClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateNClob(String a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void updateNClob(String a, NClob b) throws SQLException { throw unsupported(); }
    @Override public void updateNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
    @Override public void updateNClob(int a, Reader b) throws SQLException { throw unsupported(); }
    @Override public void updateNClob(int a, NClob b) throws SQLException { throw unsupported(); }
    @Override public void updateNString(String a, String b) throws SQLException { throw unsupported(); }
    @Override public void updateNString(int a, String b) throws SQLException { throw unsupported(); }
    @Override public void updateNull(String a) throws SQLException { throw unsupported(); }
    @Override public void updateNull(int a) throws SQLException { throw unsupported(); }
    @Override public void updateObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
    @Override public void updateObject(String a, Object b) throws SQLException { throw unsupported(); }
    @Override public void updateObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
    @Override public void updateObject(int a, Object b) throws SQLException { throw unsupported(); }
    @Override public void updateRef(String a, Ref b) throws SQLException { throw unsupported(); }
    @Override public void updateRef(int a, Ref b) throws SQLException { throw unsupported(); }
    @Override public void updateRow() throws SQLException { throw unsupported(); }
    @Override public void updateRowId(String a, RowId b) throws SQLException { throw unsupported(); }
    @Override public void updateRowId(int a, RowId b) throws SQLException { throw unsupported(); }
    @Override public void updateSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
    @Override public void updateSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
    @Override public void updateShort(String a, short b) throws SQLException { throw unsupported(); }
    @Override public void updateShort(int a, short b) throws SQLException { throw unsupported(); }
    @Override public void updateString(String a, String b) throws SQLException { throw unsupported(); }
    @Override public void updateString(int a, String b) throws SQLException { throw unsupported(); }
    @Override public void updateTime(String a, Time b) throws SQLException { throw unsupported(); }
    @Override public void updateTime(int a, Time b) throws SQLException { throw unsupported(); }
    @Override public void updateTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
    @Override public void updateTimestamp(int a, Timestamp b) throws SQLException { throw unsupported(); }
    /**
     * Null cells cannot be detected after getInt or getBoolean, which return 0 and false; test
     * getObject or getString for null instead.
     */
    @Override public boolean wasNull() throws SQLException { throw unsupported(); }
}
