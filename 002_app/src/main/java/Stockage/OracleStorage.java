/*
 * Adapts SGBD to Oracle. Identifiers use double quotes, and booleans are NUMBER(1) values read
 * back as true when non-zero. Datetimes are DATE values written through to_date, columns use
 * ADD/MODIFY syntax, and table aliases have no AS keyword. The thin URL embeds userName and
 * password, and every connect also sets the session's current schema to the value of host.
 */
package Stockage;

import syslog.LoggerAppli;

import Datas.Index;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class OracleStorage extends SGBD {
    @Override
    protected void dropIndex(String table, Index key) {
        try {
            // The key may be a constraint or a plain index, so both drops are tried. A failing
            // DROP CONSTRAINT is ignored, and only a failing DROP INDEX is logged.
            runFormattedUpdate("ALTER TABLE [%s] DROP CONSTRAINT [%s]", table, key.name);
        } catch (SQLException ignore) {
        }
        try {
            runFormattedUpdate("DROP INDEX [%s]", key.name);
        } catch (SQLException e) {
            LoggerAppli.log(e);
        }
    }


    public OracleStorage(String address, String dbName, String userName, String password, boolean reconnect) throws ClassNotFoundException, SQLException {
        super("oracle.jdbc.OracleDriver", address, dbName, userName, password, TypeSGBD.Oracle, null );
        initialize();
        if (reconnect) {
            connect();
        }
    }

    @Override
    public void connect() throws SQLException {
        super.connect();
        // sélectionne le schéma courant de la session
        runFormattedUpdate("ALTER SESSION SET CURRENT_SCHEMA = [%s]", host);
    }
    
    OracleStorage() {
        initialize();
        type = TypeSGBD.Oracle;
    }

    /**
     * platform dependencies
     */
    void initialize() {
        openQuote = '"';
        closeQuote = '"';
        setBoolType("NUMBER(1)");
        setDateTimeType("DATE");
        setAsKeyword("");
        setAddColumnSql("ADD");
        setAlterColumnSql("MODIFY");
    }
    
    @Override
    protected String buildUrl(String host, String dbName) {
        // host follows @// as the connect descriptor; dbName is not used.
        return String.format("jdbc:oracle:thin:%s/%s@//%s", userName, password, host);
    }

    @Override
public String formatDateTime(Date d) {
    return String.format("to_date('%s','yyyy/mm/dd hh24:mi:ss')", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d));
}

    @Override
    public boolean readBooleanAt(ResultSet rs, int columnIndex) throws SQLException {
        // Any non-zero number reads as true, which matches the NUMBER(1) boolean type.
        return rs.getInt(columnIndex) != 0;
    }
}
