/*
 * Answers the metadata a caller needs to list tables and look at their structure, drawing on the
 * FileConnection it was made from. Results are ListResultSets with no statement, whose row arrays
 * leave index 0 empty so that each value sits at its 1-based column number. getTables filters the
 * connection's table names by a LIKE pattern turned into a regular expression, getIndexInfo and
 * getPrimaryKeys return empty results, and every other method throws.
 */
package dalmelin.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Metadata of the file drivers: the table list; a file has no index and no primary key.
 */
public class FileDatabaseMetaData implements DatabaseMetaData {
    /**
     * Read through getTableNames on each getTables call; nothing is cached here.
     */
    private final FileConnection connection;

    /**
     * Made by FileConnection.getMetaData.
     */
    FileDatabaseMetaData(FileConnection connection) {
        this.connection = connection;
    }

    /** The tables whose names match the LIKE pattern (all for null), as TABLE_NAME, column 3. */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // The whole pattern is quoted with \Q..\E and the quote is closed and reopened around each
        // wildcard, % becoming .* and _ any one character: "Cli%" gives \QCli\E.*\Q\E, which
        // matches Clients, and "T_1" gives \QT\E.\Q1\E, which matches T21 but not T221; the whole
        // name must match and case counts, so "cli%" misses Clients, and the catalog, schema and
        // types arguments are ignored.
        String regex = tableNamePattern == null ? ".*" : ("\\Q" + tableNamePattern + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        List<Object[]> rows = new ArrayList<>();
        try {
            for (String name : connection.getTableNames()) {
                // Index 0 stays null so that TABLE_CAT, TABLE_SCHEM, TABLE_NAME and TABLE_TYPE sit
                // at 1 to 4; catalog and schema are null, every entry is reported as TABLE, and
                // names keep the order getTableNames gives.
                if (name.matches(regex)) rows.add(new Object[]{null, null, null, name, "TABLE"});
            }
        } catch (IOException ex) {
            // The IOException keeps its message and becomes the cause.
            throw new SQLException(ex.getMessage(), ex);
        }
        // No statement owns this result set.
        return new ListResultSet(null, List.of("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"), rows);
    }

    /** No row, with the columns that SGBD.getStructureTable reads. */
    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) {
        // The arguments are ignored, so every table, whatever unique asks, reports no index and a
        // loop over the result ends at once.
        return new ListResultSet(null, List.of("NON_UNIQUE", "INDEX_NAME", "COLUMN_NAME"), List.of());
    }

    /** No row, with the column that SGBD.getStructureTable reads. */
    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) {
        // The arguments are ignored, so every table reports no primary key.
        return new ListResultSet(null, List.of("PK_NAME"), List.of());
    }

    /**
     * Returned rather than thrown so that each override below reads "throw unsupported()" and
     * compiles without a return value.
     */
    private static SQLException unsupported() {
        return new SQLFeatureNotSupportedException();
    }

    /**
     * From here on every query throws SQLFeatureNotSupportedException, apart from the two
     * driver-version methods; capability questions such as supportsTransactions get the exception,
     * not a false answer.
     */
    @Override public boolean allProceduresAreCallable() throws SQLException { throw unsupported(); }
    @Override public boolean allTablesAreSelectable() throws SQLException { throw unsupported(); }
    @Override public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw unsupported(); }
    @Override public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw unsupported(); }
    @Override public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw unsupported(); }
    @Override public boolean deletesAreDetected(int a) throws SQLException { throw unsupported(); }
    @Override public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw unsupported(); }
    @Override public boolean generatedKeyAlwaysReturned() throws SQLException { throw unsupported(); }
    @Override public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    @Override public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { throw unsupported(); }
    @Override public String getCatalogSeparator() throws SQLException { throw unsupported(); }
    @Override public String getCatalogTerm() throws SQLException { throw unsupported(); }
    /**
     * getTables reports catalog and schema as null, but listing catalogs or schemas themselves
     * fails with the exception.
     */
    @Override public ResultSet getCatalogs() throws SQLException { throw unsupported(); }
    @Override public ResultSet getClientInfoProperties() throws SQLException { throw unsupported(); }
    @Override public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    @Override public ResultSet getColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    @Override public Connection getConnection() throws SQLException { throw unsupported(); }
    @Override public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { throw unsupported(); }
    @Override public int getDatabaseMajorVersion() throws SQLException { throw unsupported(); }
    @Override public int getDatabaseMinorVersion() throws SQLException { throw unsupported(); }
    @Override public String getDatabaseProductName() throws SQLException { throw unsupported(); }
    @Override public String getDatabaseProductVersion() throws SQLException { throw unsupported(); }
    @Override public int getDefaultTransactionIsolation() throws SQLException { throw unsupported(); }
    /**
     * These two are declared without SQLException, so the unchecked UnsupportedOperationException
     * takes the exception's place.
     */
    @Override public int getDriverMajorVersion() { throw new UnsupportedOperationException(); }
    @Override public int getDriverMinorVersion() { throw new UnsupportedOperationException(); }
    @Override public String getDriverName() throws SQLException { throw unsupported(); }
    @Override public String getDriverVersion() throws SQLException { throw unsupported(); }
    @Override public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
    @Override public String getExtraNameCharacters() throws SQLException { throw unsupported(); }
    @Override public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    @Override public ResultSet getFunctions(String a, String b, String c) throws SQLException { throw unsupported(); }
    @Override public String getIdentifierQuoteString() throws SQLException { throw unsupported(); }
    @Override public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
    /**
     * The JDBC version queries fail too, so the level a caller may rely on cannot be read here.
     */
    @Override public int getJDBCMajorVersion() throws SQLException { throw unsupported(); }
    @Override public int getJDBCMinorVersion() throws SQLException { throw unsupported(); }
    @Override public int getMaxBinaryLiteralLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxCatalogNameLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxCharLiteralLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxColumnNameLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxColumnsInGroupBy() throws SQLException { throw unsupported(); }
    @Override public int getMaxColumnsInIndex() throws SQLException { throw unsupported(); }
    @Override public int getMaxColumnsInOrderBy() throws SQLException { throw unsupported(); }
    @Override public int getMaxColumnsInSelect() throws SQLException { throw unsupported(); }
    @Override public int getMaxColumnsInTable() throws SQLException { throw unsupported(); }
    @Override public int getMaxConnections() throws SQLException { throw unsupported(); }
    @Override public int getMaxCursorNameLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxIndexLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxProcedureNameLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxRowSize() throws SQLException { throw unsupported(); }
    @Override public int getMaxSchemaNameLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxStatementLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxStatements() throws SQLException { throw unsupported(); }
    @Override public int getMaxTableNameLength() throws SQLException { throw unsupported(); }
    @Override public int getMaxTablesInSelect() throws SQLException { throw unsupported(); }
    @Override public int getMaxUserNameLength() throws SQLException { throw unsupported(); }
    @Override public String getNumericFunctions() throws SQLException { throw unsupported(); }
    @Override public ResultSet getProcedureColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    @Override public String getProcedureTerm() throws SQLException { throw unsupported(); }
    @Override public ResultSet getProcedures(String a, String b, String c) throws SQLException { throw unsupported(); }
    @Override public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    @Override public int getResultSetHoldability() throws SQLException { throw unsupported(); }
    @Override public RowIdLifetime getRowIdLifetime() throws SQLException { throw unsupported(); }
    @Override public String getSQLKeywords() throws SQLException { throw unsupported(); }
    @Override public int getSQLStateType() throws SQLException { throw unsupported(); }
    @Override public String getSchemaTerm() throws SQLException { throw unsupported(); }
    @Override public ResultSet getSchemas() throws SQLException { throw unsupported(); }
    @Override public ResultSet getSchemas(String a, String b) throws SQLException { throw unsupported(); }
    @Override public String getSearchStringEscape() throws SQLException { throw unsupported(); }
    @Override public String getStringFunctions() throws SQLException { throw unsupported(); }
    @Override public ResultSet getSuperTables(String a, String b, String c) throws SQLException { throw unsupported(); }
    @Override public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { throw unsupported(); }
    @Override public String getSystemFunctions() throws SQLException { throw unsupported(); }
    @Override public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { throw unsupported(); }
    @Override public ResultSet getTableTypes() throws SQLException { throw unsupported(); }
    @Override public String getTimeDateFunctions() throws SQLException { throw unsupported(); }
    @Override public ResultSet getTypeInfo() throws SQLException { throw unsupported(); }
    @Override public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { throw unsupported(); }
    @Override public String getURL() throws SQLException { throw unsupported(); }
    @Override public String getUserName() throws SQLException { throw unsupported(); }
    @Override public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { throw unsupported(); }
    @Override public boolean insertsAreDetected(int a) throws SQLException { throw unsupported(); }
    @Override public boolean isCatalogAtStart() throws SQLException { throw unsupported(); }
    @Override public boolean isReadOnly() throws SQLException { throw unsupported(); }
    /**
     * isWrapperFor and unwrap fail, so this object cannot be unwrapped to its own class through
     * them.
     */
    @Override public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
    @Override public boolean locatorsUpdateCopy() throws SQLException { throw unsupported(); }
    @Override public boolean nullPlusNonNullIsNull() throws SQLException { throw unsupported(); }
    @Override public boolean nullsAreSortedAtEnd() throws SQLException { throw unsupported(); }
    @Override public boolean nullsAreSortedAtStart() throws SQLException { throw unsupported(); }
    @Override public boolean nullsAreSortedHigh() throws SQLException { throw unsupported(); }
    @Override public boolean nullsAreSortedLow() throws SQLException { throw unsupported(); }
    @Override public boolean othersDeletesAreVisible(int a) throws SQLException { throw unsupported(); }
    @Override public boolean othersInsertsAreVisible(int a) throws SQLException { throw unsupported(); }
    @Override public boolean othersUpdatesAreVisible(int a) throws SQLException { throw unsupported(); }
    @Override public boolean ownDeletesAreVisible(int a) throws SQLException { throw unsupported(); }
    @Override public boolean ownInsertsAreVisible(int a) throws SQLException { throw unsupported(); }
    @Override public boolean ownUpdatesAreVisible(int a) throws SQLException { throw unsupported(); }
    @Override public boolean storesLowerCaseIdentifiers() throws SQLException { throw unsupported(); }
    @Override public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
    @Override public boolean storesMixedCaseIdentifiers() throws SQLException { throw unsupported(); }
    @Override public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
    @Override public boolean storesUpperCaseIdentifiers() throws SQLException { throw unsupported(); }
    @Override public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
    @Override public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw unsupported(); }
    @Override public boolean supportsANSI92FullSQL() throws SQLException { throw unsupported(); }
    @Override public boolean supportsANSI92IntermediateSQL() throws SQLException { throw unsupported(); }
    @Override public boolean supportsAlterTableWithAddColumn() throws SQLException { throw unsupported(); }
    @Override public boolean supportsAlterTableWithDropColumn() throws SQLException { throw unsupported(); }
    @Override public boolean supportsBatchUpdates() throws SQLException { throw unsupported(); }
    @Override public boolean supportsCatalogsInDataManipulation() throws SQLException { throw unsupported(); }
    @Override public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw unsupported(); }
    @Override public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw unsupported(); }
    @Override public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw unsupported(); }
    @Override public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw unsupported(); }
    @Override public boolean supportsColumnAliasing() throws SQLException { throw unsupported(); }
    @Override public boolean supportsConvert() throws SQLException { throw unsupported(); }
    @Override public boolean supportsConvert(int a, int b) throws SQLException { throw unsupported(); }
    @Override public boolean supportsCoreSQLGrammar() throws SQLException { throw unsupported(); }
    @Override public boolean supportsCorrelatedSubqueries() throws SQLException { throw unsupported(); }
    @Override public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw unsupported(); }
    @Override public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw unsupported(); }
    @Override public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw unsupported(); }
    @Override public boolean supportsExpressionsInOrderBy() throws SQLException { throw unsupported(); }
    @Override public boolean supportsExtendedSQLGrammar() throws SQLException { throw unsupported(); }
    @Override public boolean supportsFullOuterJoins() throws SQLException { throw unsupported(); }
    @Override public boolean supportsGetGeneratedKeys() throws SQLException { throw unsupported(); }
    @Override public boolean supportsGroupBy() throws SQLException { throw unsupported(); }
    @Override public boolean supportsGroupByBeyondSelect() throws SQLException { throw unsupported(); }
    @Override public boolean supportsGroupByUnrelated() throws SQLException { throw unsupported(); }
    @Override public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw unsupported(); }
    @Override public boolean supportsLikeEscapeClause() throws SQLException { throw unsupported(); }
    @Override public boolean supportsLimitedOuterJoins() throws SQLException { throw unsupported(); }
    @Override public boolean supportsMinimumSQLGrammar() throws SQLException { throw unsupported(); }
    @Override public boolean supportsMixedCaseIdentifiers() throws SQLException { throw unsupported(); }
    @Override public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
    @Override public boolean supportsMultipleOpenResults() throws SQLException { throw unsupported(); }
    @Override public boolean supportsMultipleResultSets() throws SQLException { throw unsupported(); }
    @Override public boolean supportsMultipleTransactions() throws SQLException { throw unsupported(); }
    @Override public boolean supportsNamedParameters() throws SQLException { throw unsupported(); }
    @Override public boolean supportsNonNullableColumns() throws SQLException { throw unsupported(); }
    @Override public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw unsupported(); }
    @Override public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw unsupported(); }
    @Override public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw unsupported(); }
    @Override public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw unsupported(); }
    @Override public boolean supportsOrderByUnrelated() throws SQLException { throw unsupported(); }
    @Override public boolean supportsOuterJoins() throws SQLException { throw unsupported(); }
    @Override public boolean supportsPositionedDelete() throws SQLException { throw unsupported(); }
    @Override public boolean supportsPositionedUpdate() throws SQLException { throw unsupported(); }
    @Override public boolean supportsResultSetConcurrency(int a, int b) throws SQLException { throw unsupported(); }
    @Override public boolean supportsResultSetHoldability(int a) throws SQLException { throw unsupported(); }
    @Override public boolean supportsResultSetType(int a) throws SQLException { throw unsupported(); }
    @Override public boolean supportsSavepoints() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSchemasInDataManipulation() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSchemasInProcedureCalls() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSchemasInTableDefinitions() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSelectForUpdate() throws SQLException { throw unsupported(); }
    @Override public boolean supportsStatementPooling() throws SQLException { throw unsupported(); }
    @Override public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw unsupported(); }
    @Override public boolean supportsStoredProcedures() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSubqueriesInComparisons() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSubqueriesInExists() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSubqueriesInIns() throws SQLException { throw unsupported(); }
    @Override public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw unsupported(); }
    @Override public boolean supportsTableCorrelationNames() throws SQLException { throw unsupported(); }
    @Override public boolean supportsTransactionIsolationLevel(int a) throws SQLException { throw unsupported(); }
    @Override public boolean supportsTransactions() throws SQLException { throw unsupported(); }
    @Override public boolean supportsUnion() throws SQLException { throw unsupported(); }
    @Override public boolean supportsUnionAll() throws SQLException { throw unsupported(); }
    @Override public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
    @Override public boolean updatesAreDetected(int a) throws SQLException { throw unsupported(); }
    /**
     * Whether the driver keeps a file per table or uses local files cannot be asked either; these
     * last methods fail like the rest.
     */
    @Override public boolean usesLocalFilePerTable() throws SQLException { throw unsupported(); }
    @Override public boolean usesLocalFiles() throws SQLException { throw unsupported(); }
}
