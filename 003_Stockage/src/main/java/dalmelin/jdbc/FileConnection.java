/*
 * executeQuery turns a select into a result set in steps. SQLCommand gives the table and the
 * selected fields, parseWhere turns the where clause into Conditions whose Terms are column
 * indexes or fixed values, and each row from getRows is kept only when matches finds every
 * condition true. Kept rows are then cut down to the selected columns and handed to the subclass's
 * newResultSet. Subclasses supply the table names, columns, rows and result sets, and statements
 * and metadata made here hold this connection. Comparisons go through same, which lets booleans,
 * numbers and texts match loosely.
 */
package dalmelin.jdbc;

import Lib.SQLCommand;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the connections of the project's file drivers. Only reading goes through SQL: "select *"
 * or "select [c1],[c2]" or "select count(*) [as name]" "from [t]", with an optional where clause of
 * conditions joined by "and", each "term = term" or "term <> term" where a term is a column,
 * a quoted text, a number or a ? parameter. Other SQL fails; the tables are written through the
 * file's own library (Jackcess, POI).
 */
public abstract class FileConnection implements Connection {
    /**
     * Alternatives are tried in order: a bracketed column name, a single- or double-quoted text in
     * which a doubled quote stands for one, a lone ? parameter, or any run without whitespace, =,
     * < or >; so [Nom], 'l''été', ?, 42 and -1 are each one term.
     */
    private static final String TERM = "(\\[[^\\]]*\\]|'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|\\?|[^\\s=<>]+)";
    /**
     * \G makes each find start exactly where the previous match ended, so no text between
     * conditions can be skipped; for "a = 1 AND [b] <> ?" the first match takes "a = 1 AND " and
     * the second "[b] <> ?", with groups 1 and 3 the terms and group 2 the operator.
     */
    private static final Pattern CONDITION = Pattern.compile("\\G\\s*" + TERM + "\\s*(=|<>)\\s*" + TERM + "\\s*(?:(?i:and)\\s+|$)");

    /** A column of the row (column >= 0) or a value. */
    private record Term(int column, Object value) {
        /**
         * A column term reads the row at its index; a value term ignores the row and returns its
         * fixed value.
         */
        Object of(Object[] row) {
            return column < 0 ? value : row[column];
        }
    }

    /**
     * equal is true for "=" and false for "<>".
     */
    private record Condition(Term left, boolean equal, Term right) {
    }

    /**
     * The names that FileDatabaseMetaData.getTables filters with its LIKE pattern.
     */
    protected abstract Collection<String> getTableNames() throws IOException;

    /** The columns of a table; an unknown table fails. */
    protected abstract List<String> getColumnNames(String table) throws SQLException, IOException;

    /** The rows of a table, each value at the index of its column in getColumnNames. */
    protected abstract List<Object[]> getRows(String table) throws SQLException, IOException;

    /** The result set of a select, whose rows hold the selected columns from index 1. */
    protected abstract ResultSet newResultSet(FileStatement statement, String table, List<String> columns, List<Object[]> rows) throws SQLException, IOException;

    /**
     * Parameters are consumed in the order the ? marks appear in the where clause, left term
     * before right; an unknown table or column fails with SQLException, and an IOException of the
     * subclass is rethrown as one.
     */
    ResultSet executeQuery(FileStatement statement, String sql, List<Object> params) throws SQLException {
        SQLCommand command = new SQLCommand(sql);
        if (command.typeCommand == null) throw new SQLFeatureNotSupportedException("Only select is supported: " + sql);
        try {
            // Loaded first so that the where clause can resolve column names to indexes before any
            // row is read.
            List<String> names = getColumnNames(command.nomTable);
            // The clause starts after " WHERE ", which is 7 characters, found whatever its case;
            // without that word the condition list is empty and matches keeps every row.
            int where = sql.toUpperCase().indexOf(" WHERE ");
            List<Condition> conditions = where < 0 ? List.of() : parseWhere(sql.substring(where + 7).trim(), names, params.iterator());
            List<Object[]> rows = new ArrayList<>();
            // Filtering sees the whole row, so a condition may test a column that the select does
            // not return.
            for (Object[] row : getRows(command.nomTable)) {
                if (matches(conditions, row)) rows.add(row);
            }
            List<String> fields = command.getListeChamps();
            // The count is taken over the rows left by the where clause and sits at index 1, index
            // 0 staying null; for "count(*) as n" over 3 matching rows the column is labelled n
            // and holds 3, while without an alias the label stays "count(*)".
            if (command.typeCommand == SQLCommand.TypeCommand.Count) {
                // "count(*) as nbEnr" is labelled nbEnr
                return new ListResultSet(statement, List.of(fields.get(0).replaceAll("(?i)^.*\\sas\\s+", "")), List.<Object[]>of(new Object[]{null, rows.size()}));
            }
            // A single field ending in * takes every column in table order; otherwise the listed
            // fields are taken in their order, and each must name a column.
            List<String> columns = fields.size() == 1 && fields.get(0).endsWith("*") ? names : fields;
            List<Object[]> selected = new ArrayList<>();
            for (Object[] row : rows) {
                // One slot more than the columns, leaving index 0 empty; select [Nom],[Ville] on
                // row {1, "Dupont", "Lyon"} of columns Id, Nom, Ville gives {null, "Dupont",
                // "Lyon"}.
                Object[] values = new Object[columns.size() + 1];
                for (int i = 0; i < columns.size(); i++) {
                    values[i + 1] = row[column(names, columns.get(i))];
                }
                selected.add(values);
            }
            return newResultSet(statement, command.nomTable, columns, selected);
        } catch (IOException ex) {
            throw new SQLException(ex.getMessage(), ex);
        }
    }

    /**
     * The first match is always tried, so an empty clause fails too, and the loop stops only once
     * a match reaches the end of the text; a clause a match cannot start at, such as "a > 1" or
     * one ending in "and", throws.
     */
    private static List<Condition> parseWhere(String where, List<String> names, Iterator<Object> params) throws SQLException {
        List<Condition> conditions = new ArrayList<>();
        Matcher matcher = CONDITION.matcher(where);
        while (conditions.isEmpty() || matcher.end() < where.length()) {
            if (!matcher.find()) throw new SQLFeatureNotSupportedException("Unsupported where clause: " + where);
            conditions.add(new Condition(term(matcher.group(1), names, params), matcher.group(2).equals("="), term(matcher.group(3), names, params)));
        }
        return conditions;
    }

    private static Term term(String text, List<String> names, Iterator<Object> params) throws SQLException {
        // text is never empty, since every TERM alternative matches at least one character.
        char first = text.charAt(0);
        // Takes the next parameter, so the nth ? of the clause binds the nth parameter; more ?
        // marks than parameters makes next() fail.
        if (first == '?') return new Term(-1, params.next());
        if (first == '[') return new Term(column(names, text.substring(1, text.length() - 1)), null);
        // Quotes are stripped and only a doubled quote of the same kind is undone: 'O''Neil' gives
        // O'Neil, while "a''b" keeps both single quotes.
        if (first == '\'' || first == '"') return new Term(-1, text.substring(1, text.length() - 1).replace("" + first + first, "" + first));
        // a bare word that names no column is a value (a number, -1 for Access's true ...)
        for (int i = 0; i < names.size(); i++) {
            // A bare word naming a column, whatever its case, becomes that column; the stored text
            // is never read because of() uses the index.
            if (names.get(i).equalsIgnoreCase(text)) return new Term(i, text);
        }
        return new Term(-1, text);
    }

    /** The index of a column, ignoring case; an unknown column fails. */
    private static int column(List<String> names, String name) throws SQLException {
        // The first name equal ignoring case wins, so two names differing only in case resolve to
        // the earlier one.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) return i;
        }
        throw new SQLException("Unknown column " + name);
    }

    /**
     * Conditions are joined by AND: the first one whose comparison disagrees with its operator
     * rejects the row.
     */
    private static boolean matches(List<Condition> conditions, Object[] row) {
        for (Condition condition : conditions) {
            if (same(condition.left.of(row), condition.right.of(row)) != condition.equal) return false;
        }
        return true;
    }

    /** Booleans match numbers (true is any number but 0, as Access's -1), numbers by value, texts ignoring case. */
    private static boolean same(Object a, Object b) {
        // Two nulls are the same and a null never equals a value, so "=" with a non-null value
        // never keeps a null cell while "<>" always does.
        if (a == null || b == null) return a == b;
        // A Boolean on either side turns the comparison into truth values: true matches -1 or "1",
        // false matches 0 or "false".
        if (a instanceof Boolean || b instanceof Boolean) return isTrue(a) == isTrue(b);
        try {
            // Both sides are read as numbers so that Integer 5, Long 5 and the text "5.0" are
            // equal; when either is not a number the texts are compared ignoring case, so "Paris"
            // equals "PARIS".
            return Double.parseDouble(a.toString()) == Double.parseDouble(b.toString());
        } catch (NumberFormatException ex) {
            return a.toString().equalsIgnoreCase(b.toString());
        }
    }

    private static boolean isTrue(Object value) {
        // Only the texts "0" and "false" in any case are false; any other text, such as "-1" or
        // "yes", is true.
        return value instanceof Boolean ? (Boolean) value : !value.toString().matches("0|(?i:false)");
    }

    @Override
    public Statement createStatement() {
        return new FileStatement(this, null);
    }

    /**
     * The result set type and concurrency are ignored here and in the prepareStatement overload
     * below.
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) {
        return new FileStatement(this, null);
    }

    /**
     * The SQL text is handed to the statement when it is prepared; createStatement passes null
     * instead.
     */
    @Override
    public PreparedStatement prepareStatement(String sql) {
        return new FileStatement(this, sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) {
        return new FileStatement(this, sql);
    }

    /**
     * Each call makes a new metadata object over this same connection.
     */
    @Override
    public DatabaseMetaData getMetaData() {
        return new FileDatabaseMetaData(this);
    }

    /** A file has no catalog and no schema. */
    @Override
    public String getCatalog() {
        return null;
    }

    @Override
    public String getSchema() {
        return null;
    }

    /**
     * Returned rather than thrown so that each override reads "throw unsupported()", which
     * compiles even where a value must be returned.
     */
    private static SQLException unsupported() {
        return new SQLFeatureNotSupportedException();
    }

    /**
     * The rest of Connection, from transactions and savepoints to wrapping, fails with
     * SQLFeatureNotSupportedException; only the two setClientInfo methods throw another type.
     */
    @Override public void abort(Executor a) throws SQLException { throw unsupported(); }
    @Override public void clearWarnings() throws SQLException { throw unsupported(); }
    @Override public void commit() throws SQLException { throw unsupported(); }
    @Override public Array createArrayOf(String a, Object[] b) throws SQLException { throw unsupported(); }
    @Override public Blob createBlob() throws SQLException { throw unsupported(); }
    @Override public Clob createClob() throws SQLException { throw unsupported(); }
    @Override public NClob createNClob() throws SQLException { throw unsupported(); }
    @Override public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
    @Override public Statement createStatement(int a, int b, int c) throws SQLException { throw unsupported(); }
    @Override public Struct createStruct(String a, Object[] b) throws SQLException { throw unsupported(); }
    @Override public boolean getAutoCommit() throws SQLException { throw unsupported(); }
    @Override public Properties getClientInfo() throws SQLException { throw unsupported(); }
    @Override public String getClientInfo(String a) throws SQLException { throw unsupported(); }
    @Override public int getHoldability() throws SQLException { throw unsupported(); }
    @Override public int getNetworkTimeout() throws SQLException { throw unsupported(); }
    @Override public int getTransactionIsolation() throws SQLException { throw unsupported(); }
    @Override public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
    @Override public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
    @Override public boolean isClosed() throws SQLException { throw unsupported(); }
    @Override public boolean isReadOnly() throws SQLException { throw unsupported(); }
    @Override public boolean isValid(int a) throws SQLException { throw unsupported(); }
    @Override public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
    @Override public String nativeSQL(String a) throws SQLException { throw unsupported(); }
    @Override public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { throw unsupported(); }
    @Override public CallableStatement prepareCall(String a, int b, int c) throws SQLException { throw unsupported(); }
    @Override public CallableStatement prepareCall(String a) throws SQLException { throw unsupported(); }
    @Override public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { throw unsupported(); }
    @Override public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { throw unsupported(); }
    @Override public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { throw unsupported(); }
    @Override public PreparedStatement prepareStatement(String a, int b) throws SQLException { throw unsupported(); }
    @Override public void releaseSavepoint(Savepoint a) throws SQLException { throw unsupported(); }
    @Override public void rollback() throws SQLException { throw unsupported(); }
    @Override public void rollback(Savepoint a) throws SQLException { throw unsupported(); }
    @Override public void setAutoCommit(boolean a) throws SQLException { throw unsupported(); }
    @Override public void setCatalog(String a) throws SQLException { throw unsupported(); }
    /**
     * setClientInfo may only throw SQLClientInfoException, which SQLFeatureNotSupportedException
     * is not, so these two throw it directly.
     */
    @Override public void setClientInfo(String a, String b) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    @Override public void setClientInfo(Properties a) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    @Override public void setHoldability(int a) throws SQLException { throw unsupported(); }
    @Override public void setNetworkTimeout(Executor a, int b) throws SQLException { throw unsupported(); }
    @Override public void setReadOnly(boolean a) throws SQLException { throw unsupported(); }
    @Override public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
    @Override public Savepoint setSavepoint(String a) throws SQLException { throw unsupported(); }
    @Override public void setSchema(String a) throws SQLException { throw unsupported(); }
    @Override public void setTransactionIsolation(int a) throws SQLException { throw unsupported(); }
    @Override public void setTypeMap(Map<String, Class<?>> a) throws SQLException { throw unsupported(); }
    /**
     * unwrap and isWrapperFor fail as well, so a caller holding only a Connection cannot reach the
     * subclass through them.
     */
    @Override public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
}
