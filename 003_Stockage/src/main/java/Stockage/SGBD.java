/*
 * Wraps a JDBC connection to read and write tables described by Datas_2/Data structures, for
 * several SQL dialects chosen through TypeSGBD. SQL is written with [name] brackets, and
 * convertSQLRequete swaps them for the dialect's delimiters just before execution. Values are
 * turned into literals by the convertSQLTxt overloads. connect() must run before any query, since
 * it sets the shared statement that execSQL, execSQLFormat and the reconnect probe all use.
 * Queries opened with ouvreQuery or ouvreQueryWithPrepare return a ResultSet on its own statement,
 * and fermeQuery closes both. Most execution paths retry once after reconnectIfDisconnected, and
 * majFormatTable and getStructureTable compare and migrate table layouts.
 */
package Stockage;

import Datas.Data;
import Datas.DataIndex;
import Datas.Datas_2;
import Datas.Encodage;
import Datas.KeyString;

import Lib.FileFct;
import Lib.StringFct;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

import syslog.LoggerAppli;

/**
 * Classe pour accèder à une base de données SQL
 */
public class SGBD extends Datas_2 implements AutoCloseable {

    /**
     * Column count of the destination table, fixed by exportOpen; exportWrite reads columns 1
     * through this count from the source row.
     */
    private int nbColonneExport;
    /**
     * Prefix "INSERT INTO [table] ([a],[b]) VALUES (" built once by exportOpen and reused for
     * every exportWrite row.
     */
    private String debutRequeteExport;
    protected boolean createIfNotExists = false;
    private String strBooleanSQL = "BOOL";
    private String strDateTimeSQL = "DATETIME";
    private String strTextSQL = "TEXT";
    private String strAlliasFichierSQL = "AS";
    private String strAddColumnSQL = "ADD COLUMN";
    private String strModifyColumnSQL = "ALTER COLUMN";
    private String strRenameColumnSQL = "CHANGE";
    /**
     * Longest VARCHAR length that convertTypeToSQL emits; longer text fields are declared with
     * strTextSQL instead, and majFormatTable only widens VARCHAR columns below this size.
     */
    protected int varcharSizeMax = 4000;
    protected String database;
    protected String user;
    protected String password;
    /**
     * Literals written for booleans by convertSQLTxt(Boolean) and substituted for FALSE and TRUE
     * in SQL scripts run by execSQLFichier and execSQLRessource.
     */
    protected String strValeurFalse = "0";
    protected String strValeurTrue = "1";
    /**
     * Characters that convertSQLRequete writes in place of '[' and ']' outside quoted text; Oracle
     * index lookups in getStructureTable also wrap the table name in them.
     */
    protected char delimiterBegin = '"';
    protected char delimiterEnd = '"';
    protected String fileExtension;
    /**
     * Extra connection properties used by connect() only when user is null; setProperty creates
     * the Properties object lazily.
     */
    Properties props;
    private boolean smallintIsBoolean = false;
    private ResultSet rsTableToExport;
    protected boolean useSSL = false;
    /**
     * Live JDBC connection, set by connect() or setConnection and closed by close() unless the
     * object belongs to a pool.
     */
    private Connection connection;
    /**
     * Shared statement created by connect(); execSQL, execSQLFormat, execSQLWithAutoGenerateKey,
     * getLastInsertID and the reconnect probe all run on it, so generated keys read by
     * getLastInsertID come from the last update run here.
     */
    protected Statement statement;
    protected String host;
    /**
     * Pool set by owner(); while set, close() hands this object back to the pool instead of
     * closing the connection.
     */
    private PoolSGBD poolSGBDOwner;
    private long timeLastRessourceFree;

    /**
     * Kinds of data source, each carrying the integer code stored in valeur; code 13 is not
     * assigned, and Inconnu (99) is what both lookups return when nothing matches.
     */
    public enum TypeSGBD {

        Access(0),
        DBase(1),
        DB2(2),
        Excel(3),
        FileMaker(4),
        Foxpro(5),
        MySQL(6),
        Oracle(7),
        Paradox(8),
        SQLServer(9),
        Autre(10),
        CSV(11),
        XML(12),
        H2(14),
        PostgreSQL(15),
        Inconnu(99);

        private int valeur;

        TypeSGBD(int strVal) {
            this.valeur = strVal;
        }

        public int getVal() {
            return this.valeur;
        }

        /**
         * Returns the file extensions accepted for file based sources, with the default one first;
         * types other than Access, Excel and CSV get null, which ajouteExtension treats as "leave
         * the path alone".
         */
        public String[] getListeExtensions() {
            String[] ret = null;
            switch (this) {
                case Access:
                    ret = new String[]{"mdb", "accdb"};
                    break;
                case Excel:
                    ret = new String[]{"xlsx", "xls"};
                    break;
                case CSV:
                    ret = new String[]{"csv", "txt"};
                    break;
                 default:
                    break;
            }
            return ret;
        }

        /**
         * Linear search on the integer code; an unmatched code such as 13 gives Inconnu rather
         * than an exception.
         */
        public static TypeSGBD valueOf(Integer val) {
            TypeSGBD ret = Inconnu;
            for (TypeSGBD typeSGBD : TypeSGBD.values()) {
                if (typeSGBD.valeur == val) {
                    ret = typeSGBD;
                    break;
                }
            }
            return ret;
        }

        /**
         * Compares upper-cased names, with "SQL SERVER" mapped to "SQLSERVER" first, so "sql
         * server", "SqlServer" and "SQLSERVER" all give SQLServer; unknown text gives Inconnu.
         */
        public static TypeSGBD valueOfNotCaseSensitive(String strVal) {
            TypeSGBD ret = Inconnu;
            String strValUpperCase = strVal.toUpperCase();
            if (strValUpperCase.equals("SQL SERVER"))
                strValUpperCase = "SQLSERVER";
            for (TypeSGBD typeSGBD : TypeSGBD.values()) {
                if (typeSGBD.name().toUpperCase().equals(strValUpperCase)) {
                    ret = typeSGBD;
                    break;
                }
            }
            return ret;
        }


        /**
         * Appends the type's default extension when the path's extension is not in the list,
         * compared in lower case; for Access, "base" becomes "base.mdb" while "base.ACCDB" is kept
         * unchanged.
         */
        public String ajouteExtension(String cheminFichier) {
            String[] listeExtension = getListeExtensions();
            if (listeExtension != null) {
                String extCheminFichier = FileFct.extractFileExtension(cheminFichier).toLowerCase();
                boolean trouve = false;
                for (String ext : listeExtension) {
                    if (ext.equals(extCheminFichier)) {
                        trouve = true;
                        break;
                    }
                }
                if (!trouve)
                    cheminFichier += "." + listeExtension[0];
            }

            return cheminFichier;
        }

    }

    public void setStrTextSQL(String strTextSQL) {
        this.strTextSQL = strTextSQL;
    }

    /**
     * When true, getStructureTable maps SMALLINT columns to boolean fields instead of integer
     * fields.
     */
    public void setSmallintIsBoolean(boolean smallintIsBoolean) {
        this.smallintIsBoolean = smallintIsBoolean;
    }

    public void setVarcharSizeMax(int varCharSizeMax) {
        this.varcharSizeMax = varCharSizeMax;
    }

    public void setStrAddColumnSQL(String strColumnSQL) {
        this.strAddColumnSQL = strColumnSQL;
    }

    public void  setStrModifyColumnSQL(String strColumnSQL){
        this.strModifyColumnSQL = strColumnSQL;
    }

    public void  setStrRenameColumnSQL(String strRenameColumnSQL){
        this.strRenameColumnSQL = strRenameColumnSQL;
    }

    public void setStrAlliasFichierSQL(String strAlliasFichierSQL) {
        this.strAlliasFichierSQL = strAlliasFichierSQL;
    }

    public String getStrAlliasFichierSQL() {
        return this.strAlliasFichierSQL;
    }

    public void setStrDateTimeSQL(String strDateTimeSQL) {
        this.strDateTimeSQL = strDateTimeSQL;
    }

    public void setStrBooleanSQL(String StrBooleanSQL) {
        this.strBooleanSQL = StrBooleanSQL;
    }

    /**
     * Turns on the " limit 1" suffix that getFirstDataSGBD appends.
     */
    public void setSQLLimitSupport(boolean val) {
        this.SQLLimitSupport = val;
    }

    public Boolean getSQLLimitSupport() {
        return SQLLimitSupport;
    }

    /**
     * Reads every row of the table of retClass through the logging variant, which returns whatever
     * was read so far when an error occurs.
     */
    public <T extends Datas_2> ArrayList<T> getDatasListSGBD(Class retClass) {
        return getDatasListSGBDOld(retClass, null, null);
    }

    public <T extends Datas_2> ArrayList<T> getDatasListSGBDOld(Class retClass, String whereClause) {
        return getDatasListSGBDOld(retClass, whereClause, null);
    }

    public <T extends Datas_2> ArrayList<T> getDatasListSGBD(Class retClass, String whereClause) throws SQLException {
        return getDatasListSGBD(retClass, whereClause, null, (String[]) null);
    }

    public <T extends Datas_2> ArrayList<T> getDatasListSGBDOld(Class retClass, String whereAndGroupBy, String orderByClause) {
        return getDatasListSGBDOld(retClass, whereAndGroupBy, orderByClause, (String[]) null);
    }


    /**
     * Logging variant: SQL, instantiation and access errors are logged and the list built so far
     * is returned, so callers cannot tell a failure from an empty or partial table.
     */
    public <T extends Datas_2> ArrayList<T> getDatasListSGBDOld(Class retClass, String whereAndGroupBy, String orderByClause, String... listeChamps) {
        ArrayList<T> ret = new ArrayList<>();

        // A null field list selects "*" and fills whole records with initVal; otherwise the names
        // become "[a],[b]" and only those fields are filled on each record.
        String listeNomChamp = null;
        if (listeChamps == null)
            listeNomChamp = "*";
        else {
            for (String champ : listeChamps) {
                if (listeNomChamp == null)
                    listeNomChamp = "[" + champ + "]";
                else
                    listeNomChamp += ",[" + champ + "]";
            }
        }

        try {
            // An instance is created only to obtain the table name through getNom; each row then
            // gets its own fresh instance.
            T datasTmp = ((T) retClass.newInstance());
            {
                String requete = String.format("select %s from [%s]", listeNomChamp, datasTmp.getNom());
                if (!StringFct.isNullOrEmpty(whereAndGroupBy))
                    requete += " where " + whereAndGroupBy;
                if (!StringFct.isNullOrEmpty(orderByClause)) {
                    // An order clause that already contains '[' is used as written, for example
                    // "[nom] desc"; a bare name such as "nom" is wrapped into "order by [nom]".
                    if (orderByClause.indexOf('[') != -1) {
                        requete += " order by " + orderByClause;
                    } else {
                        requete += " order by [" + orderByClause + "]";
                    }
                }

                ResultSet rs = ouvreQuery(requete);
                while (rs.next()) {
                    T datas = ((T) retClass.newInstance());
                    // With no field list the whole record is loaded; otherwise getData(champ) must
                    // find every listed field on the record, and each is read from the current
                    // row.
                    if (listeChamps == null) {
                        datas.initVal(this, rs);
                    } else {
                        for (String champ : listeChamps) {
                            datas.getData(champ).init(this, rs);
                        }
                    }
                    ret.add(datas);
                }

                fermeQuery(rs);
            }
        } catch (InstantiationException | IllegalAccessException | SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Throwing variant: SQLExceptions reach the caller, while instantiation errors are only logged
     * and return the list read so far.
     */
    public <T extends Datas_2> ArrayList<T> getDatasListSGBD(Class retClass, String whereAndGroupBy, String orderByClause, String... listeChamps) throws SQLException {
        ArrayList<T> ret = new ArrayList<>();

        String listeNomChamp = null;
        if (listeChamps == null)
            listeNomChamp = "*";
        else {
            for (String champ : listeChamps) {
                if (listeNomChamp == null)
                    listeNomChamp = "[" + champ + "]";
                else
                    listeNomChamp += ",[" + champ + "]";
            }
        }

        try {
            T datasTmp = ((T) retClass.newInstance());
            {
                String requete = String.format("select %s from [%s]", listeNomChamp, datasTmp.getNom());
                if (!StringFct.isNullOrEmpty(whereAndGroupBy))
                    requete += " where " + whereAndGroupBy;
                if (!StringFct.isNullOrEmpty(orderByClause)) {
                    if (orderByClause.indexOf('[') != -1)
                        requete += " order by " + orderByClause;
                    else
                        requete += " order by [" + orderByClause + "]";
                }

                ResultSet rs = ouvreQuery(requete);
                // The finally block closes the result set and its statement even when reading a
                // row fails.
                try {
                while (rs.next()) {
                    T datas = ((T) retClass.newInstance());
                    if (listeChamps == null)
                        datas.initVal(this, rs);
                    else
                        for (String champ : listeChamps)
                            datas.getData(champ).init(this, rs);
                    ret.add(datas);
                }
                } finally {
                fermeQuery(rs);
                }
            }
        } catch (InstantiationException | IllegalAccessException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Reads one column of the first row whose key column equals the key's literal value, and
     * returns it in a new Data of the same type and name, or null when no row matches or the query
     * fails.
     */
    public <T> Data<T> getDataSGBD(Data<T> data, Data<?> clef) {
        Data<T> ret = null;
        try {
            ResultSet rs = ouvreQuery("select [%s] from [%s] where [%s]=%s", data.nom(), data.datasOwner.getNom(), clef.nom(), convertSQLTxt(clef));
            if (rs.next()) {
                ret = new Data<>(data.getDataType(), data.nom());
                ret.set(rs.getObject(1));
            }
            fermeQuery(rs);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    public <T> Data<T> getFirstDataSGBD(Data<T> data) {
        Data<T> ret = null;
        try {
            // " limit 1" is appended only when SQLLimitSupport is TRUE; otherwise the whole column
            // is fetched and only the first row read, which returns the same value but transfers
            // more data.
            ResultSet rs = ouvreQuery("select [%s] from [%s]" + (Boolean.TRUE.equals(SQLLimitSupport) ? " limit 1" : ""), data.nom(), data.datasOwner.getNom());
            if (rs.next()) {
                ret = new Data<>(data.getDataType(), data.nom());
                ret.set(rs.getObject(1));
            }
            fermeQuery(rs);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }


    /**
     * Returns the first row of the table of retClass, or null when the table is empty or an error
     * is logged.
     */
    public <T extends Datas_2> T getDatasSGBD(Class<T> retClass) {
        return getDatasSGBD(retClass, null);
    }

    /**
     * getDatasSGBD : recheche d'un données à partir d'une clause where
     */
    @Deprecated
    public <T extends Datas_2> T getDatasSGBD(Class<T> retClass, String whereClause) {
        T datas = null;
        boolean ret = false;
        try {

            // A non-empty filter becomes "where <filter>", and an empty one leaves only a trailing
            // space after the table name.
            whereClause = StringFct.isNullOrEmpty(whereClause) ? "" : "where " + whereClause;
            datas = retClass.newInstance();
            {
                ResultSet rs = ouvreQuery("select * from [%s] %s", datas.getNom(), whereClause);
                if (rs.next()) {
                    ret = true;
                    datas.initVal(this, rs);
                }
                fermeQuery(rs);
            }
        } catch (SQLException | IllegalAccessException | InstantiationException ex) {
            LoggerAppli.log(ex);
        }
        return ret ? datas : null;
    }

    /**
     * getDatasSGBD : recheche d'un données à partir de son/ses clefs
     */
    public <T extends Datas_2> T getDatasSGBD(Data<?>... tabDataKey) throws SQLException {
        // The owner of the first key is filled in place and returned, so at least one key is
        // required and all keys are expected to belong to that same record; with two keys the
        // query reads "select * from [T] where [a]=? and [b]=?".
        Boolean ret = false;
        StringBuilder requetePrepare = new StringBuilder();
        T datas = (T) tabDataKey[0].datasOwner;
        if (datas != null) {

            requetePrepare.append("select * from [").append(datas.getNom()).append("] where ");
            boolean addAnd = false;
            for (Data<?> data : tabDataKey) {
                if (addAnd) {
                    requetePrepare.append(" and ");
                }
                else addAnd = true;
                requetePrepare.append('[').append(data.nom()).append("]=?");
            }

            // Keys are bound in the order given, and a key with a null value is bound with setNull
            // and its SQL type.
            ResultSet rs = ouvreQueryWithPrepare(requetePrepare, tabDataKey);
            if (rs.next()) {
                ret = true;
                datas.initVal(this, rs);
            }
            fermeQuery(rs);
        }
        return ret ? datas : null;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * @param dataStructureDest la structure de la table où les données vont être importé
     * @param rsTableToExport_  ResultSet de la table source
     * @throws FileNotFoundException
     * @throws SQLException
     * @throws IOException
     */
    public void exportOpen(Datas_2 dataStructureDest, ResultSet rsTableToExport_) throws FileNotFoundException, SQLException, IOException {

        // Records how many destination columns there are and builds the INSERT prefix; source
        // columns are later copied by position, so source and destination column orders must
        // match.
        nbColonneExport = dataStructureDest.size();

        boolean first = true;

        debutRequeteExport = String.format("INSERT INTO [%s] (", dataStructureDest.getNom());

        for (Data<?> data : dataStructureDest) {
            if (!first)
                debutRequeteExport += ",";
            else
                first = false;
            debutRequeteExport += "[" + data.nom() + "]";
        }

        debutRequeteExport += ") VALUES (";

        this.rsTableToExport = rsTableToExport_;
    }

    /**
     * Inserts the source row the ResultSet currently points at; the caller moves the cursor, and
     * exportOpen must have been called first.
     */
    public void exportWrite() throws IOException, SQLException {

        StringBuilder requete = new StringBuilder(debutRequeteExport);

        for (int i = 1; i <= nbColonneExport; i++) {
            if (i != 1) {
                requete.append(',');
            }
            // Each source value goes through convertSQLTxt(Object), so strings are quoted and
            // escaped, dates formatted, and nulls written as null.
            requete.append(convertSQLTxt(rsTableToExport.getObject(i))); //appel une fonction de conversion qui gere les types SQL
        }
        requete.append(')');
        execSQL(requete.toString());
    }

    /**
     * Flushing and closing do nothing for a SQL destination because every exportWrite runs its
     * INSERT at once.
     */
    public void exportFlush()throws  IOException{}

    public void exportClose() throws IOException {
    }

    /**
     * No row limit applies to a SQL table, so Integer.MAX_VALUE is returned.
     */
    public int getLimitNbEnrTableMax() {
        return Integer.MAX_VALUE;
    }

    /**
     * Runs a UTF-8 script one statement per line and returns how many lines were executed; a
     * missing file returns 0, and blank lines are skipped.
     */
    int execSQLFichier(String cheminFichierSQL) throws IOException, SQLException {
        int ret = 0;
        if (FileFct.fileExist(cheminFichierSQL)) {
            for (String sql : FileFct.readTextFile(cheminFichierSQL, new Encodage("utf-8")).split("\n")) {
                sql = sql.trim();
                if (StringFct.isNotNullOrEmpty(sql)) {
                    // now() becomes a quoted timestamp literal and FALSE and TRUE become the
                    // dialect's boolean strings, as plain text replacement over the whole line.
                    sql = sql.replace("now()", convertSQLTxt(new Date()));
                    sql = sql.replace("FALSE", getStrValeurFalse());
                    sql = sql.replace("TRUE", getStrValeurTrue());
                    execSQL(sql);
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * Deletes every row of the table when it exists; a missing table is not an error.
     */
    void videTable(String nomTable) throws SQLException {
        if (isTableExist(nomTable))
            execSQL(String.format("DELETE FROM [%s]", nomTable));
    }

    /**
     * getNomTableFromRequete : raméne le nom de la table sur la quel porte une requete
     *
     * @param requete la requete SQL
     */
    public String getNomTableFromRequete(String requete) {
        // Returns the first bracketed name after " from ", or else the word that follows it;
        // "select * from [Client] where x=1" and "select * from Client where x=1" both give
        // "Client", and a query without " from " gives "".
        String ret = "";

        String requeteLowerCase = requete.toLowerCase();
        int posFrom = requeteLowerCase.indexOf(" from ");
        if (posFrom != -1) {
            // The bracket search starts at the from position, so a bracketed name appearing after
            // FROM, even in the WHERE part of an unbracketed query, is returned instead of the
            // table.
            int posDelimBegin = requete.indexOf("[", posFrom);
            if (posDelimBegin != -1) {
                int posDelimFin = requete.indexOf("]", posDelimBegin + 1);
                ret = requete.substring(posDelimBegin + 1, posDelimFin);
            } else {
                // Without brackets, the name runs to the next space, or to the end of the text
                // when the query ends after the table name, as in "select * from Client".
                posFrom += " from ".length();
                int posFinFrom = requeteLowerCase.indexOf(" ", posFrom);
                if (posFinFrom != -1)
                    ret = requete.substring(posFrom, posFinFrom).trim();
                else
                    ret = requete.substring(posFrom);

            }
        }

        return ret;
    }

    /**
     * Looks in a SQL Server error message for a quoted name starting with DF_ and drops that
     * constraint; for a message containing "'DF_T_col_1'" the statement run is ALTER TABLE [T]
     * DROP CONSTRAINT [DF_T_col_1], and failures are only logged.
     */
    private void dropContraint(String nomTable_, String msg) {
        //truc du style DF_zmod_DefaultZMOD_16384
        if (msg.contains("'DF_")) {
            int posDF = msg.indexOf("'DF_");
            if (posDF != -1) {
                try {
                    String contrainte = msg.substring(posDF + 1, msg.indexOf("'", posDF + 1));
                    execSQL(String.format("ALTER TABLE [%s] DROP CONSTRAINT [%s]", nomTable_, contrainte));
                } catch (Exception ex1) {
                    LoggerAppli.log(ex1);
                }
            }
        }
    }

    /**
     * Same line-by-line script execution as execSQLFichier, but reading from a stream; a null
     * stream is logged and returns 0 instead of failing.
     */
    int execSQLRessource(InputStream resourceAsStream) throws UnsupportedEncodingException, IOException, SQLException {
        int ret = 0;
        if (resourceAsStream != null) {
            StringBuilder stringBuffer;
            // The whole stream is read as UTF-8 in 1024 character chunks before any line runs, and
            // try-with-resources closes the reader, and with it the stream.
            try (Reader reader = new BufferedReader(new InputStreamReader(resourceAsStream, "UTF-8"))) {
                stringBuffer = new StringBuilder(1024);
                int nbCarLu;
                char[] str = new char[1024];
                while ((nbCarLu = reader.read(str)) > -1) {
                    stringBuffer.append(String.valueOf(str, 0, nbCarLu));
                }
            }

            // Carriage returns are removed before splitting, so scripts with Windows line endings
            // give the same statements as Unix ones.
            for (String sql : stringBuffer.toString().replace("\r", "").split("\n")) {
                sql = sql.trim();
                if (StringFct.isNotNullOrEmpty(sql)) {

                    sql = sql.replace("now()", convertSQLTxt(new Date()));
                    sql = sql.replace("FALSE", getStrValeurFalse());
                    sql = sql.replace("TRUE", getStrValeurTrue());

                    execSQL(sql);

                    ret++;
                }
            }
        } else {
            LoggerAppli.log("execSQLRessource :resourceAsStream = null");
        }
        return ret;
    }

    /**
     * Errors from the driver are logged and not rethrown, so a failed switch leaves the previous
     * auto-commit mode unnoticed by the caller.
     */
    public void setAutoCommit(boolean val) {
        try {
            this.connection.setAutoCommit(val);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Unlike rollback, a commit failure propagates to the caller.
     */
    public void commit() throws SQLException {
        connection.commit();
    }

    public void rollback() {
        try {
            this.connection.rollback();
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    private void initDriver() {

    }

    public Statement getStatement() {
        return statement;
    }

    /**
     * Lets subclasses install a connection they open themselves; connect() still creates the
     * shared statement from it when host and database are both null.
     */
    protected void setConnection(java.sql.Connection connection_) {
        this.connection = connection_;
    }


    /**
     * delete  : suppression des enregistrements dont le champ vaut la valeur de data
     */
    public <T> int delete(Data<T> data) throws SQLException {
        // Deletes every row whose column equals the field's current value, not only the row of the
        // field's owning record.
        String requete = String.format("delete from [%s] where [%s] = %s", data.datasOwner.getNom(), data.nom(), convertSQLTxt(data.get()));
        return execSQL(requete);
    }

    /**
     * Counts rows whose column equals the key's current value written as a literal.
     */
    public <T> int countSQL(Data<T> key) throws SQLException {
        int ret = 0;

        String requete = String.format("select count(*) as nbEnr from [%s] where [%s] = %s", key.datasOwner.getNom(), key.nom(), convertSQLTxt(key.get()));
        ResultSet rs = ouvreQuery(convertSQLRequete(requete));
        if (rs.next())
            ret = rs.getInt(1);
        fermeQuery(rs);
        return ret;
    }

    /**
     * Same count with the value bound as a parameter, so no quoting is applied to it.
     */
    public <T> int countSQLWithPrepare(Data<T> key) throws SQLException {
        int ret = 0;

        String requete = String.format("select count(*) as nbEnr from [%s] where [%s] = ?", key.datasOwner.getNom(), key.nom());
        ResultSet rs = ouvreQueryWithPrepare(convertSQLRequete(requete), new Object[]{key.get()});
        if (rs.next())
            ret = rs.getInt(1);
        fermeQuery(rs);
        return ret;
    }

    /**
     * Returns the first column of the first row as an int, or 0 when there is no row, which
     * getIntegerWithPrepare reports as null instead.
     */
    public int getIntWithPrepare(String requete, Object...params) throws SQLException {
        int ret = 0;
        ResultSet rs = ouvreQueryWithPrepare(requete, params);
        if (rs.next())
            ret = rs.getInt(1);
        fermeQuery(rs);
        return ret;
    }

    public Integer getIntegerWithPrepare(String requete, Object...params) throws SQLException {
        Integer ret = null;
        ResultSet rs = ouvreQueryWithPrepare(requete, params);
        if (rs.next())
            ret = rs.getInt(1);
        fermeQuery(rs);
        return ret;
    }

    /**
     * Probes the shared statement with a query; if it throws, the connection is closed without
     * going through the pool and reopened, and true is returned. A successful probe returns false,
     * which tells callers that the original failure was not a lost connection and should be
     * rethrown.
     */
    public boolean reconnectIfDisconnected() {
        boolean ret = false;
        try {
            try {
                // The probe runs on the shared statement, so a null statement, as before
                // connect(), makes this throw NullPointerException.
                statement.execute("SELECT 1 from dual");
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
                LoggerAppli.log("SGBD connection is lost, Trying to reconnect sgbd");
                ret = true;
                // dontCheckPoolSGBDOwner is true so the pooled object is really closed instead of
                // being handed back to its pool.
                close(false, true);
                connect();
                LoggerAppli.log("SGBD reconnect ok");
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }


    /**
     * Runs one or two updates and returns the sum of their counts; a null second request is
     * skipped.
     */
    public int execSQLMultiple(String requete1, String requete2) throws SQLException {
        int ret;
        // For MySQL both requests are sent as one text joined by ';' in a single execution.
        if (typeSGBD == TypeSGBD.MySQL && requete2 != null) {
            ret = execSQLFormat("%s;%s", requete1, requete2);
        } else {
            ret = execSQL(requete1) + ((requete2 == null) ? 0 : execSQL(requete2));
        }
        return ret;
    }

    /**
     * Runs a parameterised statement with one retry after a reconnection.
     */
    public void execSQLWithPrepare(String requetePrepare, Object...params) throws SQLException {
        execSQLWithPrepare(requetePrepare, true, params);
    }

    /**
     * Parameters are bound from index 1 in the order given; the statement is closed in finally,
     * and close errors are ignored.
     */
    private void execSQLWithPrepare(String requetePrepare, boolean firstTry, Object...params) throws SQLException {
        PreparedStatement statementQuery = connection.prepareStatement(convertSQLRequete(requetePrepare));

        try {
            {
                int i = 1;
                for (Object data: params) {
                    statementQuery.setObject(i++, data);
                }
                statementQuery.execute();
            }
        } catch (SQLException ex) {
            LoggerAppli.log(convertSQLRequete(requetePrepare));
            // Only the first attempt may reconnect and retry; the retry passes firstTry false, so
            // a second failure is rethrown and the recursion stops there.
            if (firstTry) {
                if (reconnectIfDisconnected()) {
                    execSQLWithPrepare(requetePrepare, false, params);
                    return;
                }
                else throw ex;
            }
            else throw ex;

        } finally {
            if (statementQuery != null)
                try {
                    statementQuery.close();
                } catch (SQLException ex) {
                }
        }
    }

    public int execUpdateWithPrepare(String requetePrepare, Object...params) throws SQLException {
        return execUpdateWithPrepare( requetePrepare, true, params);
    }

    /**
     * Like execSQLWithPrepare but returns the update count, which comes from the retry when a
     * reconnection happened.
     */
    public int execUpdateWithPrepare(String requetePrepare, boolean firstTry, Object...params) throws SQLException {
        PreparedStatement statementQuery = connection.prepareStatement(convertSQLRequete(requetePrepare));
        int ret = 0;
        try {
            {
                int i = 1;
                for (Object data: params) {
                    statementQuery.setObject(i++, data);
                }
                ret = statementQuery.executeUpdate();
            }
        } catch (SQLException ex) {
            LoggerAppli.log(convertSQLRequete(requetePrepare));
            if (firstTry) {
                if (reconnectIfDisconnected()) {
                    ret = execUpdateWithPrepare(requetePrepare, false, params);
                    return ret;
                }
                else throw ex;
            }
            else throw ex;

        } finally {
            if (statementQuery != null)
                try {
                    statementQuery.close();
                } catch (SQLException ex) {
                }
        }
        return ret;
    }

    /**
     * Runs the Data parameters through execSQLWithPrepare and returns no update count, unlike the
     * Object overload.
     */
    public void execUpdateWithPrepare(String requetePrepare, Data<?>...params) throws SQLException {
        execSQLWithPrepare( requetePrepare, true, params);
    }

    /**
     * Binds each Data by value, and a field whose getWithNull is null goes through setNull with
     * the field's SQL type, so the driver knows the parameter type even without a value.
     */
    public void execSQLWithPrepare(String requetePrepare, boolean firstTry, Data<?>...params) throws SQLException {
        PreparedStatement statementQuery = connection.prepareStatement(convertSQLRequete(requetePrepare));

        try {
            {
                int i = 1;
                for (Data<?> data: params) {
                    if (data.getWithNull() == null)
                        statementQuery.setNull(i++, data.getDataType());
                    else
                        statementQuery.setObject(i++, data.get());
                }
                statementQuery.execute();
            }
        }  catch (SQLException ex) {
            LoggerAppli.log(convertSQLRequete(requetePrepare));
            if (firstTry) {
                if (reconnectIfDisconnected()) {
                    execSQLWithPrepare(requetePrepare, false, params);
                    return;
                }
                else throw ex;
            }
            else throw ex;

        } finally {
            if (statementQuery != null)
                try {
                    statementQuery.close();
                } catch (SQLException ex) {
                }
        }
    }

    /**
     * Returns the first column of the first row as a timestamp, or null when the query returns no
     * row.
     */
    public Date getTimeStamp(String requete) throws SQLException {
        Date ret;
        ResultSet rs = ouvreQuery(requete);
        if (rs.next())
            ret = rs.getTimestamp(1);
        else
            ret = null;
        fermeQuery(rs);
        return ret;
    }


    /**
     * Returns true when the table exists under its exact name or in lower case; in the latter case
     * it is renamed to the exact name, and a failed rename is logged while true is still returned.
     * With "Client" missing and "client" present, "client" is renamed to "Client".
     */
    boolean isTableExistEtRenommeSiExistEnMinuscule(String nomTableDestinataire) {
        boolean ret = isTableExist(nomTableDestinataire);
        if (!ret) {  //si la table destinataire existe en minuscule on la renomme avec le bon nom
            ret = isTableExist(nomTableDestinataire.toLowerCase());
            if (ret) {
                try {
                    renommeTable(nomTableDestinataire.toLowerCase(), nomTableDestinataire);
                } catch (SQLException ex) {
                    LoggerAppli.log(ex);
                }
            }
        }
        return ret;
    }

    /**
     * Uses the "RENAME [a] to [b]" syntax; dialects that need another form override this method.
     */
    protected void renommeTable(String source, String destination) throws SQLException {
        execSQLFormat("RENAME [%s] to [%s]", source, destination);
    }

    /**
     * Reads the key generated by the last update run on the shared statement, so it must be called
     * right after execSQLWithAutoGenerateKey with no other update in between; it returns 0 when
     * the driver reports no key.
     */
    protected Integer getLastInsertID() throws SQLException {
        Integer ret;
        ret = 0;

        try (ResultSet rs = statement.getGeneratedKeys()) {
            if (rs.next()) {
                ret = rs.getInt(1);
            }
        }

        return ret;
    }

    /**
     * Returns a new record of the same type as the field's owner, filled from the first row whose
     * column equals the given value, or null when nothing matches or the field has no owner.
     */
    public <T extends Datas_2> T getDatas(Data dataInfo, Object valRecheche) throws SQLException {
        Datas_2 retDatas = null;

        if (dataInfo.datasOwner != null) {
            String requetePrepare = String.format("select * from [%s] where [%s] = ?", dataInfo.datasOwner.getNom(),dataInfo.nom());
            ResultSet rs = ouvreQueryWithPrepare(requetePrepare, new Object[]{valRecheche});
            if (rs.next()) {
                // getNew builds a fresh record so the owner passed in is not modified.
                retDatas = dataInfo.datasOwner.getNew().initVal(this, rs);
            }
            fermeQuery(rs);
        }

        return (T) retDatas;
    }

    /**
     * Maps each key to its value read as a Float; when a key appears on several rows, the last row
     * read wins.
     */
    public HashMap<Integer, Float> getUniqueKeysValues(Data<Integer> key, Data<Double> val) throws SQLException {
        HashMap<Integer, Float> ret = new HashMap<>();
        String requete = String.format("select [%s],[%s] from [%s]", key.nom(), val.nom(), key.datasOwner.getNom());
        ResultSet rs = ouvreQuery(requete);
        while (rs.next()) {
            ret.put(rs.getObject(1, int.class), rs.getObject(2, Float.class));
        }
        fermeQuery(rs);
        return ret;
    }

    /**
     * Removes from the record every field that the live table does not have, changing the record
     * passed in; the structure is read without indexes.
     */
    private void removeFieldsFromStructureTable(Datas_2 datas) throws SQLException {
        Datas_2 datasStructure = getStructureTable(datas.getNom(), false);
        Iterator<Data<?>> i = datas.iterator();
        while (i.hasNext()) {
            Data data = i.next();
            if (datasStructure.getData(data.nom()) == null) {
                i.remove();
            }
        }
    }

    /**
     * Time in milliseconds recorded by updateTimeLastRessourceFree, read by code in the same
     * package.
     */
    long timeLastRessourceFree() {
        return timeLastRessourceFree;
    }

    void updateTimeLastRessourceFree() {
        timeLastRessourceFree = System.currentTimeMillis();
    }

    /**
     * Starts a Select on this connection for the given fields.
     */
    public Select select(Data...listeDatas) {
        return new Select(this, listeDatas);
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }


    public char getDelimiterBegin() {
        return delimiterBegin;
    }



    public char getDelimiterEnd() {
        return delimiterEnd;
    }


    /**
     * Character set kept from the constructor; getRequeteCreateTable reads it to add a charset
     * clause for MySQL.
     */
    protected Encodage typeCharset = new Encodage("UTF-8");
    /**
     * Dialect of this object, used throughout to choose SQL syntax, index lookups and the
     * fermeQuery closing rule.
     */
    public TypeSGBD typeSGBD;


    /* CONSTRUCTOR DECLARATION */
    protected SGBD(int driverInit, String classNameJdbc, String host_, String database_, String user_, String password_, TypeSGBD typeSGBD_, Encodage typeCharset_) throws ClassNotFoundException {
        // Delegates to the full constructor with createIfNotExists, compaction and SSL all false.
        this(0, classNameJdbc, host_, database_, user_, password_, typeSGBD_, typeCharset_, false, false, false);
    }

    protected SGBD(String classNameJdbc, String host_, String database_, String user_, String password_, TypeSGBD typeSGBD_, Encodage typeCharset_) throws ClassNotFoundException {
        this(0, classNameJdbc, host_, database_, user_, password_, typeSGBD_, typeCharset_, false, false, false);
    }

    protected SGBD(String classNameJdbc, String host_, String database_, String user_, String password_, TypeSGBD typeSGBD_, Encodage typeCharset_, boolean useSSL) throws ClassNotFoundException {
        this(0, classNameJdbc, host_, database_, user_, password_, typeSGBD_, typeCharset_, false, false, useSSL);
    }

    protected SGBD(int driverInit, String classNameJdbc, String host_, String database_, String user_, String password_, TypeSGBD typeSGBD_, Encodage typeCharset_, boolean createIfNotExists_, boolean compactageDmd_) throws ClassNotFoundException {
        this(0, classNameJdbc, host_, database_, user_, password_, typeSGBD_, typeCharset_, createIfNotExists_, compactageDmd_, false);
    }

    /**
     * Stores the connection settings and loads the JDBC driver class by name when one is given, so
     * a missing driver surfaces as ClassNotFoundException; no connection is opened here.
     */
    protected SGBD(int driverInit, String classNameJdbc, String host_, String database_, String user_, String password_, TypeSGBD typeSGBD_, Encodage typeCharset_, boolean createIfNotExists_, boolean compactageDmd_, boolean useSSL_) throws ClassNotFoundException {

        //initialisation des variables de la classe
        this.useSSL = useSSL_;
        this.typeSGBD = typeSGBD_;
        this.host = host_;
        this.database = database_;
        this.user = user_;
        this.password = password_;
        // A null charset keeps the UTF-8 default of typeCharset.
        if (typeCharset_ != null)
            this.typeCharset = typeCharset_;

        if (classNameJdbc != null) {
            Class.forName(classNameJdbc);
        }

        this.createIfNotExists = createIfNotExists_;
    }

    /**
     * Builds an object with only a dialect set; it has no host or database, so connect() opens
     * nothing.
     */
    public SGBD(TypeSGBD typeSGBD_) throws ClassNotFoundException {
        this(0, null, null, null, null, null, typeSGBD_, null, false, false, false);
    }

    /**
     * Opens a new connected object with the same type, host, database, credentials, charset and
     * SSL flag as the source, in "rw" mode.
     */
    public static SGBD getNew(SGBD sgbdSrc) throws SQLException, ClassNotFoundException {
        return getNew(sgbdSrc.typeSGBD, sgbdSrc.host, sgbdSrc.database, sgbdSrc.user, sgbdSrc.password, sgbdSrc.typeCharset, false, "rw", sgbdSrc.useSSL, true);
    }


    public static SGBD getNew(TypeSGBD typeSGBD, String hostDatabase, String nameDatabase, String userDatabase, String password, boolean connect) throws SQLException {
        return getNew(typeSGBD, hostDatabase, nameDatabase, userDatabase, password, new Encodage("utf-8"), false, "rw", false, connect);
    }

    public static SGBD getNew(TypeSGBD typeSGBD, String hostDatabase, String nameDatabase, String userDatabase, String password, Encodage encodage, boolean createIfNotExist) throws SQLException {
        return getNew(typeSGBD, hostDatabase, nameDatabase, userDatabase, password, encodage, createIfNotExist, "rw", false, true);
    }

    /**
     * Factory choosing the subclass for the dialect; each branch passes only the arguments its
     * constructor takes, so parameters such as encoding or SSL reach MySQL only. Other types get a
     * bare SGBD with no connection.
     */
    public static SGBD getNew(TypeSGBD typeSGBD, String hostDatabase, String nameDatabase, String userDatabase, String password,
                              Encodage encodage, boolean createIfNotExist, String openMode, boolean useSSL, boolean connect) throws SQLException {
        SGBD sgbd = null;
        try {
            switch (typeSGBD) {
                case Access:
                    sgbd = new SGBDMSAccess(nameDatabase, userDatabase, password, createIfNotExist, connect);
                    break;
                case Excel:
                    sgbd = new SGBDExcel(nameDatabase, createIfNotExist, openMode, connect);
                    break;
                case CSV:
                    sgbd = new SGBDCSV(nameDatabase, connect);
                    break;
                case MySQL:
                    sgbd = new SGBDMySQL(hostDatabase, nameDatabase, userDatabase, password, encodage, useSSL, connect);
                    break;
                case SQLServer:
                    sgbd = new SGBDSQLServer(hostDatabase, nameDatabase, userDatabase, password, connect);
                    break;
                case H2:
                    sgbd = new SGBDH2(nameDatabase, userDatabase, password, connect);
                    break;
                case Oracle:
                    sgbd = new SGBDOracle(hostDatabase, nameDatabase, userDatabase, password, connect);
                    break;
                case PostgreSQL:
                    sgbd = new SGBDPostgreSQL(hostDatabase, nameDatabase, userDatabase, password, false, connect);
                    break;
                default:
                    sgbd = new SGBD(typeSGBD);
            }
        } catch (ClassNotFoundException ex) {
            LoggerAppli.log(ex);
            // A missing driver class is wrapped in SQLException so callers handle a single
            // exception type.
            throw new SQLException(ex);
        }
        return sgbd;
    }

    /**
     * Attaches this object to a pool and returns it for chaining; afterwards close() returns it to
     * that pool.
     */
    public SGBD owner(PoolSGBD poolSGBDOwner) {
        this.poolSGBDOwner = poolSGBDOwner;
        return this;
    }

    /*
     * Renvoi la premiere valeur d'une requete sql
     -------------------------------------------*/
    public Integer getInt(String requete) throws SQLException {
        // Returns the first column of the first row, or null when there is no row.
        return getInt(requete, null);
    }

    /*
     * Renvoi la premiere colonne du resultset
     -------------------------------------------*/
    public HashSet<Integer> getInts(String requete) throws SQLException {
        // LinkedHashSet drops repeated values while keeping the order in which the rows were read.
        HashSet<Integer> ret = new LinkedHashSet<>();
        ResultSet rs = ouvreQuery(requete);
        while (rs.next()) {
            ret.add(rs.getInt(1));
        }
        fermeQuery(rs);
        return ret;
    }

    /*
     * Renvoi la premiere valeur d'une requete sql
     -------------------------------------------*/
    public Integer getInt(String requete, Integer defaultValIfNotFound) throws SQLException {
        // Only the first row is read; defaultValIfNotFound is returned when the result is empty.
        Integer ret;
        ResultSet rs = ouvreQuery(requete);
        if (rs.next()) {
            ret = rs.getInt(1);
        } else {
            ret = defaultValIfNotFound;
        }
        fermeQuery(rs);
        return ret;
    }

    /*
     * Renvoi la premiere colonne du resultset
     -------------------------------------------*/
    public HashSet<String> getStrings(String requete) throws SQLException {
        HashSet<String> ret = new LinkedHashSet<>();
        ResultSet rs = ouvreQuery(requete);
        while (rs.next()) {
            ret.add(rs.getString(1));
        }
        fermeQuery(rs);
        return ret;
    }

    /*
     * Renvoi la premiere colonne de la derniere ligne d'une requete sql
     -------------------------------------------*/
    public String getString(String requete) throws SQLException {
        // Reads all rows and keeps the value of the last one, or null when there is none.
        String ret = null;
        ResultSet rs = ouvreQuery(requete);
        while (rs.next()) {
            ret = rs.getString(1);
        }
        fermeQuery(rs);
        return ret;
    }

    /*
     * Renvoi la premiere colonne de la derniere ligne d'une requete sql avec prépare
     ---------------------------------------------------------*/
    public String getStringWithPrepare(String requetePrepare, Object...params) throws SQLException {
        String ret = null;
        ResultSet rs = ouvreQueryWithPrepare(requetePrepare, params);
        while (rs.next()) {
            ret = rs.getString(1);
        }
        fermeQuery(rs);
        return ret;
    }

    /*
     * Renvoi les valeurs distinctes de la premiere colonne d'une requete sql avec prépare
     ---------------------------------------------------------*/
    public String[] getStringsWithPrepare(String requetePrepare, Object...params) throws SQLException {
        // Repeated values are removed and first-seen order is kept before the set is turned into
        // an array.
        HashSet<String> ret = new LinkedHashSet<>();
        ResultSet rs = ouvreQueryWithPrepare(requetePrepare, params);
        while (rs.next()) {
            ret.add(rs.getString(1));
        }
        fermeQuery(rs);
        return ret.toArray(new String[0]);
    }

    /**
     * Statements made here are scrollable and read-only; ouvreQuery creates one per query, and
     * fermeQuery closes it.
     */
    public Statement createStatement() throws SQLException {
            Statement newStatement = connection.createStatement(
                    ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            return newStatement;
    }

    public PreparedStatement prepareStatement(String query) throws SQLException {
        PreparedStatement newStatement = connection.prepareStatement(query, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
        return newStatement;
    }


    /**
     * Builds the CREATE TABLE text including primary and unique key constraints.
     */
    public StringBuilder getRequeteCreateTable(Datas_2 datas) {
        return getRequeteCreateTable(datas, true);
    }

    /**
     * Declares each field as "[name] TYPE," and removes the final comma; for table Client with id
     * INT and nom VARCHAR(50) plus a primary key, it gives "create table [Client] ([id] INT,[nom]
     * VARCHAR(50), CONSTRAINT [idxClient] PRIMARY KEY ([id]))".
     */
    public StringBuilder getRequeteCreateTable(Datas_2 datas, boolean withIndex) {
        StringBuilder requete = new StringBuilder(String.format("create table [%s] (", datas.getNom()));
        for (Data<?> data : datas) {
            requete.append(String.format("[%s] %s,", data.nom(), convertTypeToSQL(data)));
        }
        requete.deleteCharAt(requete.length() - 1);

        if (withIndex) {
            //définition des index (clef unique et clef primaire)
            DataIndex dataIndexClefPrimaire = datas.getDataIndex(TypeIndex.ClefPrimaire);
            DataIndex dataIndexClefUnique = datas.getDataIndex(TypeIndex.ClefUnique);
            if (dataIndexClefPrimaire != null) {
                // A primary key named "IndexPrimaire" or "PrimaryKey" is renamed to "idx" plus the
                // table name, and this changes the DataIndex held by the record itself.
                if (dataIndexClefPrimaire.nom.equals("IndexPrimaire") || dataIndexClefPrimaire.nom.equals("PrimaryKey"))
                    dataIndexClefPrimaire.nom = "idx" + datas.getNom();
                requete.append(String.format(", CONSTRAINT [%s] PRIMARY KEY (%s)", dataIndexClefPrimaire.nom, convertSQLListeNomsChamps(dataIndexClefPrimaire.clefs)));
            }

            if (dataIndexClefUnique != null) {
                requete.append(String.format(", CONSTRAINT [%s] UNIQUE (%s)", dataIndexClefUnique.nom
                        , convertSQLListeNomsChamps(dataIndexClefUnique.clefs)));
            }
        }

        requete.append(")");
        // The utf8 default charset is added only for MySQL and only when the charset object
        // reports the value 1.
        if (typeSGBD == TypeSGBD.MySQL && typeCharset.getVal() == 1)
            requete.append(" DEFAULT CHARSET=utf8");
        return requete;
    }

    /*
     * Décode la liste des champs
     */
    public Datas_2 getStructureTable(String nomTable, boolean withIndex) throws SQLException {
        // The "where 1=0" filter returns no rows but still gives the column metadata; since the
        // query does not end with "where 0=1", a failure here still goes through ouvreQuery's
        // reconnect path.
        ResultSet rs = ouvreQuery(String.format("select * from [%s] where 1=0", nomTable));
        Datas_2 ret = getStructureTable(rs, nomTable, withIndex);
        fermeQuery(rs);
        return ret;
    }

    /**
     * Builds a Datas_2 named after the table whose fields mirror the result columns, mapping each
     * JDBC type to a field type, then adds the table's indexes when withIndex is true and the
     * source is not CSV. An unmapped column type throws SQLException naming the table, column and
     * type code.
     */
    public Datas_2 getStructureTable(ResultSet rs, String nomTable, boolean withIndex) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        // Without a table name, the name reported for the first column is used.
        if (StringFct.isNullOrEmpty(nomTable))
            nomTable = rsmd.getTableName(1);
        Datas_2 listeDatas = new Datas_2(nomTable);

        int colCount = rsmd.getColumnCount();
        for (int i = 1; i <= colCount; i++) {
            Data<?> data = null;
            int types = rsmd.getColumnType(i);

            switch (types) {
                case Types.LONGNVARCHAR:
                case Types.NVARCHAR:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.BLOB:
                case Types.CLOB:
                    // a size the driver does not know (0, as CSV files give) leaves the default size of a text Data
                    data = rsmd.getPrecision(i) > 0 ? new Data<String>(listeDatas, rsmd.getColumnLabel(i), rsmd.getPrecision(i), "") : new Data<String>(listeDatas, rsmd.getColumnLabel(i), "");
                    break;
                case Types.BOOLEAN:
                case Types.TINYINT:
                case Types.BIT:
                    new Data<>(listeDatas, rsmd.getColumnLabel(i), false);
                    break;
                case Types.SMALLINT:
                    if (smallintIsBoolean)
                        new Data<>(listeDatas, rsmd.getColumnLabel(i), false);
                    else
                        data = new Data<>(listeDatas, rsmd.getColumnLabel(i), 0);
                    if (rsmd.isAutoIncrement(i))
                        data.isAutoInc(true);
                    break;
                case Types.INTEGER:
                case Types.BIGINT:
                    data = new Data<>(listeDatas, rsmd.getColumnLabel(i), 0);
                    if (rsmd.isAutoIncrement(i))
                        data.isAutoInc(true);
                    break;
                case Types.NULL:
                    data = new Data<String>(listeDatas, rsmd.getColumnLabel(i), rsmd.getPrecision(i), "");
                    LoggerAppli.log("Types NULL on table " + nomTable);
                    break;
                case Types.NUMERIC:
                    // NUMERIC columns of precision 1 become boolean fields, scale 0 becomes
                    // integer, and any other scale becomes NUMERIC.
                    if (rsmd.getPrecision(i) == 1)
                        new Data<>(listeDatas, rsmd.getColumnLabel(i), false);
                    else if (rsmd.getScale(i) == 0)
                        new Data<>(listeDatas, Types.INTEGER, rsmd.getColumnLabel(i));
                    else
                        new Data<>(listeDatas, Types.NUMERIC, rsmd.getColumnLabel(i));
                    break;
                case Types.DECIMAL:
                    new Data<>(listeDatas, Types.DECIMAL, rsmd.getColumnLabel(i));
                    break;
                case Types.FLOAT:
                    new Data<>(listeDatas, Types.FLOAT, rsmd.getColumnLabel(i));
                    break;
                case Types.REAL:
                    new Data<>(listeDatas, Types.REAL, rsmd.getColumnLabel(i));
                    break;
                case Types.DOUBLE:
                    new Data<>(listeDatas, Types.DOUBLE, rsmd.getColumnLabel(i));
                    break;
                case Types.TIMESTAMP:
                case Types.DATE:
                    new Data<>(listeDatas, Types.DATE, rsmd.getColumnLabel(i));
                    break;
                default:
                    throw new SQLException(String.format("getStructureTable %s, Field %s, type not found %d", nomTable, rsmd.getColumnLabel(i), types));
            }

        }
        //on renseigne les index de la table
        if (withIndex && typeSGBD != TypeSGBD.CSV) {
            // Index metadata is looked up differently by dialect: Oracle receives the delimited
            // table name, H2 the raw name without catalog or schema, and the others the current
            // catalog and schema.
            DatabaseMetaData meta = connection.getMetaData();
            ResultSet indexInfo, rsPrimaryKey;
            if (typeSGBD == TypeSGBD.Oracle) {
                indexInfo = meta.getIndexInfo(null, null, delimiterBegin + nomTable + delimiterEnd, false, false);
                rsPrimaryKey = meta.getPrimaryKeys(null, null, delimiterBegin + nomTable + delimiterEnd);
            } else if (typeSGBD == TypeSGBD.H2) {
                indexInfo = meta.getIndexInfo(null, null, (nomTable), false, false);
                rsPrimaryKey = meta.getPrimaryKeys(null, null, nomTable);
            } else {
                indexInfo = meta.getIndexInfo(connection.getCatalog(), connection.getSchema(), nomTable, false, false);
                rsPrimaryKey = meta.getPrimaryKeys(connection.getCatalog(), connection.getSchema(), nomTable);
            }
            String nomClefPrimaire = null;
            // Only the first primary key row is read, since all its rows share one PK_NAME.
            if (rsPrimaryKey.next())
                nomClefPrimaire = rsPrimaryKey.getString("PK_NAME");

            DataIndex dataIndex = null;
            // Consecutive rows with the same INDEX_NAME add columns to the current DataIndex, so a
            // multi-column index is assembled only if the driver returns its rows together; index
            // rows whose column is not a field of the structure are skipped.
            while (indexInfo.next()) {
                boolean dbNoneUnique = indexInfo.getBoolean("NON_UNIQUE");
                String dbIndexName = indexInfo.getString("INDEX_NAME");
                String dbColumnName = indexInfo.getString("COLUMN_NAME");
                //retire les guillemets autour du nom de champ
                if (dbColumnName != null) {
                    dbColumnName = dbColumnName.replace("\"", "");
                }
                Data<?> dataClef = listeDatas.getData(dbColumnName);
                if (dataClef != null) {
                    TypeIndex typeIndex;
                    // An index counts as the primary key when its name matches PK_NAME, or on H2
                    // when it is unique and its name starts with PRIMARY_KEY; the others are
                    // unique or non-unique according to NON_UNIQUE.
                    if (dbIndexName.equals(nomClefPrimaire) || ((typeSGBD == TypeSGBD.H2) && (dbIndexName.indexOf("PRIMARY_KEY") == 0) && !dbNoneUnique))
                        typeIndex = TypeIndex.ClefPrimaire;
                    else
                        typeIndex = dbNoneUnique ? TypeIndex.ClefNonUnique : TypeIndex.ClefUnique;

                    if (dataIndex != null && dataIndex.nom.equals(dbIndexName)) {
                        dataIndex.addClef(dataClef);
                    } else {
                        dataIndex = new DataIndex(typeIndex, dbIndexName, dataClef);
                        listeDatas.addIndex(dataIndex);
                    }

                }
            }
            indexInfo.close();
            rsPrimaryKey.close();
        }
        return listeDatas;
    }

    public String getStrValeurFalse() {
        return strValeurFalse;
    }

    public String getStrValeurTrue() {
        return strValeurTrue;
    }


    /* METHODS DECLARATION  */

    public java.sql.Connection getConnection() {
        return connection;
    }

    /**
     * Opens the connection with user and password when a user is set, else with the stored
     * properties, else with the URL alone, and then creates the shared statement.
     */
    public void connect() throws SQLException {
        // When host and database are both null nothing is opened, and the statement is created on
        // whatever connection setConnection installed.
        if (database != null || host != null) {

            if (user != null) {
                connection = DriverManager.getConnection(
                        getDbUrl(host, database),
                        user,
                        password);
            } else {
                if (props != null)
                    connection = DriverManager.getConnection(
                            getDbUrl(host, database), props);
                else
                    connection = DriverManager.getConnection(
                            getDbUrl(host, database));
            }
        }
        statement = connection.createStatement();
    }


    /**
     * Builds an object with no settings and no connection.
     */
    public SGBD() {
        initDriver();
    }

    @Override
    public void close() {
        close(false, false);
    }

    /**
     * forceShutDown is not read here. With a pool owner, and unless dontCheckPoolSGBDOwner is
     * true, the object is given back to the pool; otherwise the shared statement and the
     * connection are closed, and errors are logged.
     */
    public void close(boolean forceShutDown, boolean dontCheckPoolSGBDOwner) {
        if (poolSGBDOwner != null && !dontCheckPoolSGBDOwner) {
            poolSGBDOwner.closeSGBD(this);
        } else {
            try {
                if (statement != null)
                    statement.close();
                if (connection != null)
                    connection.close();
            } catch (SQLException ex) {
                LoggerAppli.log(ex);
            }
        }
    }

    // Méthodes "surchargable"
    protected String getDbUrl(String host, String database) {
        // Returns an empty URL in this class; dialect classes provide the real JDBC URL that
        // connect() passes to DriverManager.
        return "";
    }

    @Deprecated
    public int countSQLOld(String requeteOuTable) {
        // Same count as countSQL, but errors are logged and 0 is returned.
        int ret = 0;
        try {
            ret = countSQL(requeteOuTable);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Accepts either a bare table name or a full query and counts its rows; "Client" gives "select
     * count(*) as nbEnr from [Client]", and "select a from T where x=1 order by a" gives "select
     * count(*) as nbEnr from T where x=1".
     */
    public int countSQL(String requeteOuTable) throws SQLException {
        int ret = 0;

        // " FROM " and " ORDER BY " in any letter case are normalised to lower case so the indexOf
        // searches below find them.
        requeteOuTable = requeteOuTable.replaceAll("(?i) from ", " from ").replaceAll("(?i) order by ", " order by ");

        String finRequete;
        int posFrom = requeteOuTable.indexOf(" from ");

        // Text without " from " is treated as a table name.
        if (posFrom == -1)
            finRequete = "from [" + requeteOuTable + "]";
        else
            finRequete = requeteOuTable.substring(posFrom);

        // The order by part is removed from the count query; a sorted count is refused by some
        // databases and the sort does not change the count.
        int posOrderBy = finRequete.indexOf(" order by ");
        if (posOrderBy > 0)
            finRequete = StringFct.left(finRequete, posOrderBy);

        String requete = String.format("select count(*) as nbEnr %s", finRequete);
        ResultSet rs = ouvreQuery(convertSQLRequete(requete));
        if (rs.next())
            ret = rs.getInt(1);
        fermeQuery(rs);
        return ret;
    }

    /**
     * Counts the rows of a table, adding the filter as a where clause only when it is not empty,
     * and reads the count by its nbEnr alias.
     */
    public int countSQLFiltre(String nomTable, String filtre) throws SQLException {
        int ret = 0;
        String requete = String.format("select count(*) as nbEnr from [%s] ", nomTable);
        if (filtre != null && filtre.length() > 0)
            requete += " where " + filtre;
        ResultSet pQuery = ouvreQuery(requete);
        if (pQuery.next()) {
            ret = pQuery.getInt("nbEnr");
        }
        fermeQuery(pQuery);
        return ret;
    }

    public ResultSet ouvreQueryWithPrepare(StringBuilder requetePrepare, Data...params) throws SQLException {
        return ouvreQueryWithPrepare(requetePrepare.toString(), params);
    }

    public ResultSet ouvreQueryWithPrepare(String requetePrepare, Data...params) throws SQLException {
        return ouvreQueryWithPrepare(requetePrepare, true, params);
    }

    public ResultSet ouvreQueryWithPrepare(String requetePrepare, Object...params) throws SQLException {
        return ouvreQueryWithPrepare(requetePrepare, true, params);
    }

    /**
     * The statement is left open when the query succeeds, since the returned ResultSet needs it;
     * the caller releases both with fermeQuery. On failure the statement is closed, and the call
     * retries once after a successful reconnection.
     */
    public ResultSet ouvreQueryWithPrepare(String requetePrepare, boolean firstTry, Object...params) throws SQLException {
        ResultSet rs;
        PreparedStatement statementQuery = null;
        try {
            statementQuery = prepareStatement(convertSQLRequete(requetePrepare));
            {
                int i = 0;
                if (params != null)   //normalement params ne peut pas être null, mais si ca plante c'est une sécuritée
                    for (Object data: params) {
                        i++;
                        statementQuery.setObject(i, data);
                    }
                // Parameters were bound from index 1 in the order given, and none are bound when
                // params is null.
                rs = statementQuery.executeQuery();

            }
            return rs;
        } catch (SQLException ex) {
            if (statementQuery != null)
                statementQuery.close();
            LoggerAppli.log(ex);
            if (firstTry) {
                if (reconnectIfDisconnected()) {
                    return ouvreQueryWithPrepare(requetePrepare, false, params);
                }
                else {
                    throw ex;
                }
            }
            else throw ex;
        }
    }

    /**
     * Data version of the prepared query: null field values are bound with setNull and the field's
     * SQL type, others with their value.
     */
    public ResultSet ouvreQueryWithPrepare(String requetePrepare, boolean firstTry, Data...params) throws SQLException {
        ResultSet rs;
        PreparedStatement statementQuery = null;
        try {
            statementQuery = prepareStatement(convertSQLRequete(requetePrepare));
            {
                int i = 0;
                for (Data<?> data: params) {
                    if (data.getWithNull() == null) {
                        i++;
                        statementQuery.setNull(i, data.getDataType());
                    }
                    else {
                        i++;
                        statementQuery.setObject(i, data.get());
                    }
                }

                rs = statementQuery.executeQuery();

            }
            return rs;
        } catch (SQLException ex) {
            if (statementQuery != null)
                statementQuery.close();
            LoggerAppli.log(ex);
            if (firstTry) {
                if (reconnectIfDisconnected()) {
                    return ouvreQueryWithPrepare(requetePrepare, false, params);
                }
                else {
                    throw ex;
                }
            }
            else throw ex;
        }
    }

    /**
     * Formats the query with String.format before running it, so literal percent signs in the text
     * must be written as %%.
     */
    public ResultSet ouvreQuery(String requete, Object...args) throws SQLException {
        return ouvreQuery(String.format(requete, args));
    }

    /**
     * Runs the query on a new scrollable statement after converting bracket delimiters; on failure
     * the statement is closed and, after a successful reconnection, the query is tried once more
     * on a fresh statement.
     */
    public ResultSet ouvreQuery(String requete) throws SQLException {
        Statement statementQuery = null;
        ResultSet rs = null;
        try {
            statementQuery = createStatement();
            rs = statementQuery.executeQuery(convertSQLRequete(requete));
        } catch (SQLException ex) {
            if (statementQuery != null) {
                try {
                    statementQuery.close();
                } catch (SQLException ex1) {
                }
            }
            // Queries ending with "where 0=1", as isTableExist sends them, rethrow at once without
            // logging or a reconnect attempt, because a missing table is an expected answer there.
            if (requete.endsWith("where 0=1"))
                throw ex;
            LoggerAppli.log(convertSQLRequete(requete));
            if (reconnectIfDisconnected()) {
              statementQuery = createStatement();
              try {
                    rs = statementQuery.executeQuery(convertSQLRequete(requete));
              } catch (SQLException ex1) {
                if (statementQuery != null) {
                    statementQuery.close();
                }
                throw ex1;
              }
            } else {
                throw ex;
            }
        }
        return rs;
    }

    /*
     * Ferme le ResultSet et son Statement
     ----------------------------------------*/
    public void fermeQuery(ResultSet resultSet) {
        // Closes a result set and the statement that produced it; errors are logged, and a null
        // result set is ignored.
        try {
            // For SQL Server the isClosed check is skipped and the result set is always closed;
            // other drivers close only a result set that is still open.
            if (resultSet != null && (typeSGBD == TypeSGBD.SQLServer
                    || !resultSet.isClosed())) {
                Statement statementRS = resultSet.getStatement();
                resultSet.close();
                if (statementRS != null)
                    statementRS.close();
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }

    /*
     * Exécution d'une requête SQL d'update
     --------------------------------------*/
    public int execSQL(String requete) throws SQLException {
        // Runs an update on the shared statement after converting delimiters and returns the
        // affected row count; on failure it retries once if a reconnection happened, otherwise it
        // logs the SQL and rethrows.
        int ret = 0;
        {
            try {
                ret = statement.executeUpdate(convertSQLRequete(requete));
            } catch (SQLException ex) {
                if (reconnectIfDisconnected()) {
                    ret = statement.executeUpdate(convertSQLRequete(requete));
                }
                else {
                    LoggerAppli.log(convertSQLRequete(requete));
                    throw ex;
                }
            }
        }
        return ret;
    }

    /**
     * Same retry rule as execSQL, passing the generated-keys flag so getLastInsertID can read the
     * new key afterwards.
     */
    public int execSQLWithAutoGenerateKey(String requete, int autoGeneratedKeys) throws SQLException {
        int ret = 0;
        {
            try {
                ret = statement.executeUpdate(convertSQLRequete(requete), autoGeneratedKeys);
            } catch (SQLException ex) {
                if (reconnectIfDisconnected()) {
                    ret = statement.executeUpdate(convertSQLRequete(requete), autoGeneratedKeys);
                }
                else {
                    LoggerAppli.log(convertSQLRequete(requete));
                    throw ex;
                }
            }
        }
        return ret;
    }

    /**
     * Limit clause support used by getFirstDataSGBD; false until setSQLLimitSupport is called.
     */
    private Boolean SQLLimitSupport = false;

    /**
     * Formats the text with String.format and then runs it like execSQL, with the same single
     * retry after reconnection.
     */
    public int execSQLFormat(String requete, Object...args) throws SQLException {
        int ret = 0;
        requete = String.format(requete, args);
        try {
            ret = statement.executeUpdate(convertSQLRequete(requete));
        } catch (SQLException ex) {
            if (reconnectIfDisconnected()) {
                ret = statement.executeUpdate(convertSQLRequete(requete));
            }
            else {
                LoggerAppli.log(convertSQLRequete(requete));
                throw ex;
            }
        }
        return ret;
    }

    /* Supprime une table
     -----------------------------------------*/
    public boolean supprimeTable(String nomTable) throws SQLException {
        // Drops the table only when it exists, and returns whether a drop was run.
        boolean ret = false;
        if (isTableExist(nomTable)) {
            execSQL(String.format("Drop Table [%s]", nomTable));
            ret = true;
        }
        return ret;
    }

    /**
     * convertSQLListeNomsChamps  : Retourne une liste de nom de champs pour SQL
     */
    public String convertSQLListeNomsChamps(List<Data<?>> list) {
        // Joins field names as "[a],[b]"; an empty list gives "".
        String ret = "";
        if (list.size() > 0) {
            for (Data<?> data : list) {
                if (ret.length() > 0) {
                    ret += ",";
                }
                ret += "[" + data.nom() + "]";
            }
        }
        return ret;
    }

    /**
     * convertSQLTxt  : Retourne une valeur formaté pour SQL
     */
    public String convertSQLTxt(String txt) {
        // Single quotes are doubled inside the literal, so O'Neil becomes 'O''Neil', and null
        // becomes the SQL keyword null.
        if (txt == null)
            return "null";
        else
            return "'" + txt.replace("'", "''") + "'";
    }

    public String convertSQLTxt(double valeur) {
        // Any comma in the text form is turned into a point so the SQL always uses a decimal
        // point.
        String val = String.valueOf(valeur);
        return val.replace(",", ".");
    }

    public String convertSQLTxt(Float valeur) {
        String val = String.valueOf(valeur);
        return val.replace(",", ".");
    }

    public String convertSQLTxt(BigDecimal valeur) {
        String val = String.valueOf(valeur);
        return val.replace(",", ".");
    }

    public String convertSQLTxt(Double valeur) {
        String val = String.valueOf(valeur);
        return val.replace(",", ".");
    }
    /**
     * Writes the dialect's true or false string, 1 or 0 by default.
     */
    public String convertSQLTxt(Boolean valeur) {
        return valeur ? getStrValeurTrue() : getStrValeurFalse();
    }

    public String convertSQLTxt(Integer valeur) {
        return String.valueOf(valeur);
    }

    /**
     * Uses getWithNull, so a field with no value is written as null instead of its default.
     */
    public <T> String convertSQLTxt(Data<T> data) throws SQLException {
        return convertSQLTxt(data.getWithNull());
    }

    /**
     * Dispatches on the runtime type to the matching literal writer; KeyString values are written
     * as their quoted key, and Integer, null or any other value fall through to String.valueOf, so
     * null becomes null unquoted.
     */
    public String convertSQLTxt(Object valeur) throws SQLException {
        if (valeur instanceof String) {
            return convertSQLTxt((String) valeur);
        }
        else if (valeur instanceof Double) {
            return convertSQLTxt((Double) valeur);
        }
        else if (valeur instanceof Boolean) {
            return convertSQLTxt((Boolean) valeur);
        }
        else if (valeur instanceof Date) {
            return convertSQLTxt((Date) valeur);
        }
        else if (valeur instanceof Float) {
            return convertSQLTxt((Float) valeur);
        }
        else if (valeur instanceof BigDecimal) {
            return convertSQLTxt((BigDecimal) valeur);
        }
        else if (valeur instanceof KeyString) {
            return convertSQLTxt(((KeyString) valeur).getKey());
        }
        else {
            return String.valueOf(valeur);
                    }
    }



    /**
     * Get String SQL
     */
    public String getString(ResultSet rs, String fieldName) throws SQLException {
        // A SQL NULL is returned as "" so callers never receive null.
        String ret = rs.getString(fieldName);
        if (ret == null) ret = "";
        return ret;
    }

    public int incrementeChamp(String nomTable, String nomChamp) throws SQLException {
        return incrementeChamp(nomTable, nomChamp, 1);
    }

    /* Ajoute increment à un champ et renvoi le résultat
     -----------------------------------------*/
    public int incrementeChamp(String nomTable, String nomChamp, int increment) throws SQLException {
        // Reads the column from the first row, adds the increment, and writes the result to every
        // row of the table, since the update has no where clause; with 41 stored and an increment
        // of 1, 42 is written and returned.
        int valChamp = 0;
        String requete = String.format("select [%s] from [%s]", nomChamp, nomTable);
        ResultSet rs = ouvreQuery(requete);
        try {
            if (rs.next()) {
                // With no row, valChamp stays 0, and the update that follows changes nothing.
                valChamp = rs.getInt(nomChamp) + increment;
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
            fermeQuery(rs);
            throw ex;
        }
        fermeQuery(rs);
        // Mise à jour
        requete = String.format("update [%s] Set [%s] = %d", nomTable, nomChamp, valChamp);
        // The read and the update are two separate statements, so no lock holds the value between
        // them.
        execSQL(requete);
        return valChamp;
    }

    /**
     * ConvertTypeToSQL : retourne le type SQL correspondant au champ
     */
    public String convertTypeToSQL(Data<?> field) {
        // Maps a field to a column type for the current dialect; an unmapped type is logged and
        // null is returned, which callers then put in the SQL text.
        String ret = null;
        switch (field.getDataType()) {
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                // Lengths above varcharSizeMax switch to strTextSQL; with the default of 4000, a
                // length of 5000 gives TEXT and a length of 50 gives VARCHAR(50).
                if (field.getMaxLength() > varcharSizeMax)
                    ret = strTextSQL;
                else
                    ret = String.format("VARCHAR(%d)", field.getMaxLength());
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // getMaxLength is used as the total digit count and getPrecision as the digits
                // after the point.
                ret = String.format("DECIMAL(%d,%d)", field.getMaxLength(), field.getPrecision());
                break;
            case Types.INTEGER:
                // Auto-increment integers become COUNTER for Access, INT IDENTITY for SQL Server,
                // and INT AUTO_INCREMENT for every other dialect.
                if (field.isAutoInc()) {
                    switch (typeSGBD) {
                        case Access:
                            ret = "COUNTER";
                            break;
                        case SQLServer:
                            ret = "INT IDENTITY";
                            break;
                        default:
                            ret = "INT AUTO_INCREMENT ";
                            break;
                    }

                } else {
                    ret = "INT";
                    // A default value is written as a DEFAULT clause except on SQL Server, where
                    // no default is added.
                    if (field.getDefaultVal() != null) {
                        if (typeSGBD == TypeSGBD.SQLServer)
                            ret += "";
                        else
                            ret += " DEFAULT " + String.valueOf(field.getDefaultVal());
                    }
                }
                break;
            case Types.FLOAT:
            case Types.REAL:
                ret = "FLOAT";
                break;
            case Types.DOUBLE:
                ret = "DOUBLE";
                // SQL Server gets FLOAT in place of DOUBLE.
                if (typeSGBD == TypeSGBD.SQLServer) {
                    ret = "FLOAT";
                }
                break;
            case Types.BOOLEAN:
                switch (typeSGBD) {
                    case Access:
                    case Excel:
                    case DBase:
                        ret = "YESNO";
                        break;
                    case SQLServer:
                        ret = "BIT";
                        break;
                    case Foxpro:
                        ret = "LOGICAL";
                        break;
                    default:
                        // Dialects without a fixed boolean type use strBooleanSQL, which a
                        // subclass can change with setStrBooleanSQL.
                        ret = strBooleanSQL;
                }
                break;
            case Types.DATE:
            case Types.TIMESTAMP:
                ret = strDateTimeSQL;
                break;
            default:
                LoggerAppli.log(String.format("convertTypeToSQL : unknow datatype %d", field.getDataType()));
        }

        return ret;
    }

    /**
     * Convert la requete dans les bons caractères spéciaux de CHAMPS et TABLES
     */
    public String convertSQLRequete(String src) {
        // Rewrites '[' and ']' to the dialect delimiters, but only outside single-quoted text;
        // with '"' as delimiter, select [a] from [t] where x='[b]' becomes select "a" from "t"
        // where x='[b]'. The output keeps the input length, since each bracket is replaced by one
        // character.
        StringBuilder         ret = new StringBuilder(src);
        int                     len = src.length();
        boolean                 texteEnCours = false;
        boolean                 delimiterEnCours = false;
        for (int i = 0; i < len; i++) {
            switch (src.charAt(i)) {
                // A quote inside a delimited name does not toggle the text state, so names such as
                // [l'id] are converted correctly.
                case '\'':
                    if (!delimiterEnCours) {
                        texteEnCours = !texteEnCours;
                    }
                    break;
                case '[':
                    // An opening bracket inside quoted text is kept as data.
                    if (!texteEnCours) {
                        ret.setCharAt(i, delimiterBegin);
                        delimiterEnCours = true;
                    }
                    break;
                case ']':
                    // A closing bracket is replaced only after an opening one was converted, so a
                    // stray ']' outside a name stays unchanged.
                    if (delimiterEnCours) {
                        ret.setCharAt(i, delimiterEnd);
                        delimiterEnCours = false;
                    }
                    break;
            }
        }

        return  ret.toString();
    }

    /*
     * Création d'une table
     -----------------------------------------*/
    public void creerTable(Datas_2 datas) throws SQLException {
        // Creates the table without dropping an existing one first.
        creerTable(datas, false);
    }

    /**
     * creerTable : Création d'une table
     * Crée l'ensemble des colonnes de cette structure
     */
    public void creerTable(Datas_2 datas, boolean deleteIfExist) throws SQLException {
        // Nothing is done for a structure with no fields.
        if (datas.size() > 0) {
            if (deleteIfExist)
                supprimeTable(datas.getNom());
            // The CREATE statement already carries the primary and unique keys, so only non-unique
            // indexes remain to be created afterwards.
            StringBuilder requete = getRequeteCreateTable(datas);
            try  {
                execSQL(requete.toString());
            } catch (SQLException ex) {
                LoggerAppli.log("creerTable error on :" + requete.toString());
                throw ex;
            }

            //Création des clefs secondaires
            //ajout des clefs non unique si besoin
            List<DataIndex> listDataIndexNomUnique = datas.getListIndex(TypeIndex.ClefNonUnique);
            // Each non-unique index is created on its own, and a failure is logged without
            // stopping the others or undoing the table.
            if (listDataIndexNomUnique != null) {
                listDataIndexNomUnique.forEach((dataIndex) -> {
                    try {
                        createIndex(datas.getNom(), dataIndex);
                    } catch (Exception ex1) {
                        LoggerAppli.log(ex1);
                    }
                });
            }
        }

    }

    /*
     Teste si une table existe bien dans le dmd
     ------------------------------------------*/
    public boolean isTableExist(String nomTable) {
        // A table exists when a query on it with a false filter runs; any SQLException counts as
        // "does not exist", and a null or empty name gives false.
        boolean existe = false;
        if (StringFct.isNotNullOrEmpty(nomTable)) {
            try {
                {
                    // The "where 0=1" ending makes ouvreQuery rethrow at once instead of logging
                    // and probing the connection.
                    ResultSet rs = ouvreQuery("select * from [%s] where 0=1", nomTable);
                    existe = true;
                    fermeQuery(rs);
                }
            } catch (SQLException e) {
            }
        }
        return existe;
    }

    /**
     * Creates an unconnected object of the right subclass through its no-argument constructor;
     * other types get a bare SGBD, and a missing driver class gives null after logging.
     */
    public static SGBD getNew(TypeSGBD typeSGBD) {
        SGBD ret = null;
        try {
            switch (typeSGBD) {
                case Access:
                    ret = new SGBDMSAccess();
                    break;
                case MySQL:
                    ret = new SGBDMySQL();
                    break;
                case SQLServer:
                    ret = new SGBDSQLServer();
                    break;
                case H2:
                    ret = new SGBDH2();
                    break;
                default:
                    ret = new SGBD(typeSGBD);
            }
        } catch (ClassNotFoundException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }


    /**
     * When the update fails, fields missing from the table are removed from the record and the
     * update runs once more; a second failure propagates, and the removed fields stay removed.
     */
    public void updateAndRemoveFieldsOnError(Datas_2 datas) throws SQLException {
        try {
            update(datas);
        } catch (SQLException ex) {
            removeFieldsFromStructureTable(datas);
            update(datas);
        }
    }

    /**
     * Writes the fields whose isStockee is false and locates the row by the initial values of the
     * primary key, so a record whose key field was edited still updates its original row.
     */
    public void update(Datas_2 newDatas) throws SQLException {
        if (newDatas != null) {
            StringBuilder listeDataSQL = new StringBuilder();

            for (Data<?> data : newDatas) {
                // Fields whose isStockee returns true are left out of the SET list.
                if (!data.isStockee()) {
                    listeDataSQL.append("[").append(data.nom()).append("]=").append(convertSQLTxt(data)).append(",");
                }
            }
            if (listeDataSQL.length() > 1) {
                listeDataSQL.deleteCharAt(listeDataSQL.length() - 1);
                // No primary key on the structure gives a null where clause, which is turned into
                // an exception instead of an update of every row.
                String clefWhere = getWhereClauseInitVal(newDatas);
                if (StringFct.isNullOrEmpty(clefWhere))
                    throw new SQLException("No index define, unable to update table");
                execSQL(String.format("update [%s] set %s %s", newDatas.getNom(), listeDataSQL, clefWhere));
                // validUpdate is called only after the update succeeded, so a failed update leaves
                // the record's state unchanged.
                newDatas.validUpdate();
            }
        }
    }

    /**
     * Same SET list as update but with no where clause, so every row of the table receives these
     * values.
     */
    public void updateAllRecords(Datas_2 datas) throws SQLException {
        if (datas != null) {
            StringBuilder listeDataSQL = new StringBuilder();

            for (Data<?> data : datas) {
                if (!data.isStockee()) {
                    listeDataSQL.append("[").append(data.nom()).append("]=").append(convertSQLTxt(data)).append(",");
                }
            }
            if (listeDataSQL.length() > 1) {
                listeDataSQL.deleteCharAt(listeDataSQL.length() - 1);
                execSQL(String.format("update [%s] set %s", datas.getNom(), listeDataSQL));
                datas.validUpdate();
            }
        }
    }


    /**
     * Same recovery as updateAndRemoveFieldsOnError: on failure, fields not present in the table
     * are removed from the record and the insert is retried once.
     */
    public void insertAndRemoveFieldsOnError(Datas_2 datas) throws SQLException {
        try {
            insert(datas);
        } catch (SQLException ex) {
            removeFieldsFromStructureTable(datas);
            insert(datas);
        }
    }

    public void insert(Datas_2 datas) throws SQLException  {
        insert(datas, true);
    }

    /**
     * Inserts one row and, for an auto-increment field still at 0, stores the key generated by the
     * database into that field; with insertNullValue false, fields without a value are left out of
     * the column list.
     */
    public void insert(Datas_2 datas, boolean insertNullValue) throws SQLException  {
        StringBuilder listeDataSQL = new StringBuilder();
        StringBuilder listeChampsSQL = new StringBuilder();
        Data dataAutoIncGetLastId = null;

        for (Data<?> data : datas) {
            // Auto-increment fields with isStockee true are never sent; when such a field holds 0
            // it is the one that receives the generated key.
            if (data.isAutoInc() && data.isStockee()) {
                if (data.getInteger() == 0)
                    dataAutoIncGetLastId = data;
            } else {
                // Every other field is sent, except a null one when insertNullValue is false;
                // column names and values are built in the same order.
                if (insertNullValue || data.getWithNull() != null) {
                    listeChampsSQL.append("[").append(data.nom()).append("],");
                    listeDataSQL.append(convertSQLTxt(data)).append(",");
                }
            }
        }
        // When no column remains, no statement runs and validUpdate is not called.
        if (listeDataSQL.length() > 1) {
            listeDataSQL.deleteCharAt(listeDataSQL.length() - 1);
            listeChampsSQL.deleteCharAt(listeChampsSQL.length() - 1);
            String requete = String.format("insert into [%s] (%s) values (%s)", datas.getNom(), listeChampsSQL, listeDataSQL);
            // The insert requests generated keys on the shared statement so that getLastInsertID
            // can read them right after.
            execSQLWithAutoGenerateKey(requete, Statement.RETURN_GENERATED_KEYS);
            if (dataAutoIncGetLastId != null)
                dataAutoIncGetLastId.set(getLastInsertID());
            datas.validUpdate();
        }
    }

    /**
     * Deletes the row matched by the current primary key values; a structure without a primary key
     * throws instead of deleting anything.
     */
    public void delete(Datas_2 datas) throws SQLException {
        String clefWhere = getWhereClause(datas);
        if (!StringFct.isNullOrEmpty(clefWhere)) {
            String requete = String.format("delete from [%s] %s", datas.getNom(), clefWhere);
            execSQL(requete);
        } else
            throw new SQLException("unique index not found : " + datas.getNom());
    }

    /**
     * Deletes every row of the table, which must exist.
     */
    public void deleteAllDatas(String nomTable) throws SQLException {
        String requete = String.format("delete from [%s] ", nomTable);
        execSQL(requete);
    }

    /**
     * Updates each structure in turn with no column rename; the first failure stops the loop.
     */
    public void majFormatTables(Datas_2...tabDatas) throws SQLException {
        for (Datas_2 datas: tabDatas) {
            majFormatTable(datas, null, null);
        }
    }

    public boolean majFormatTable(Datas_2 datas) throws SQLException {
        return majFormatTable(datas, null, null);
    }

    /**
     * Brings an existing table in line with the structure and returns true when anything was
     * changed or the table had to be created. Columns are matched by name without regard to case;
     * changed types are altered, missing columns are added, columns absent from the structure are
     * dropped, and one column can be renamed from champARenommer to champRenomme.
     */
    public boolean majFormatTable(Datas_2 datas, String champARenommer, String champRenomme) throws SQLException {
        boolean isTableModifie = false;
        if (isTableExist(datas.getNom())) {
            List<String> listeRequetes = new ArrayList<>();
            // The live layout is read with its indexes so that the index counts can be compared at
            // the end.
            Datas_2 datasExistantes = getStructureTable(datas.getNom(), true);
            // Marks which existing columns the structure still uses; every unmarked column is
            // dropped later unless it is the one being renamed.
            boolean[] tabChampExiste = new boolean[datasExistantes.size()];
            for (int i = 0; i < datasExistantes.size(); i++) {
                tabChampExiste[i] = false;
            }
            String requeteUpdate = "";
            String requeteAlterTable = "";
            for (Data<?> data : datas) {
                String requete = null;
                boolean champTrouve = false;
                for (int i = 0; i < datasExistantes.size(); i++) {
                    Data<?> dataExistante = datasExistantes.get(i);
                    if (dataExistante.nom().toLowerCase().equals(data.nom().toLowerCase())) {
                        tabChampExiste[i] = true;
                        champTrouve = true;
                        boolean modifChamp = false;
                        // A different type or auto-increment flag alters the column; a VARCHAR
                        // with only a different length is altered only when it grows and stays
                        // under varcharSizeMax, since shrinking could cut stored values and is
                        // only logged.
                        if (data.getDataType() != dataExistante.getDataType() || data.isAutoInc() != dataExistante.isAutoInc())
                            modifChamp = true;
                        else if (data.getDataType() == Types.VARCHAR && data.getMaxLength() != dataExistante.getMaxLength()) {
                            //mise à jour quand la taille augmente
                            if (data.getMaxLength() < varcharSizeMax) {
                                if (data.getMaxLength() > dataExistante.getMaxLength())
                                    modifChamp = true;
                                else  //une valeur est trop grande on ne peut pas modifier le champ
                                    LoggerAppli.log(String.format("error data.getMaxLength() %d < %d dataExistante.getMaxLength() data:%s", data.getMaxLength(), dataExistante.getMaxLength(), data.nom()));
                            }

                        }
                        // PostgreSQL needs the TYPE keyword between the column and its type; the
                        // other dialects put the type right after the column name.
                        if (modifChamp) {
                            if (typeSGBD == TypeSGBD.PostgreSQL)
                                requete = String.format("ALTER TABLE [%s] %s [%s] TYPE %s", datas.getNom(), strModifyColumnSQL, data.nom(), convertTypeToSQL(data));
                            else
                                requete = String.format("ALTER TABLE [%s] %s [%s] %s", datas.getNom(), strModifyColumnSQL, data.nom(), convertTypeToSQL(data));
                            listeRequetes.add(requete);
                        }
                        break;
                    }
                }

                if (!champTrouve) {
                    if (champARenommer != null && champRenomme != null  && champRenomme.equals(data.nom())) {
                        // These dialects rename by adding the new column, copying the values and
                        // dropping the old one, run at once rather than queued.
                        if (typeSGBD == TypeSGBD.Access || typeSGBD == TypeSGBD.H2 ||typeSGBD == TypeSGBD.Oracle ||typeSGBD == TypeSGBD.SQLServer || typeSGBD == TypeSGBD.PostgreSQL) {
                            //renommage par ajout de la nouvelle colonne, copie puis suppression de l'ancienne
                            execSQL(String.format("ALTER TABLE [%s] %s [%s] %s", datas.getNom(), strAddColumnSQL, data.nom(), convertTypeToSQL(data)));
                            execSQL(String.format("UPDATE [%s] set [%s]=[%s]", datas.getNom(), data.nom(), champARenommer));
                            execSQL(String.format("ALTER TABLE [%s] DROP COLUMN [%s]", datas.getNom(), champARenommer));
                        } else {
                            // Other dialects rename in one statement using strRenameColumnSQL,
                            // CHANGE by default, with the old name, the new name and the type.
                            requete = String.format("ALTER TABLE [%s] %s [%s] [%s] %s", datas.getNom(), strRenameColumnSQL, champARenommer, data.nom(), convertTypeToSQL(data));
                            listeRequetes.add(requete);
                        }
                    } else {
                        // On MySQL new columns are gathered into one ALTER TABLE; two new columns
                        // a and b give "ALTER TABLE [T] ADD COLUMN [a] INT,ADD COLUMN [b]
                        // VARCHAR(20)".
                        if (typeSGBD == TypeSGBD.MySQL)
                            requeteAlterTable += String.format("%s [%s] %s,", strAddColumnSQL, data.nom(), convertTypeToSQL(data));
                        else {
                            requete = String.format("ALTER TABLE [%s] %s [%s] %s", datas.getNom(), strAddColumnSQL, data.nom(), convertTypeToSQL(data));
                            listeRequetes.add(requete);
                        }

                        // A new non-integer column whose text value is longer than one character
                        // is filled on every existing row with the structure's current value,
                        // batched into one UPDATE on MySQL.
                        if (data.getDataType() != Types.INTEGER && data.getTxt().length() > 1) {
                            if (typeSGBD == TypeSGBD.MySQL)
                                requeteUpdate += String.format("[%s]= %s,", data.nom(), convertSQLTxt(data.get()));
                            else {
                                requete = String.format("UPDATE [%s] set [%s]= %s", datas.getNom(), data.nom(), convertSQLTxt(data.get()));
                                listeRequetes.add(requete);
                            }
                        }
                    }
                }
            }

            // The trailing comma is cut from the gathered MySQL clauses before they are queued.
            if (requeteAlterTable.length() > 1)
                listeRequetes.add(String.format("ALTER TABLE [%s] %s", datas.getNom(), requeteAlterTable.substring(0, requeteAlterTable.length() - 1)));
            if (requeteUpdate.length() > 1)
                listeRequetes.add(String.format("UPDATE [%s] set %s", datas.getNom(), requeteUpdate.substring(0, requeteUpdate.length() - 1)));

            //suppression des colones non utilisées
            for (int j = 0; j < tabChampExiste.length; j++) {
                // Existing columns that no field claimed are dropped, except the old name of a
                // column being renamed, which the rename itself handles.
                if (!tabChampExiste[j] && (champARenommer == null|| !champARenommer.equals(datasExistantes.get(j).nom())))
                    listeRequetes.add(String.format("ALTER TABLE [%s] DROP COLUMN [%s]", datas.getNom(), datasExistantes.get(j).nom()));
            }

            // Drop statements run before all the others so that columns are removed before types
            // change or values are copied.
            if (listeRequetes.size() >= 1) {
                isTableModifie = true;

                for (String requete : listeRequetes) {
                    // A failed drop, often blocked by an index or a SQL Server default constraint,
                    // removes that constraint on SQL Server, drops every index of the table, and
                    // retries once; a second failure propagates.
                    if (requete.contains(" DROP ")) {
                        try {
                            execSQL(requete);
                        } catch (SQLException | UnsupportedOperationException ex) {
                            // The constraint name is taken from the driver's error message by
                            // dropContraint.
                            if (typeSGBD == TypeSGBD.SQLServer)
                                dropContraint(datas.getNom(), ex.getMessage());
                            dropAllIndex(datasExistantes);
                            execSQL(requete);
                        }
                    }
                }
                // exécution des autres requêtes
                for (String requete : listeRequetes) {
                    // A failed change is retried once, after removing a SQL Server default
                    // constraint named in the error; indexes are not dropped on this path.
                    if (!requete.contains(" DROP ")) {
                        try {
                            execSQL(requete);
                        } catch (SQLException ex) {
                            if (typeSGBD == TypeSGBD.SQLServer)
                                dropContraint(datas.getNom(), ex.getMessage());

                            execSQL(requete);
                        }
                    }
                }
            }
            // recréation des index si leur nombre a changé
            if (datas.getNbIndex() != datasExistantes.getNbIndex()) {
                // Indexes are rebuilt only when their count differs from the structure's; changes
                // inside an index that keep the count are not detected here.
                if (datasExistantes.getNbIndex() > 0)
                    dropAllIndex(datasExistantes);
                createIndex(datas);
            }

        } else {
            // A missing table is created from the structure, and the result reports it as
            // modified.
            creerTable(datas);
            isTableModifie = true;
        }
        return isTableModifie;
    }




    //La classe dérivé surcharge cette methode avec sa requette particulière
    public boolean createDatabaseIfNotExists() {
        // Returns false here, meaning nothing was created; dialect classes provide the actual
        // creation.
        return false;
    }


    /**
     * Drops each index of the structure one by one; a failure on one is logged and the others are
     * still attempted.
     */
    protected void dropAllIndex(Datas_2 datasExistantes) {
        if (datasExistantes.getNbIndex() > 0) {
            for (DataIndex dataIndex : datasExistantes.getListIndex()) {
                dropIndex(datasExistantes.getNom(), dataIndex);
            }
        }
    }

    /**
     * Uses the "DROP INDEX [i] ON [t]" form and only logs failures; dialects with another syntax
     * override this method.
     */
    protected void dropIndex(String nomTable, DataIndex dataIndex) {
        try {
            execSQLFormat("DROP INDEX [%s] ON [%s]", dataIndex.nom, nomTable);
        } catch (Exception ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Creates one index of the given kind and logs any failure instead of throwing.
     */
    protected void createIndex(String nomTable, DataIndex dataIndex) {
        try {
            switch (dataIndex.typeIndex) {
                case ClefPrimaire:
                    // SQL Server requires primary key columns to be NOT NULL, so nulls are first
                    // replaced with '' for VARCHAR keys or 0 for others and the column is altered
                    // to NOT NULL before the key is added.
                    if (typeSGBD == TypeSGBD.SQLServer) {
                        for (Data<?> dataKey : dataIndex.clefs) {
                            if (dataKey.getDataType() == Types.VARCHAR)
                                execSQLFormat("UPDATE [%s] SET [%s] ='' where [%s] IS NULL", nomTable, dataKey.nom(), dataKey.nom());
                            else
                                execSQLFormat("UPDATE [%s] SET [%s] =0 where [%s] IS NULL", nomTable, dataKey.nom(), dataKey.nom());
                            execSQLFormat("ALTER TABLE [%s] ALTER COLUMN [%s] %s NOT NULL", nomTable, dataKey.nom(), convertTypeToSQL(dataKey));
                        }
                    }
                    // The primary key is added without a name; the index name is used only for
                    // unique and non-unique indexes.
                    execSQLFormat("ALTER TABLE [%s] ADD PRIMARY KEY (%s) ", nomTable, convertSQLListeNomsChamps(dataIndex.clefs));
                    break;
                case ClefUnique:
                    execSQLFormat("CREATE UNIQUE INDEX [%s] ON [%s] (%s)", dataIndex.nom, nomTable, convertSQLListeNomsChamps(dataIndex.clefs));
                    break;
                case ClefNonUnique:
                    execSQLFormat("CREATE INDEX [%s] ON [%s] (%s)", dataIndex.nom, nomTable, convertSQLListeNomsChamps(dataIndex.clefs));
                    break;
            }
        } catch (Exception ex) {
            LoggerAppli.log(ex);
        }
    }

    /**
     * Creates every index of the structure on its table; individual failures are logged by the
     * per-index method.
     */
    private void createIndex(Datas_2 datas) {
        if (datas.getNbIndex() > 0) {
            for (DataIndex dataIndex : datas.getListIndex()) {
                createIndex(datas.getNom(), dataIndex);
            }
        }
    }

    /**
     * Builds "where [a]=1 and [b]='x'" from the initial values of the primary key fields; it
     * returns null when the structure has no primary key, and throws when any key field has a null
     * initial value.
     */
    public String getWhereClauseInitVal(Datas_2 datas) throws SQLException {
        String clefWhere = null;
        DataIndex dataIndexPrimaire = datas.getClefPrimaire();
        if (dataIndexPrimaire != null) {
            for (Data<?> data : dataIndexPrimaire.clefs) {
                String nomData = data.nom();
                // The value is taken from the field found by name on the record, not from the
                // index's own Data object.
                Object val = datas.getData(nomData).getInitValWithNull();
                if (val != null) {
                    if (clefWhere != null) {
                        clefWhere += String.format(" and [%s]=%s", nomData, convertSQLTxt(val));
                    } else {
                        clefWhere = String.format("where [%s]=%s", nomData, convertSQLTxt(val));
                    }

                } else {
                    throw new SQLException(String.format("Primary key value of %s is null on table %s ", nomData, datas.getNom()));
                }
            }
        } else
            LoggerAppli.log(" dataIndexPrimaire == null on " + datas.getNom());
        return clefWhere;
    }

    /**
     * Same clause built from the current values of the key fields, with null values written as
     * null; it returns null when there is no primary key.
     */
    public String getWhereClause(Datas_2 datas) throws SQLException {
        String clefWhere = null;
        DataIndex dataIndexPrimaire = datas.getClefPrimaire();
        if (dataIndexPrimaire != null) {
            for (Data<?> data : dataIndexPrimaire.clefs) {
                String nomData = data.nom();
                if (clefWhere != null) {
                    clefWhere += String.format(" and [%s]=%s", nomData, convertSQLTxt(datas.getData(nomData)));
                } else {
                    clefWhere = String.format("where [%s]=%s", nomData, convertSQLTxt(datas.getData(nomData)));
                }
            }
        } else
            LoggerAppli.log(" dataIndexPrimaire == null on " + datas.getNom());
        return clefWhere;
    }


    /**
     * Get Boolean SQL
     */
    public boolean getBoolean(ResultSet rs, String nomChamp) throws SQLException {
        // Looks up the column position by name and reads it with getBoolean, so subclasses
        // overriding the position-based version also cover lookups by name.
        return getBoolean(rs, rs.findColumn(nomChamp));
    }
    /**
     * Get Boolean SQL
     */
    public boolean getBoolean(ResultSet rs, int noColonne) throws SQLException {
        return rs.getBoolean(noColonne);
    }

    /**
     * Lists table and view names from the driver metadata across all catalogs and schemas; errors
     * are logged and give whatever was collected so far.
     */
    public List<String> getListeTablesEtVues() {
        List<String> ret = new ArrayList<>();
        try {
            DatabaseMetaData md = connection.getMetaData();
            String[] typeTable = {"TABLE", "VIEW"};
            try (ResultSet rs = md.getTables(null, null, "%", typeTable)) {
                while (rs.next()) {
                    // Column 3 of DatabaseMetaData.getTables is TABLE_NAME.
                    ret.add(rs.getString(3));
                }
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }

    /**
     * Lists catalog names reported by the driver, leaving out null names and "information_schema";
     * errors are logged and the partial list is returned.
     */
    public List<String> getListeBaseDeDonnees() {
        List<String> ret = new ArrayList<>();
        try {
            DatabaseMetaData md = connection.getMetaData();
            try (ResultSet rs = md.getCatalogs()) {
                while (rs.next()) {
                    String databaseStr = rs.getString(1);
                    if (databaseStr != null && !databaseStr.equals("information_schema"))
                        ret.add(databaseStr);
                }
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        return ret;
    }



    /**
     * Stores a connection property, creating the property set on first use; connect() uses it only
     * when no user is set.
     */
    public void setProperty(String key, Object value) {
        if (props == null) {
            props = new Properties();
        }
        props.put(key, value);
    }

    /**
     * Returns the default whenever no property has been set yet or the key is absent.
     */
    public String getStringProperty(String key, String defaultValue) {
        return props == null ? defaultValue : props.getProperty(key, defaultValue);
    }

    /**
     * Writes the date as a quoted "yyyy-MM-dd HH:mm:ss" literal in the JVM's default time zone;
     * the same form replaces now() in SQL scripts.
     */
    public String convertSQLTxt(Date date) {
        String ret = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        ret = "'" + ret + "'";
        return ret;
    }

    /**
     * Retourne vraie si l'enregistrement pouvant avoir la clef spécifié
     * exsiste déjà dans la table
     */
    public boolean isDatasClesExist(Datas_2 datas) throws SQLException {
        // Counts rows matching the current primary key values and returns true when at least one
        // exists; a structure without a primary key throws.
        boolean ret = true;
        DataIndex dataIndexPrimaire = datas.getClefPrimaire();
        if (dataIndexPrimaire != null) {
            String clefWhere = null;
            for (Data<?> data : dataIndexPrimaire.clefs) {
                String nomData = data.nom();
                if (clefWhere != null) {
                    clefWhere += String.format(" and [%s]=%s", nomData, convertSQLTxt(datas.getData(nomData)));
                } else {
                    clefWhere = String.format("[%s]=%s", nomData, convertSQLTxt(datas.getData(nomData)));
                }
            }
            // The filter has no where keyword because countSQLFiltre adds it.
            ret = countSQLFiltre(datas.getNom(), clefWhere) > 0;
        }
        else throw new SQLException("isDatasClesExist: dataIndexPrimaire == null on " + datas.getNom());
        return ret;

    }

    /**
     * Query run by verifierConnection; null until strSelectVerifConnection sets it, and then no
     * check is made.
     */
    private String strSelectVerifConnection;

    /**
     * Runs the check query through execSQL, which already reconnects once on failure; remaining
     * errors are only logged.
     */
    protected void verifierConnection() {
        try {
            if (strSelectVerifConnection != null)
                execSQL(strSelectVerifConnection);
        }
        catch (SQLException ex) { // Problème dans la connection...
            LoggerAppli.log(ex);
        }
    }

    public void strSelectVerifConnection(String val) {
        strSelectVerifConnection = val;
    }

    /**
     * Returns every row whose key columns equal the given keys' values, each as a new retClass
     * instance; the first key's owner gives the table name, and with no owner an empty list is
     * returned.
     */
    public <T extends Datas_2> ArrayList<T> getDatasArraysWhere(Class retClass, Data<?>...tabDataKey) throws SQLException, InstantiationException, IllegalAccessException {
        ArrayList<T> ret = new ArrayList<>();
        StringBuilder requetePrepare = new StringBuilder();
        // At least one key is needed since the first key supplies the table.
        T datas = (T) tabDataKey[0].datasOwner;
        if (datas != null) {

            requetePrepare.append("select * from [").append(datas.getNom()).append("] where ");
            boolean addAnd = false;
            for (Data<?> data : tabDataKey) {
                if (addAnd) {
                    requetePrepare.append(" and ");
                }
                else addAnd = true;
                requetePrepare.append('[').append(data.nom()).append("]=?");
            }

            ResultSet rs = ouvreQueryWithPrepare(requetePrepare, tabDataKey);
            while (rs.next()) {
                T newDatas = (T) retClass.newInstance();
                newDatas.initVal(this, rs);
                ret.add(newDatas);
            }
            fermeQuery(rs);
        }
        return ret;
    }

    /**
     * Database names may contain only ASCII letters, digits, underscore and hyphen, with at least
     * one character.
     */
    private String regexpatternDatabasename = "[0-9a-zA-Z_\\-]+";
    /**
     *  Function de vérification de la validiter du nom de la DataBase
     * @param databaseName le nom de la base de donnée à vérifier
     * @return true si le nom de la base correspond bien au set de charactére autorisé, sinon false
     */
    public boolean isDatabaseNameValid(String databaseName){
        // matches tests the whole name, so "my_db-1" is accepted while "my db" or "db;" are
        // refused; a null name throws NullPointerException.
        return databaseName.matches(regexpatternDatabasename);
    }

    /**
     * User names follow the same character rule as database names.
     */
    private String regexpatternUserName = "[0-9a-zA-Z_\\-]+";
    /**
     *  Function de vérification de la validiter du nom d'utilisateur
     * @param userName le nom d'utilisateur à vérifier
     * @return true si le nom de l'utilisateur correspond bien au set de charactére autorisé, sinon false
     */
    public boolean isUserNameValid(String userName){
        // Checks the whole user name against the pattern; "admin_2" passes while an empty name or
        // one containing a space fails.
        return userName.matches(regexpatternUserName);
    }
}
