/*
 * Adapts SGBD to MySQL through the MySQL JDBC driver. The constructors and initParams set backtick
 * quoting, MySQL's ALTER TABLE keywords, a connection check query and LIMIT support. getDbUrl
 * builds the URL with SSL, time zone and charset options. convertSQLRequete rewrites the
 * bracket-quoted SQL used across the layer into MySQL syntax, and index handling and the
 * one-statement field increment use MySQL-specific statements.
 */
package Stockage;

import Datas.Data;
import Datas.DataIndex;
import Datas.DatabaseParams;
import Datas.Encodage;

import Lib.StringFct;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

import syslog.LoggerAppli;

public class SGBDMySQL extends SGBD{
    
    public SGBDMySQL(String host,String database,String user,String password,Encodage charset,boolean useSSL,boolean connect) throws SQLException,ClassNotFoundException{
        super("com.mysql.cj.jdbc.Driver",host,database,user,password,SGBD.TypeSGBD.MySQL,charset,useSSL);
        initParams();
        if (connect) connect();
    }
    
    public SGBDMySQL(String host,String database,String user,String password,boolean useSSL,boolean connect) throws ClassNotFoundException,SQLException{
        // The charset defaults to UTF8.
        this(host,database,user,password,new Encodage(Encodage.UTF8),useSSL,connect);
    }
    
    /**
     * Prepares the settings without connecting.
     */
    public SGBDMySQL(String host,String database,String user,String password,boolean useSSL) throws ClassNotFoundException{
        super("com.mysql.cj.jdbc.Driver",host,database,user,password, SGBD.TypeSGBD.MySQL,new Encodage(Encodage.UTF8),useSSL);
        initParams();
    }
    
    public SGBDMySQL(DatabaseParams databaseParams,boolean connect) throws ClassNotFoundException,SQLException{
        this(databaseParams.host(),databaseParams.database(),databaseParams.user(),databaseParams.password(),databaseParams.isSSL(),connect);
    }
    
    public SGBDMySQL(){
        initParams();
    }

    /**
     * Wraps a connection opened elsewhere and creates its statement here, so no URL is built and
     * connect() is not needed.
     */
    public SGBDMySQL(Connection connection) throws SQLException {
        this();
        setConnection(connection);
        statement=connection.createStatement();
        
    }
    
    private void initParams(){
        delimiterBegin='`';
        delimiterEnd='`';
        setStrModifyColumnSQL("MODIFY COLUMN");
        // Column renames use CHANGE, which in MySQL also restates the column definition.
        setStrRenameColumnSQL("CHANGE");
        // Query run to check that the connection is alive.
        strSelectVerifConnection("select 1 From DUAL");
        setSQLLimitSupport(true);
        // Set here as well so the no-argument and Connection-based constructors also get the type.
        typeSGBD=TypeSGBD.MySQL;
    }
    
    @Override
    protected void dropIndex(String nomTable, DataIndex dataIndex) {
        if (dataIndex.typeIndex==TypeIndex.ClefPrimaire){
            try{
                // MySQL drops a primary key without naming it; other index kinds go to the parent.
                execSQLFormat("ALTER TABLE %s DROP PRIMARY KEY",nomTable);
            } catch (SQLException ex){
                LoggerAppli.log(ex);
            }
        } else {
            super.dropIndex(nomTable, dataIndex);
        }
    }

    @Override
    protected String getDbUrl(String host,String database){
       // A null or empty database gives a URL to the server alone, with no default schema.
       String strDatabase=StringFct.isNullOrEmpty(database)?"":("/"+database);
       // With SSL on, the URL asks for a verified certificate and compression; with SSL off,
       // certificate checks are also turned off.
       String txtAjoutURL= useSSL?
                "&useSSL=true&requireSSL=true&verifyServerCertificate=true&useCompression=true":
                "&useSSL=false&verifyServerCertificate=false";
       txtAjoutURL+="&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=CET&allowLoadLocalInfile=true";
       // the metadata calls with a null catalog (getTables, getIndexInfo...) then look at this database alone
       txtAjoutURL+="&nullCatalogMeansCurrent=true";
       String ret;
       // characterEncoding=utf8 is added only when the charset value is 1; any other value leaves
       // the driver default.
       if (typeCharset.getVal() == 1){
            ret = String.format("jdbc:mysql://%s%s?characterEncoding=utf8&dontTrackOpenResources=true&allowMultiQueries=true&zeroDateTimeBehavior=CONVERT_TO_NULL%s",
                host,strDatabase,txtAjoutURL);
       } else {
            ret = String.format("jdbc:mysql://%s%s?dontTrackOpenResources=true&allowMultiQueries=true&zeroDateTimeBehavior=CONVERT_TO_NULL%s",
                host,strDatabase,txtAjoutURL);
       }
       return ret;

    }

    @Override
    public String convertSQLRequete(String src){
        // Rewrites in one pass, tracking whether the scan is inside a quoted string or a bracketed
        // name. Example: select [a] from t where x='c:\d' becomes select `a` from t where
        // x='c:\\d'.
        final StringBuilder ret = new StringBuilder(src);
        int len=src.length();
        boolean texteEnCours=false;
        boolean delimiterEnCours=false;
        for (int i = 0; i < len; i++) {
            switch (ret.charAt(i)) {
                case '\''://début ou fin d'une chaine de caractere
                    if (!delimiterEnCours) {
                        // A doubled quote inside text toggles twice and leaves the state
                        // unchanged; a quote inside a bracketed name does not toggle it.
                        texteEnCours = !texteEnCours;
                    }
                    break;
                case '[':
                    if (!texteEnCours){
                        ret.setCharAt(i,delimiterBegin);
                        delimiterEnCours=true;
                    }
                    break;
                case '\\'://convertit \ en \\ dans une chaine de caractere
                    if (texteEnCours){
                        // Backslash is an escape character in MySQL strings, so it is doubled. i
                        // and len move past the inserted character so it is not processed again
                        // and the loop still reaches the real end.
                        ret.insert(i,'\\');
                        i+=1;
                        len+=1;
                    }
                    break;
                case ']':
                    if (delimiterEnCours){
                        ret.setCharAt(i,delimiterEnd);
                        delimiterEnCours=false;
                    }
                    break;
            }
        }
        return ret.toString();
    }
    
    @Override
    public boolean createDatabaseIfNotExists(){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /*Méthode pour incrémenter un champ en 1 requete tres rapide*/
    @Override
    public int incrementeChamp(String nomTable,String nomChamp,int increment) throws SQLException{
        // LAST_INSERT_ID(expr) stores expr in the column and records it for this session, so the
        // following select returns the new value without reading the table again. Example: value 5
        // and increment 1 store 6 and return 6.
        String requete=String.format("update [%s] Set [%s] = LAST_INSERT_ID([%s]+%d)",nomTable,nomChamp,nomChamp,increment);
        execSQL(requete);
        return getInt("select  LAST_INSERT_ID()");
    }

    @Override
    public String convertSQLTxt(Date date) {
        String ret= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        ret="'" + ret +"'";
        return ret;
    }

    @Override
    protected void createIndex(String nomTable, DataIndex dataIndex) {
        try{
            switch(dataIndex.typeIndex){
                case ClefPrimaire:
                    // The NULL filling and NOT NULL step runs only when typeSGBD is SQLServer;
                    // otherwise the key is added directly.
                    if (typeSGBD==TypeSGBD.SQLServer) {
                        for (Data dataKey :dataIndex.clefs){
                            if (dataKey.getDataType()==Types.VARCHAR){
                                execSQLFormat("UPDATE [%s] SET [%s] ='' where [%s] IS NULL",nomTable,dataKey.nom(),dataKey.nom());
                            } else {
                                execSQLFormat("UPDATE [%s] SET [%s] =0 where [%s] IS NULL",nomTable,dataKey.nom(),dataKey.nom());
                            }
                            execSQLFormat("ALTER TABLE [%s] ALTER COLUMN [%s] %s NOT NULL",nomTable,dataKey.nom(),convertTypeToSQL(dataKey));
                        }
                    }
                    execSQLFormat("ALTER TABLE [%s] ADD PRIMARY KEY (%s) ",nomTable,convertSQLListeNomsChamps(dataIndex.clefs));
                    break;
                case ClefUnique: execSQLFormat("ALTER TABLE [%s] ADD UNIQUE (%s) ",nomTable,convertSQLListeNomsChamps(dataIndex.clefs));
                    break;
                case ClefNonUnique:execSQLFormat("ALTER TABLE [%s] ADD INDEX  (%s)",nomTable,convertSQLListeNomsChamps(dataIndex.clefs));
                    break;
            }
       } catch (Exception ex){
            // Any failure is logged and not rethrown.
            LoggerAppli.log(ex);
        }
    }
    
}
