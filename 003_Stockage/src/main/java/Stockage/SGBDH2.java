/*
 * Adapts the generic SGBD layer to H2 through the org.h2 JDBC driver. It builds a jdbc:h2 URL from
 * the database path alone and supplies H2 syntax for renaming tables, creating primary keys and
 * dropping indexes.
 */
package Stockage;

import Datas.Data;
import Datas.DataIndex;

import java.sql.SQLException;
import java.sql.Types;

import syslog.LoggerAppli;

public final class SGBDH2 extends SGBD{
    
    public SGBDH2(String database,String user,String password,boolean connect) throws ClassNotFoundException, SQLException{
        super("org.h2.Driver",null,database,user,password,SGBD.TypeSGBD.H2,null);
        initParams();
        if (connect) connect();
    }

    /**
     * Builds an unconnected instance; the type is set here because no parent constructor arguments
     * supply it.
     */
    public SGBDH2(){
        initParams();
        this.typeSGBD=SGBD.TypeSGBD.H2;
    }
    
    public void initParams(){
        // VARCHAR columns may be declared up to 32767 characters.
        setVarcharSizeMax(32767);
    }
    
    @Override
    protected void renommeTable(String source, String destination) throws SQLException {
        execSQLFormat("ALTER TABLE [%s] RENAME to [%s]",source,destination);
    }

    @Override
    protected String getDbUrl(String host, String database) {
        // The host argument is unused; the database string is the whole URL part after jdbc:h2:.
        return String.format("jdbc:h2:%s",database);
    }

    @Override
    protected void createIndex(String nomTable, DataIndex dataIndex) {
        try{
            switch(dataIndex.typeIndex){
                case ClefPrimaire:
                    // A primary key cannot hold NULL. Each key column first has its NULLs replaced
                    // by '' (VARCHAR) or 0, and is then made NOT NULL before the key is created.
                    for (Data dataKey :dataIndex.clefs){
                        if (dataKey.getDataType()==Types.VARCHAR){
                            execSQLFormat("UPDATE [%s] SET [%s] ='' where [%s] IS NULL",nomTable,dataKey.nom(),dataKey.nom());
                        } else {
                            execSQLFormat("UPDATE [%s] SET [%s] =0 where [%s] IS NULL",nomTable,dataKey.nom(),dataKey.nom());
                        }
                        execSQLFormat("ALTER TABLE [%s] ALTER COLUMN [%s] SET NOT NULL",nomTable,dataKey.nom());
                    }
                    execSQLFormat("CREATE  PRIMARY KEY ON [%s] (%s)",nomTable,convertSQLListeNomsChamps(dataIndex.clefs));
                    break;
                case ClefUnique:
                // Unique and non-unique indexes use the parent's SQL.
                case ClefNonUnique:super.createIndex(nomTable, dataIndex);break;
            }
        } catch (SQLException ex){
            // Errors are logged, not thrown, so a failed key leaves the table without it and the
            // caller carries on.
            LoggerAppli.log(ex);
        }
    }

    @Override
    protected void dropIndex(String nomTable, DataIndex dataIndex) {
        try{
            // Drops by index name only and ignores the table name; any exception is logged.
            execSQLFormat("DROP INDEX [%s]", dataIndex.nom);
        } catch (Exception ex){
            LoggerAppli.log(ex);
        }
    }

}
