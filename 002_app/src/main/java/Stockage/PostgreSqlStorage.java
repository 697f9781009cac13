/*
 * Adapts SGBD to PostgreSQL. It uses double-quoted identifiers, TIMESTAMP datetimes, TRUE/FALSE
 * literals, a jdbc:postgresql URL with optional ssl=true, and index drops by name. convertBrackets
 * rewrites [name] identifiers to "name" with the same scan as the MySQL class.
 */
package Stockage;

import syslog.LoggerAppli;

import Datas.Index;

import app.util.StringUtil;

import java.sql.SQLException;

public class PostgreSqlStorage extends SGBD {

    @Override
    protected void dropIndex(String table, Index key) {
        try {
            // Drops by index name only; the table argument is not used, and errors are logged.
            runFormattedUpdate("DROP INDEX [%s]", key.name);
        } catch (SQLException e) {
            LoggerAppli.log(e);
        }
    }

    public PostgreSqlStorage(String address, String dbName, String userName, String password, boolean readonly, boolean reconnect) throws ClassNotFoundException, SQLException {
        super("org.postgresql.Driver", address, dbName, userName, password, TypeSGBD.PostgreSQL, null, readonly );
        initialize();
        if (reconnect) {
            connect();
        }
    }
    
    /**
     * Sets the type and dialect settings without connecting.
     */
    PostgreSqlStorage() {
        type = TypeSGBD.PostgreSQL;
        initialize();
    }

    private void initialize() {
        openQuote = '"';
        closeQuote = '"';
        setDateTimeType("TIMESTAMP");
        falseValue = "FALSE";
        trueValue = "TRUE";
    }

    @Override
    protected String buildUrl(String host, String dbName) {
        String database = StringUtil.isEmptyOrNull(dbName) ? "" : "/" + dbName ;
        String useSsl = lazyLoad ? "?ssl=true" : "" ;        
 
        return String.format("jdbc:postgresql://%s%s%s", host, database, useSsl);
    }
    
     /**
     * 
     * @param source convertit [chatte] en "chatte"
     * @return la requête convertie
     */
    @Override
    public String convertBrackets(String source) {
        // A single pass tracks string and identifier state. A [ outside single quotes opens an
        // identifier, and only the ] that follows it is replaced, so brackets inside string
        // literals stay as they are.
        StringBuilder sb = new StringBuilder(source);
        int lg = source.length();
        boolean withinString = false;
        boolean withinQuotedIdentifier = false;
        for(int i = 0; i < lg; i++) {
            switch (sb.charAt(i)) {
                case '\'':
                    // Quotes toggle string state only outside an identifier, so an apostrophe
                    // inside [..] does not hide the closing bracket.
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
                    // Each backslash inside a string is doubled. i and lg move past the inserted
                    // character so it is not seen again.
                    if (withinString) {
                        sb.insert(i, '\\');
                        i++;
                        lg++;
                    }break;
            }
        }
        return sb.toString();
    }
    
}
