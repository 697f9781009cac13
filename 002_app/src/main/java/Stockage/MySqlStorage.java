/*
 * Adapts SGBD to MySQL. It uses backtick quoting, MODIFY COLUMN and CHANGE for column changes,
 * kept-open connections, and a jdbc:mysql URL carrying SSL, timezone and encoding options.
 * convertBrackets rewrites [name] identifiers into backticks. incrementColumnBy uses
 * LAST_INSERT_ID to return the value it just wrote, and key creation maps each key kind to one
 * ALTER TABLE statement.
 */
package Stockage;

import syslog.LoggerAppli;

import Datas.Data;
import Datas.Encodage;
import Datas.Index;

import app.util.StringUtil;

import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

 public class MySqlStorage extends SGBD {

    public MySqlStorage(String address, String dbName, String userName, String password, Encodage encodage, boolean readOnly, boolean reconnect ) throws ClassNotFoundException, SQLException {
        super("com.mysql.cj.jdbc.Driver", address, dbName, userName, password, TypeSGBD.MySQL, encodage, readOnly );
        initialize();
        if (reconnect) {
            connect();
        }
    }
    
    public MySqlStorage() {
        initialize();
    }
    
   private void initialize() {
        openQuote = '`';
        closeQuote = '`';
        setAlterColumnSql("MODIFY COLUMN");
        setChangeColumnSql("CHANGE");
        setSchemaName("select 1 From DUAL");
        setKeepOpen(true);
        type=TypeSGBD.MySQL;
    }
    
    @Override
    protected void dropIndex(String table, Index key) {
        // A primary key is dropped with ALTER TABLE ... DROP PRIMARY KEY, which takes no key name.
        // Other keys go to the base class.
        if (key.keyType == KeyType.ClefPrimaire) {
        try {
            runFormattedUpdate("ALTER TABLE %s DROP PRIMARY KEY", table);
        } catch (SQLException e) {
            LoggerAppli.log(e);
        }
        } else
        super.dropIndex(table, key);
    }
    
    @Override
    protected String buildUrl(String host, String dbName) {
        // An empty or null dbName leaves out the /database part. lazyLoad picks the SSL options:
        // when on, SSL is required, the certificate is verified and compression is enabled; when
        // off, SSL is disabled. When the encoding's code is 1, characterEncoding=utf8 is added.
        String database = StringUtil.isEmptyOrNull(dbName) ? "" : "/" + dbName ;
        String useSsl = lazyLoad ? "&useSSL=true&requireSSL=true&verifyServerCertificate=true&useCompression=true" : "&useSSL=false&verifyServerCertificate=false" ;        
        useSsl = useSsl + "&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=CET&allowLoadLocalInfile=true";
        String url;
        if (encoding.getCode() == 1) {
            url = String.format("jdbc:mysql://%s%s?characterEncoding=utf8&dontTrackOpenResources=true&allowMultiQueries=true&zeroDateTimeBehavior=CONVERT_TO_NULL%s", host, database, useSsl);
        } else {
            url = String.format("jdbc:mysql://%s%s?dontTrackOpenResources=true&allowMultiQueries=true&zeroDateTimeBehavior=CONVERT_TO_NULL%s", host, database, useSsl);
        }
        return url;
    }
        
    /**
     * 
     * @param source convertit [chatte] en `chatte`
     * @return la requête convertie
     */
    @Override
    public String convertBrackets(String source) {
        // Scans once, tracking whether it is inside a single-quoted string or a bracketed
        // identifier. A [ outside a string becomes the open quote and the matching ] the close
        // quote. x='[b]' stays unchanged, and a quote inside [..] does not toggle string state. A
        // backslash inside a string is doubled, and i and lg both advance so the inserted copy is
        // skipped.
        StringBuilder sb = new StringBuilder(source);
        int lg = source.length();
        boolean withinString = false;
        boolean withinQuotedIdentifier = false;
        for(int i = 0; i < lg; i++) {
            switch (sb.charAt(i)) {
                case '\'':
                    if (!withinQuotedIdentifier) withinString = !withinString;
                    break;
                case '[':
                    if (!withinString) {
                        sb.setCharAt(i, openQuote);
                        withinQuotedIdentifier = true;
                    }
                    break;
                case ']':
                    if (withinQuotedIdentifier) {
                        sb.setCharAt(i, closeQuote);
                        withinQuotedIdentifier = false;
                    }
                    break;
                case '\\':
                    if (withinString) {
                        sb.insert(i, '\\');
                        i++;
                        lg++;
                    }break;
            }
        }
        return sb.toString();
    }
    
     /**
     * Incrémente un champ numérique de la même façon qu'un champ autoIncrement par colonne.
     * @return la nouvelle valeur
     * @throws java.sql.SQLException 
     */
    @Override
    public int incrementColumnBy(String table, String column, int amount) throws SQLException {
        //retourne l'ID
        runUpdate(String.format("update [%s] Set [%s] = LAST_INSERT_ID([%s]+%d)",table,column,column, amount));
        return queryInteger("select  LAST_INSERT_ID()");
    }
    @Override
public String formatDateTime(Date d) {
    // Wrapped in single quotes so it can be placed directly in SQL as a literal.
    String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    return "'" + s + "'";
}

    @Override
    protected void createIndex(String table, Index key) {
        try {
            switch (key.keyType) {

            case ClefPrimaire:
                    // Only when type is SQLServer are NULLs in key columns replaced ('' for
                    // VARCHAR, 0 otherwise) and the columns redeclared NOT NULL with their SQL
                    // type before the key is added.
                    if (type == TypeSGBD.SQLServer) {
                        //clé primaire only allows colums that don't accept nulls :
                    for (Data col : (List<Data>) key.fields) {
                        if (col.getDataType()== Types.VARCHAR)
                    runFormattedUpdate("UPDATE [%s] SET [%s] ='' where [%s] IS NULL", table,col.getColumnName(),col.getColumnName());
                        else
                    runFormattedUpdate("UPDATE [%s] SET [%s] =0 where [%s] IS NULL", table,col.getColumnName(),col.getColumnName());
                       runFormattedUpdate("ALTER TABLE [%s] ALTER COLUMN [%s] %s NOT NULL", table, col.getColumnName(),getColumnSqlType(col));
                       
                    }}
                runFormattedUpdate("ALTER TABLE [%s] ADD PRIMARY KEY (%s) ", table, columnList(key.fields));
                break;
            case ClefUnique:
                runFormattedUpdate("ALTER TABLE [%s] ADD UNIQUE (%s) ", table, columnList(key.fields));
                break;
            case ClefNonUnique:
                runFormattedUpdate("ALTER TABLE [%s] ADD INDEX  (%s)", table, columnList(key.fields));
                break;

           
        }
        } catch (Exception e) {
            // Any failure is logged, and the statements after it are skipped.
            LoggerAppli.log(e);
        }
    }
    
}
