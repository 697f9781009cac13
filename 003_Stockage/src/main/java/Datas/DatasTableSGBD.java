/*
 * Wraps a SQL query run through an SGBD object as a table that can be walked row by row. Each
 * constructor builds a select text, runs it on a statement, and reads the column structure from
 * the result set. Navigation keeps a row index, noRowEnCours, in step with the JDBC cursor. When
 * LIMIT paging is on, moving past the loaded window shifts posOffsetLimitSQL and calls refresh to
 * fetch the new window. Every execution goes through getRequeteWithLimitEtFiltreTmp, which adds
 * the temporary filter and the LIMIT clause, while inserts, updates and deletes go straight to the
 * SGBD.
 */
package Datas;

import Lib.StringFct;

import Stockage.SGBD;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SortOrder;

import syslog.LoggerAppli;

public class DatasTableSGBD extends DatasTable {

    /**
     * Current cursor, replaced by every refresh and set to null by close; it is public, so callers
     * may read it directly.
     */
    public ResultSet rs;
    /**
     * Statement that produced rs; it is null after close, and refresh then treats the table as
     * closed.
     */
    Statement statementQuery;

    /**
     * Base select text, without the temporary filter or LIMIT; setOrderBy edits it and setRequete
     * replaces it, and both only take effect at the next refresh.
     */
    String requete;
    /**
     * Extra condition merged into the where clause only when a query is built; it is never written
     * into requete.
     */
    String filtreTmp;
    SGBD sgbd;


    public DatasTableSGBD(SGBD sgbdCible, String requeteInit, boolean readOnly) throws SQLException {
        this(sgbdCible, requeteInit, readOnly, true);
    }

    /**
     * Paging is turned on only when modePagine is true and the SGBD reports LIMIT support;
     * otherwise limitSQLSupport keeps its inherited value. The table name is parsed from the query
     * text, and the table is writable exactly when readOnly is false.
     */
    public DatasTableSGBD(SGBD sgbdCible, String requeteInit, boolean readOnly, boolean modePagine) throws SQLException {
        sgbd = sgbdCible;
        if (modePagine) {
            limitSQLSupport = sgbd.getSQLLimitSupport();
        }
        statementQuery = sgbd.createStatement();
        requete = requeteInit;
        rs = statementQuery.executeQuery(sgbd.convertSQLRequete(getRequeteWithLimitEtFiltreTmp(requete,true)));
        this.setStructure(sgbd.getStructureTable(rs, sgbd.getNomTableFromRequete(requete), !readOnly));
    }

    /**
     * The select is generated from the fields of datas, including lookup joins. The structure read
     * from the result set is then completed from datas' own structure, and datas' class is
     * recorded.
     */
    public <T extends Datas_2> DatasTableSGBD(T datas, SGBD sgbdCible) throws SQLException {
        sgbd = sgbdCible;
        statementQuery = sgbd.createStatement();
        limitSQLSupport = sgbd.getSQLLimitSupport();
        requete = createRequeteSelect(datas);
        rs = statementQuery.executeQuery(sgbd.convertSQLRequete(getRequeteWithLimitEtFiltreTmp(requete,true)));
        Datas_2 structureTable = sgbd.getStructureTable(rs, datas.getNom(), false);
        structureTable.copyDatasStructure(datas);
        this.setStructure(structureTable);
        this.setDatasClass(datas.getClass());
    }

    public <T extends Datas_2> DatasTableSGBD(T datas, SGBD sgbdCible, String whereClause) throws SQLException {
        this(datas, sgbdCible, whereClause,null);
    }

    /**
     * Where and order by are appended in that order, and this constructor does not set
     * limitSQLSupport. For example, table T, whereClause "id>3" and orderBy "nom" give "select
     * [T].* from [T]  where id>3 order by nom".
     */
    public <T extends Datas_2> DatasTableSGBD(T datas, SGBD sgbdCible, String whereClause, String orderBy) throws SQLException {
        sgbd = sgbdCible;
        statementQuery = sgbd.createStatement();
        requete = createRequeteSelect(datas);
        if (StringFct.isNotNullOrEmpty(whereClause)) {
            requete+= " where " + whereClause;
        }
        if (StringFct.isNotNullOrEmpty(orderBy)) {
            requete+= " order by " + orderBy;
        }        
        rs = statementQuery.executeQuery(sgbd.convertSQLRequete(getRequeteWithLimitEtFiltreTmp(requete,true)));
        Datas_2 structureTable = sgbd.getStructureTable(rs, datas.getNom(), false);
        structureTable.copyDatasStructure(datas);
        this.setStructure(structureTable);
        this.setDatasClass(datas.getClass());
    }

    public DatasTableSGBD(String nomTable, SGBD sgbdCible) throws SQLException {
        sgbd = sgbdCible;
        statementQuery = sgbd.createStatement();
        requete = String.format("select * from [%s]", nomTable);
        // The added "where 0=1" makes the query return no rows, so only the metadata is read.
        // requete is stored without it, so a later open or refresh fetches every row.
        rs = statementQuery.executeQuery(sgbd.convertSQLRequete(requete + " where 0=1"));
        Datas_2 structureTable = sgbd.getStructureTable(rs, nomTable, false);
        this.setStructure(structureTable);
        this.setDatasClass(Datas_2.class);
    }

    @Override
    public boolean refresh(boolean resetNoRowEnCours) {
        boolean ret = false;
        try {
            if (rs != null && (sgbd.typeSGBD == SGBD.TypeSGBD.SQLServer || !rs.isClosed())) {
                if (statementQuery != null) {
                    rs.close();
                    statementQuery.close();
                    statementQuery = sgbd.createStatement();
                } else {
                    statementQuery = sgbd.createStatement();
                }
            }
            // Replaces a statement whose connection has dropped, even when rs was already closed.
            if (statementQuery != null && statementQuery.getConnection().isClosed()) {
                statementQuery = sgbd.createStatement();
            }
            if (resetNoRowEnCours) {
                noRowEnCours = -1;
                posOffsetLimitSQL = 0;
            }
            // Reached when rs was null or closed and no statement was left, for example after
            // close without open.
            if (statementQuery == null) {
                throw new SQLException("Refresh table demandé mais table fermé");
            }

            rs = statementQuery.executeQuery(sgbd.convertSQLRequete(getRequeteWithLimitEtFiltreTmp(requete,true)));
            ret = true;
        } catch (SQLException exsql) {
            LoggerAppli.log(exsql);
            // If reconnecting fails while the statement's connection still looks open, the error
            // is only logged. Otherwise the statement is recreated and the query re-run once; the
            // method returns true only if a query actually ran.
            try {
                if (!sgbd.reconnectIfDisconnected() && (statementQuery == null || !statementQuery.getConnection().isClosed())) {
                    LoggerAppli.log(exsql);
                } else {
                    statementQuery = sgbd.createStatement(); //connexion vers sgbd ok mais statement non initialisé
                    rs = statementQuery.executeQuery(sgbd.convertSQLRequete(getRequeteWithLimitEtFiltreTmp(requete,true)));
                    LoggerAppli.log("refresh sur exception"+sgbd.convertSQLRequete(getRequeteWithLimitEtFiltreTmp(requete,true)));
                    ret = true;
                }
            } catch (SQLException ex) {
                LoggerAppli.log(exsql);
                LoggerAppli.log(ex);
            }
        }
        return ret;
    }

    public void setRequete(String nouvelleRequete) {
        this.requete = nouvelleRequete;
    }

    public void setRequete(String nouvelleRequete, Object... args) throws SQLException {
        setRequete(String.format(nouvelleRequete, args));
    }

    /**
     * Reopens after close: a new statement is made and refresh(true) rewinds to before the first
     * row of page 0.
     */
    public void open() throws SQLException {
        if (statementQuery == null) {
            statementQuery = sgbd.createStatement();
        }
        refresh(true);
    }

    /**
     * Closes the statement that rs reports as its owner, then statementQuery. Both fields are set
     * to null even if closing threw, so isClosed then reports true.
     */
    public void close() {
        try {
            if (rs != null && (sgbd.typeSGBD == SGBD.TypeSGBD.SQLServer || !rs.isClosed())) {
                Statement statementRS = rs.getStatement();
                rs.close();
                if (statementRS != null) {
                    statementRS.close();
                }
            }
            if (statementQuery != null) {
                statementQuery.close();
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        statementQuery = null;
        rs = null;
    }

    @Override
    public int getRecordCount() {
        int ret = 0;
        try {
            ret = sgbd.countSQL(requete);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }
   
    @Override
    public int getRecordCountFiltreTmp() {
        int ret = 0;
        try {
            ret = sgbd.countSQL(getRequeteWithLimitEtFiltreTmp(requete,false));
        } catch (SQLException ex) {
            Logger.getLogger(DatasTableSGBD.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ret;
    }

    @Override
    public boolean next(int nbRecord) {
        boolean ret = false;
        if (nbRecord > 0) {
            try {
                if (noRowEnCours == -1) {
                    // Starting one row before the current page means next(1) from -1 on page 0
                    // gives index 0.
                    noRowEnCours = posOffsetLimitSQL - 1;
                }
                noRowEnCours = noRowEnCours + nbRecord;
                if (limitSQLSupport && noRowEnCours >= posOffsetLimitSQL + tailleLimitSQL) {
                    /* Ici prochain blocage d'enregistrement obligatoire
                     */
                    posOffsetLimitSQL = noRowEnCours;
                    refresh(false);
                    ret = rs.next();
                    if (!ret) {
                        rs.beforeFirst();
                        noRowEnCours = -1;
                    }
                } else {
                    ret = nbRecord == 1 ? rs.next() : rs.relative(nbRecord);
                    if (!ret) {
                        rs.beforeFirst();
                        noRowEnCours = -1;
                    }
                }
            } catch (SQLException ex) {
                // After a reconnect, refresh(true) rewinds to -1 on page 0, and a single step of
                // memo+1 brings the index back to the value it held when the error occurred.
                LoggerAppli.log(ex);
                if (sgbd.reconnectIfDisconnected()) {
                    int memoNoRowEnCours = noRowEnCours;
                    if (this.refresh(true)) {
                        ret = this.next(memoNoRowEnCours + 1);
                    }
                }
            }
        } else {
            LoggerAppli.log("next(int nbRecord) if (nbRecord > 0) !");
        }
        return ret;
    }

    @Override
    public boolean previous(int nbRecord) {
        boolean ret = false;
        try {
            if (noRowEnCours == -1) {
                this.next();
            }
            if (nbRecord > 0 && noRowEnCours >= nbRecord) {
                noRowEnCours = noRowEnCours - nbRecord;
                if (limitSQLSupport && noRowEnCours < posOffsetLimitSQL) {
                    /* Ici prochain blocage d'enregistrement obligatoire
                     */
                    posOffsetLimitSQL = noRowEnCours - tailleLimitSQL + 1;
                    // A negative offset (at row 100 on page 100, previous(51) gives 49, offset
                    // -50) instead reloads from page 0 and steps forward to the target row.
                    if (posOffsetLimitSQL < 0) {
                        this.posOffsetLimitSQL = 0;
                        int rowToGo = noRowEnCours;
                        this.refresh(true);
                        ret = this.next(rowToGo + 1);
                    } else {
                        this.refresh(false);
                        ret = rs.last();
                    }
                    if (!ret) {
                        rs.beforeFirst();
                        noRowEnCours = -1;
                    }
                } else {
                    ret = rs.relative(-nbRecord);
                    if (!ret) {
                        rs.beforeFirst();
                        noRowEnCours = -1;
                    }
                }
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    @Override
    public Object getCurrentData(int noColonne) throws SQLException {
        if (noRowEnCours == -1) {
            return null;
        }
        try {
            return rs.getObject(noColonne + 1);
        } catch (SQLException ex) {
            if (this.sgbd.reconnectIfDisconnected() || statementQuery.getConnection().isClosed()) {
                int memoNoRowEnCours = noRowEnCours;
                if (this.refresh(true)) {
                    if (this.next(memoNoRowEnCours + 1)) {
                        return rs.getObject(noColonne + 1);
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

    @Override
    public Object getCurrentData(String nomColonne) throws SQLException {
        if (noRowEnCours != -1) {
            try {
                return rs.getObject(nomColonne);
            } catch (SQLException ex) {
                if (this.sgbd.reconnectIfDisconnected() || statementQuery.getConnection().isClosed()) {
                    int memoNoRowEnCours = noRowEnCours;
                    if (this.refresh(true)) {
                        if (this.next(memoNoRowEnCours + 1)) {
                            return rs.getObject(nomColonne);
                        }
                        LoggerAppli.log("getCurrentData, next error");
                    } else {
                        LoggerAppli.log("getCurrentData, refresh error");
                    }
                }
                throw ex;
            }
        }
        return null;
    }

    @Override
    public boolean first() {
        boolean ret = false;
        try {
            ret = rs.first();
            if (ret) {
                noRowEnCours = ret ? 0 : -1;
            }
        } catch (SQLException ex) {
            try {
                LoggerAppli.log(ex);
                if (this.sgbd.reconnectIfDisconnected() || statementQuery.getConnection().isClosed()) {
                    if (this.refresh(true)) {
                        try {
                            ret = rs.first();
                            if (ret) {
                                noRowEnCours = ret ? 0 : -1;
                            }
                        } catch (SQLException ex1) {
                            LoggerAppli.log(ex1);
                        }
                    }
                }
            } catch (SQLException ex1) {
                LoggerAppli.log(ex);
            }
        }
        return ret;
    }

    @Override
    public void add(Datas_2 datas) throws SQLException {
        sgbd.insert(datas);
    }

    @Override
    public void delete(Datas_2 datas) throws SQLException {
        sgbd.delete(datas);
    }

    @Override
    public void update(Datas_2 datas) throws SQLException {
        sgbd.update(datas);
    }

    public String getRequeteSQL() {
        return requete;
    }

    /**
     * Every field that has a lookup adds the looked-up column and a left join on the lookup key.
     * Example: table Cmd whose field client looks up Clients.nom by Clients.id gives "select
     * [Cmd].*,[Clients].[nom] from [Cmd]  left join [Clients] on [Cmd].[client]=[Clients].[id]".
     */
    private String createRequeteSelect(Datas_2 datas) {
        String champsJointure = "";
        String tableJointure = "";
        for (Data data : datas) {
            if (data.dataLookup != null) {
                String tableJointe = data.dataLookup.datasOwner.getNom();
                champsJointure += String.format(",[%s].[%s]", tableJointe, data.dataLookup.nom());
                tableJointure += String.format(" left join [%s] on [%s].[%s]=[%s].[%s]", tableJointe, datas.getNom(), data.nom(), tableJointe, data.dataLookupKey.nom());
            }
        }
        return String.format("select [%s].*%s from [%s] %s", datas.getNom(), champsJointure, datas.getNom(), tableJointure);
    }

    public void deleteAll() {
        deleteAll(null);
    }

    /**
     * The table name comes from the structure, and a null or empty where clause deletes every row.
     * Errors are logged, not thrown, and an interrupt during the pause re-sets the thread's
     * interrupt flag.
     */
    public void deleteAll(String whereClause) {
        String requeteSql = "delete From [" + this.structure.getNom() + "]";
        if (StringFct.isNotNullOrEmpty(whereClause)) {
            requeteSql += " where " + whereClause;
        }
        try {
            sgbd.execSQL(requeteSql);
            if (sgbd.typeSGBD == SGBD.TypeSGBD.Access) {
                Thread.sleep(800);//pause apres suppression sur une base Access
            }
        } catch (SQLException | InterruptedException ex) {
            LoggerAppli.log(ex);
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    void setOrderBy(String nomColonne, SortOrder sortOrder) {
        String nomTable = "";
        int posOrderBy = requete.toLowerCase().indexOf(" order by ");
        if (posOrderBy != -1) {
            requete = requete.substring(0, posOrderBy);
        }
        int posChampAvecTable = requete.indexOf("].[" + nomColonne + "]");
        if (posChampAvecTable != -1) {
            int posDeb = posChampAvecTable;
            while (--posDeb > 0) {
                if (requete.charAt(posDeb) == '[') {
                    nomTable = requete.substring(posDeb, posChampAvecTable + 2);
                    break;
                }
            }
        }
        requete += " order by " + nomTable + "[" + nomColonne + "]";
        if (sortOrder.equals(SortOrder.ASCENDING)) {
            requete += " asc";
        } else if (sortOrder.equals(SortOrder.DESCENDING)) {
            requete += " desc";
        }
    }

    /**
     * Uses getRecordCount, so the temporary filter is ignored.
     */
    public boolean isEmpty() throws SQLException {
        return getRecordCount() <= 0;
    }

    public boolean getBoolean(String nomChamp) throws SQLException {
        return sgbd.getBoolean(rs, nomChamp);
    }

    public String getStringNotNull(String nomColonne) throws SQLException {
        return StringFct.toTxtNotNull(this.getCurrentData(nomColonne));
    }

    public void deleteCurrentDatas() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Rewinds only inside the loaded page; posOffsetLimitSQL is kept, so the next call to next
     * starts again at this page's first row.
     */
    public void beforeFirst() throws SQLException {
        rs.beforeFirst();
        noRowEnCours = -1;
    }

    public SGBD getSGBD() {
        return sgbd;
    }

    /**
     * Sur SQLServer, un rs non null est toujours considere ouvert.
     *
     * @return true si rs est null ou ferme
     */
    @Override
    public boolean isClosed() {
        // An error while asking the driver is treated as closed.
        try {
            return rs == null
                    ? true
                    : sgbd.typeSGBD == SGBD.TypeSGBD.SQLServer
                    ? false
                    : rs.isClosed();
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
            return true;
        }
    }

    /**
     * The parameter hides the field, so the stored query is never changed. With an existing where,
     * "(filter) and (" is inserted after the 7 characters of " where " and closed before order by
     * or at the end. For example "select * from T where a=1 order by b" with filter "c=2" becomes
     * "select * from T where (c=2) and (a=1) order by b". Without a where, the filter goes before
     * order by or at the end.
     */
    private String getRequeteWithLimitEtFiltreTmp(String requete, boolean withLimit) {
        if (!StringFct.isNullOrEmpty(filtreTmp)) {
            int posWhere = StringFct.indexOfIgnoreCase(requete, " where ");
            if (posWhere > 0) {
                int posFinWhere = StringFct.indexOfIgnoreCase(requete, " order by ");
                // Covers an order by that is missing (-1) as well as one that comes before the
                // where; in both cases the where part runs to the end of the text.
                if (posFinWhere < posWhere) {
                    posFinWhere = requete.length();
                }
                requete = requete.substring(0, posWhere + 7) + "(" + filtreTmp + ") and (" + requete.substring(posWhere + 7, posFinWhere) + ")" + requete.substring(posFinWhere);
            } else {
                int posOrderBy = StringFct.indexOfIgnoreCase(requete, " order by ");
                if (posOrderBy > 0) {
                    requete = requete.substring(0, posOrderBy) + " where " + filtreTmp + requete.substring(posOrderBy);
                } else {
                    requete = requete + " where " + filtreTmp;
                }
            }
        }
        if (withLimit) {
            // Paging adds "LIMIT offset,size" from the current window, for example "LIMIT 100,100"
            // for the second page of 100.
            return limitSQLSupport ? String.format("%s LIMIT %d,%d", requete, posOffsetLimitSQL, tailleLimitSQL) : requete;
        }
        return requete;
    }

    @Override
    void setFiltreTmp(String nouveauFiltre) {
        filtreTmp = nouveauFiltre;
    }

    public String getFiltreTmp() {
        return filtreTmp;
    }

    @Override
    public int getNoColonne(String nom) {
        int ret = -1;
        try {
            ret = rs.findColumn(nom) - 1;
        } catch (SQLException e) {
        }
        return ret;
    }

}
