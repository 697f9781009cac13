/*
 * Presents the rows of a SQL query as a navigable data source: a constructor runs the query
 * through the SGBD connection, and readStructure turns the result's metadata into the Datas column
 * model. When the modified flag is set, buildQuery appends a LIMIT offset,pageSize clause, and
 * moveForward and moveBackward re-run the query through setAutoCommit whenever the cursor leaves
 * the loaded page. Filter and sort are stored in the condition and sql fields and take effect at
 * the next re-run. Reads and moves try to reconnect and replay the navigation after a lost
 * connection, while inserts, updates and deletes go straight to the SGBD.
 */
package Datas;

import syslog.LoggerAppli;

import Stockage.SGBD;
import Stockage.SGBD.TypeSGBD;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SortOrder;

// <editor-fold defaultstate="collapsed" desc="Présentation">
/**
 * <p>Description: Classe permettant de charger tout ou partie des données d'une table d'une BDD.
 * On peut ainsi gérer le tri, le filtre, la suppression et l'ajout de données.</p>
 */
// </editor-fold>
public class DatasTableSGBD extends DataSource {
    // <editor-fold defaultstate="collapsed" desc="Propriétées">

    public ResultSet resultSet;
    /**
     * Statement owning resultSet; replaced on each re-run and set to null by close.
     */
    Statement statement;
    /**
     * Base query without the filter condition or LIMIT; buildQuery adds those each time it runs.
     */
    String sql;
    /**
     * Condition pour filtrer les enregistrements de la table.
     */
    String condition;
    SGBD sgbd;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructeurs, init">
    public DatasTableSGBD(SGBD sgbd, String sql, boolean readOnly) throws SQLException {
        // Paging follows the connection's keep-open setting by default.
        this(sgbd, sql, readOnly, true);
    }

    public DatasTableSGBD(SGBD sgbd, String sql, boolean readOnly, boolean useGrouped) throws SQLException {
        this.sgbd = sgbd;

        if (useGrouped) {
            // The modified flag, which makes buildQuery add LIMIT paging, takes the connection's
            // keep-open setting; otherwise it keeps its inherited value.
            modified = this.sgbd.getKeepOpen();
        }

        this.statement = this.sgbd.createStatement();
        this.sql = sql;

        // buildQuery adds the filter and the page limit, then convertBrackets adapts the [name]
        // quoting to the database.
        this.resultSet = statement.executeQuery(this.sgbd.convertBrackets(buildQuery(this.sql, true)));

        // The column model comes from the result metadata, named after the table extracted from
        // the SQL; columns are writable unless readOnly.
        setDatas(this.sgbd.readStructure(
                resultSet,
                this.sgbd.extractTableName(this.sql),
                !readOnly));
    }

    public DatasTableSGBD(Datas data, SGBD sgbd) throws SQLException {
        this.sgbd = sgbd;
        statement = this.sgbd.createStatement();
        this.modified = this.sgbd.getKeepOpen();
        // The select also fetches the parent columns linked from data, joined by buildSelectSql.
        this.sql = buildSelectSql(data);
        this.resultSet = statement.executeQuery(this.sgbd.convertBrackets(buildQuery(this.sql, true)));

        Datas structure = this.sgbd.readStructure(this.resultSet, data.getNom(), false);
        // The structure read from the database takes over the primary key and labels of the
        // declared model.
        structure.copyKeysAndLabels(data);
        setDatas(structure);
        setDatasClass(data.getClass());
    }

    public DatasTableSGBD(Datas data, SGBD sgbd, String condition) throws SQLException {
        this(data, sgbd, condition, null);
    }

    /**
     * @param sort ajoute un ORDER BY
     */
    public DatasTableSGBD(Datas data, SGBD sgbd, String condition, String sort) throws SQLException {
        this.sgbd = sgbd;

        statement = this.sgbd.createStatement();

        sql = buildSelectSql(data);
        // Here the condition is written into sql itself, unlike filter, which keeps it in the
        // condition field for buildQuery to merge.
        if (Tools.StringUtil.isNotEmpty(condition)) {
            sql += " where " + condition;
        }
        if (Tools.StringUtil.isNotEmpty(sort)) {
            sql += " order by " + sort;
        }

        this.resultSet = statement.executeQuery(this.sgbd.convertBrackets(buildQuery(this.sql, true)));

        Datas structure = this.sgbd.readStructure(this.resultSet, data.getNom(), false);
        structure.copyKeysAndLabels(data);
        setDatas(structure);
        setDatasClass(data.getClass());
    }

    public DatasTableSGBD(String tableName, SGBD sgbd) throws SQLException {
        this.sgbd = sgbd;

        statement = this.sgbd.createStatement();

        sql = String.format("select * from [%s]", tableName);

        // where 0=1 returns no rows, so only the column metadata is fetched; sql keeps no such
        // clause, so later re-runs select every row.
        this.resultSet = statement.executeQuery(this.sgbd.convertBrackets(sql + " where 0=1"));

        setDatas(this.sgbd.readStructure(resultSet, tableName, false));
        setDatasClass(Datas.class);
    }

    /**
     * Re-runs the query rather than toggling any commit mode: it closes the previous result and
     * statement, opens a fresh statement and executes sql with the current filter and page. With
     * toBegin the cursor goes back before the first row and to page offset 0; otherwise the
     * current offset is kept, which is how the next or previous page gets loaded. Returns false
     * when even the reconnect attempt fails.
     */
    @Override
    public boolean setAutoCommit(boolean toBegin) {
        boolean isOk = false;

        try {
            // On SQL Server the result is closed without first asking isClosed.
            if (resultSet != null && (sgbd.type == TypeSGBD.SQLServer || !resultSet.isClosed())) {
                if (statement != null) {
                    resultSet.close();
                    statement.close();
                    statement = sgbd.createStatement();
                } else {
                    statement = sgbd.createStatement();
                }
            }

            if (statement != null) {
                // A statement whose connection was closed is recreated before use.
                if (statement.getConnection().isClosed()) {
                    statement = sgbd.createStatement();
                }
            }
            if (toBegin) {
                position = -1;
                offset = 0;
            }
            // Reached after close(), when no statement is open; the catch below then tries to
            // reconnect.
            if (statement == null) {
                throw new SQLException("Refresh table demandé mais table fermé");
            }

            resultSet = statement.executeQuery(sgbd.convertBrackets(buildQuery(sql, true)));

            isOk = true;
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
            try {
                // One retry when the SGBD reports a reconnect or the statement's connection is
                // closed; a second failure is logged together with the first and false is
                // returned.
                if (sgbd.reconnectIfLost() || (statement != null && statement.getConnection().isClosed())) {
                    statement = sgbd.createStatement();
                    resultSet = statement.executeQuery(sgbd.convertBrackets(buildQuery(sql, true)));
                    LoggerAppli.log("refresh sur exception" + sgbd.convertBrackets(buildQuery(sql, true)));
                    isOk = true;
                } else {
                    LoggerAppli.log(ex);
                }
            } catch (SQLException ex2) {
                LoggerAppli.log(ex);
                LoggerAppli.log(ex2);
            }
        }

        return (isOk);
    }
// </editor-fold>

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setSqlFormat(String format, Object... args) {
        setSql(String.format(format, args));
    }

    // <editor-fold defaultstate="collapsed" desc="fermeture de la table">
    public void close() {
        try {
            if (resultSet != null && (sgbd.type == TypeSGBD.SQLServer || !resultSet.isClosed())) {
                Statement s = resultSet.getStatement();
                resultSet.close();
                if (s != null) {
                    s.close();
                }
            }
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        statement = null;
        resultSet = null;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="override fonctions de navigation ds les données">
    @Override
    public int getRowCount() {
        // Counts the bare sql, without the filter condition or page limit; getTotalCount below
        // counts with the filter. Errors give 0.
        int nbRows = 0;

        try {
            nbRows = sgbd.countQueryRows(sql);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }

        return nbRows;
    }

    @Override
    public int getTotalCount() {
        int nb = 0;
        try {
            // With the filter condition but without LIMIT, so it counts every matching row rather
            // than one page.
            nb = sgbd.countQueryRows(buildQuery(sql, false));
        } catch (SQLException ex) {
            Logger.getLogger(DatasTableSGBD.class.getName()).log(Level.SEVERE, null, ex);
        }
        return nb;

    }

    /**
     * position is the absolute row index, with -1 meaning before the first row, and offset is the
     * absolute index of the loaded page's first row. With paging on, going past offset+pageSize
     * reloads the page starting at the new position: pageSize 50, offset 0, position 49, then
     * moveForward(1) gives position 50, offset 50, a re-run with LIMIT 50,50 and its first row
     * read. Running off the end rewinds to before the first row and returns false.
     */
    @Override
    public boolean moveForward(int nbRecord) {
        boolean hasNext = false;
        if (nbRecord > 0) {
            try {
                if (position == -1) {
                    // From before the first row, the absolute position starts just before the
                    // page, so a move of 1 lands on offset.
                    position = offset - 1;
                }
                position += nbRecord;
                if (modified && position >= offset + pageSize) {

                    offset = position;
                    setAutoCommit(false);
                    hasNext = resultSet.next();
                    if (!hasNext) {
                        resultSet.beforeFirst();
                        position = -1;
                    }
                } else {
                    // next() pour un seul enregistrement, relative() au-delà
                    hasNext = (nbRecord == 1 ? resultSet.next() : resultSet.relative(nbRecord));
                    if (!hasNext) {
                        resultSet.beforeFirst();
                        position = -1;
                    }
                }
            } catch (SQLException ex) {
                LoggerAppli.log(ex);

                // After a lost connection the query is re-run from the start and walked forward
                // again: with position -1 and offset 0, moving next+1 rows gives position next,
                // the intended row.
                if (sgbd.reconnectIfLost()) {
                    int next = position;
                    if (setAutoCommit(true)) {
                        hasNext = moveForward(next + 1);
                    }
                }
            }
        } else {
            // Non-positive counts are only logged, and false is returned.
            LoggerAppli.log("next(int nbRecord) if (nbRecord > 0) !");
        }
        return hasNext;
    }

    @Override
    public boolean moveBackward(int nbRecord) {
        boolean hasPrevious = false;
        try {
            if (position == -1) {
                next2();
            }
            // Nothing moves and false is returned when nbRecord is not positive or would go before
            // absolute row 0.
            if (nbRecord > 0 && position >= nbRecord) {
                position -= nbRecord;
                // Going below the loaded page reloads the page that ends at the new position and
                // moves to its last row: pageSize 50, offset 100, position 100, then
                // moveBackward(1) gives position 99, offset 50, LIMIT 50,50 and last() on absolute
                // row 99.
                if (modified && position < offset) {

                    offset = position - pageSize + 1;
                    // Near the start the page is clamped to 0 and the cursor is walked forward
                    // from the beginning to position, as in the reconnect path of moveForward.
                    if (offset < 0) {
                        offset = 0;
                        int next = position;
                        setAutoCommit(true);
                        hasPrevious = moveForward(next + 1);
                    } else {
                        setAutoCommit(false);
                        hasPrevious = resultSet.last();
                    }
                    if (!hasPrevious) {
                        resultSet.beforeFirst();
                        position = -1;
                    }
                } else {
                    hasPrevious = resultSet.relative(-nbRecord);
                    if (!hasPrevious) {
                        resultSet.beforeFirst();
                        position = -1;
                    }
                }
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }

        return (hasPrevious);
    }

    @Override
    public Object getValue(int column) throws SQLException {
        Object value;

        if (position == -1) {
            // Before the first row the value is null rather than an error.
            value = null;
        } else {
            try {
                // JDBC columns are 1-based, so column 0 maps to the first column.
                value = resultSet.getObject(column + 1);
            } catch (SQLException ex) {
                // On a lost connection the query is re-run and the cursor walked back to the same
                // row before reading again; otherwise, or if that replay fails, the original
                // exception is rethrown.
                if (sgbd.reconnectIfLost() || statement.getConnection().isClosed()) {
                    // le refresh revient au tout début, il faut rénavigateur AUTANT que l'on faisait.
                    int next = position;
                    if (setAutoCommit(true)) {
                        if (moveForward(next + 1)) {
                            return resultSet.getObject(column + 1);
                        }
                        LoggerAppli.log("getCurrentData, next error");
                    } else {
                        LoggerAppli.log("getCurrentData, refresh error");
                    }
                }
                LoggerAppli.log(ex);
                throw ex;
            }
        }
        return value;
    }

    @Override
    public Object getValueByName(String columnName) throws SQLException {
        Object value;
        if (position != -1) {
            try {
                value = resultSet.getObject(columnName);
            } catch (SQLException ex) {
                // Same recovery as getValue, but reading by column label.
                if (sgbd.reconnectIfLost() || statement.getConnection().isClosed()) {
                    // le refresh revient au tout début, il faut rénavigateur AUTANT que l'on faisait.
                    int next = position;
                    if (setAutoCommit(true)) {
                        if (moveForward(next + 1)) {
                            return resultSet.getObject(columnName);
                        }
                        LoggerAppli.log("getCurrentData, next error");

                    } else {
                        LoggerAppli.log("getCurrentData, refresh error");
                    }
                }
                throw ex;
            }
        } else {
            value = null;
        }

        return value;
    }

    @Override
    public void insert(Datas data) throws SQLException {
        // Writes go directly to the database and do not reload resultSet; a later setAutoCommit
        // picks them up.
        sgbd.insertRow(data);
    }

    @Override
    public void delete(Datas data) throws SQLException {
        sgbd.deleteRow(data);
    }

    @Override
    public void update(Datas data) throws SQLException {
        sgbd.updateRow(data);
    }

    private String buildSelectSql(Datas datas) {
        // For each column with a parent link, adds the parent column to the select list and a left
        // join on the parent table. A column Pays of table Orders linked to parent column
        // Country.Nom with child column Code gives select [Orders].*,[Country].[Nom] from [Orders]
        // left join [Country] on [Orders].[Pays]=[Country].[Code].
        String uniqueSelection = "", joinsClause = "";
        {
            //Gestion du uniqueSelection
            for (Data donnee : (Iterable<Data>) datas) {
                if (donnee.parentData != null) {
                    // childData must be set whenever parentData is, since its column name is used
                    // in the join.
                    String parentTable = donnee.parentData.owner.getNom();

                    uniqueSelection += String.format(",[%s].[%s]", parentTable, donnee.parentData.getColumnName());
                    joinsClause += String.format(" left join [%s] on [%s].[%s]=[%s].[%s]",
                            parentTable,
                            datas.getNom(), donnee.getColumnName(),
                            parentTable, donnee.childData.getColumnName());
                }
            }
        }

        return String.format("select [%s].*%s from [%s] %s",
                datas.getNom(), uniqueSelection, datas.getNom(), joinsClause);
    }

    public void deleteAll() {
        deleteWhere((String) null);
    }

    public void deleteWhere(String where) {
        // Uses the table name of the datas structure; without a where clause every row is deleted.
        String sql = "delete From [" + datas.getNom() + "]";
        if (Tools.StringUtil.isNotEmpty(where)) {
            sql += " where " + where;
        }
        try {
            sgbd.runUpdate(sql);
            if (sgbd.type == TypeSGBD.Access) {
                // On Access the thread pauses 800 ms after the delete; an interrupt is logged and
                // the thread's interrupt flag is restored.
                Thread.sleep(800);
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        } catch (InterruptedException ex) {
            LoggerAppli.log(ex);
            Thread.currentThread().interrupt();
        }
    }
    // </editor-fold>

    @Override
    void sort(String sortField, SortOrder order) {
        // Rewrites sql in place: drops any existing order by, then appends one on sortField,
        // prefixed with the table name when the query mentions the field as [table].[field]. A
        // query selecting [P].[Nom] sorted on Nom descending ends with order by [P].[Nom] desc;
        // the new order applies at the next re-run.
        String tablePrefix = "";

        // Case-insensitive search for the old clause; everything from it onward is cut.
        int end = sql.toLowerCase().indexOf(" order by ");
        if (end != -1) {
            sql = sql.substring(0, end);
        }

        //si le champ est qualifié dans la requête ([table].[champ]),
        //on reprend le nom de table entre crochets qui le précède
        end = sql.indexOf("].[" + sortField + "]");
        if (end != -1) {
            // Walks back from the ']' before '.[' to the nearest '[', so tablePrefix becomes e.g.
            // [P]. with its trailing dot; the loop stops before index 0.
            int start = end - 1;
            findCrochner:
            {
                while (start > 0) {
                    if (sql.charAt(start) == '[') {
                        tablePrefix = sql.substring(start, end + 2);
                        break findCrochner;
                    }
                    start--;
                }
            }
        }
        this.sql += " order by " + tablePrefix + "[" + sortField + "]";
        // Any other order, such as SortOrder.UNSORTED, adds no direction, leaving the database's
        // default.
        if (order.equals(SortOrder.ASCENDING)) {
            this.sql += " asc";
        } else if (order.equals(SortOrder.DESCENDING)) {
            this.sql += " desc";
        }
    }

    public String getFormattedValue(String columnName) throws SQLException {
        return Tools.StringUtil.toStringOrEmpty(getValueByName(columnName));
    }

    public SGBD getSgbd() {
        return sgbd;
    }

    private String buildQuery(String sql, boolean conditionnelLimit) {
        // Merges condition into sql: an existing where clause becomes where (condition) and (old
        // clause) with any order by kept after it; otherwise where condition goes before order by
        // or at the end. For select * from T where a=1 order by b with condition c=2 the result is
        // select * from T where (c=2) and (a=1) order by b. With conditionnelLimit and modified,
        // LIMIT offset,pageSize follows, e.g. LIMIT 50,50 for the second page of 50.
        if (!Tools.StringUtil.isEmptyOrNull(condition)) {
            int pos = Tools.StringUtil.indexOfIgnoreCase(sql, " where ");
            if (pos > 0) {
                int posEnd = Tools.StringUtil.indexOfIgnoreCase(sql, " order by ");
                // An order by placed before the where, or none at all (-1), means the where clause
                // runs to the end of the string.
                if (posEnd < pos) {
                    posEnd = sql.length();
                }
                // pos + 7 skips the seven characters of " where ".
                sql = sql.substring(0, pos + 7) + "(" + condition + ") and (" + sql.substring(pos + 7, posEnd) + ")" + sql.substring(posEnd);
            } else {
                pos = Tools.StringUtil.indexOfIgnoreCase(sql, " order by ");
                if (pos > 0) {
                    sql = sql.substring(0, pos) + " where " + condition + sql.substring(pos);
                } else {
                    sql += " where " + condition;
                }
            }
        }
        if (conditionnelLimit) {
            if (modified) {
                return String.format("%s LIMIT %d,%d", sql, offset, pageSize);
            } else {
                return (sql);
            }
        } else {
            return (sql);
        }
    }

    @Override
    void filter(String condition) {
        // Only stored; it applies to the next query built, for example by setAutoCommit.
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }
}
