/*
 * Adapts SGBD to H2. It builds a jdbc:h2 URL from the database name, allows text columns of up to
 * 32767 characters, and specialises how primary keys are created and how indexes are dropped.
 */
package Stockage;

import syslog.LoggerAppli;

import Datas.Data;
import Datas.Index;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public final class H2Storage extends SGBD {

    public H2Storage(String dbPath, String folder, String userName, boolean reconnect) throws ClassNotFoundException, SQLException {
        super("org.h2.Driver", null, dbPath, folder, userName, TypeSGBD.H2, null);
        initialize();
        if (reconnect) {
            connect();
        }
    }
    
    /**
     * Sets the type after initialize and opens no connection.
     */
    public H2Storage() {
        initialize();
        type=TypeSGBD.H2;
    }

    /**
     * platform dependencies
     */
    public void initialize() {
        setMaxVarcharLength(32767);
    }
     @Override
    protected String buildUrl(String host, String dbName) {
        return String.format("jdbc:h2:%s", dbName);
    }
    @Override
    protected void createIndex(String table, Index key) {
        try {
            switch (key.keyType) {

            // A primary key column cannot hold NULLs. Each key column's NULLs are therefore first
            // replaced by '' for VARCHAR or 0 otherwise, and the column is made NOT NULL before
            // the key is created. The first failing statement is logged and skips the remaining
            // steps.
            case ClefPrimaire:
                for (Data col : (List<Data>) key.fields) {
                    if (col.getDataType()== Types.VARCHAR) 
                        runFormattedUpdate("UPDATE [%s] SET [%s] ='' where [%s] IS NULL", table, col.getColumnName(), col.getColumnName());
                     else
                    runFormattedUpdate("UPDATE [%s] SET [%s] =0 where [%s] IS NULL", table, col.getColumnName(), col.getColumnName());
                    runFormattedUpdate("ALTER TABLE [%s] ALTER COLUMN [%s] SET NOT NULL", table, col.getColumnName());
                }
                runFormattedUpdate("CREATE  PRIMARY KEY ON [%s] (%s)", table, columnList(key.fields));
                break;

            case ClefUnique:

            case ClefNonUnique:
                super.createIndex(table, key);
                break;
        }
        } catch (SQLException e) {
            LoggerAppli.log(e);
        }
}
    @Override
    protected void dropIndex(String table, Index key) {
        try {
            // Drops by index name only; the table argument is not used, and errors are logged.
            runFormattedUpdate("DROP INDEX [%s]", key.name);
        } catch (Exception e) {
            LoggerAppli.log(e);
        }
    }
}
