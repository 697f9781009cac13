/*
 * Adapts the shared SGBD layer to Oracle by setting the quote delimiters and SQL type strings,
 * building a thin-driver URL that carries the credentials, and pointing the session schema at the
 * database name after each connect. Both constructors run initParams before any connection, so the
 * dialect settings are in place before connect sends its first statement.
 */
package Stockage;

import Datas.DataIndex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import syslog.LoggerAppli;

public final class SGBDOracle extends SGBD
{
    @Override
    protected void dropIndex(String nomTable,DataIndex dataIndex)
    {
        try {
            // The constraint drop may fail when no constraint has this name, so its error is
            // ignored; the plain index drop below runs either way, and only its failure is logged.
            execSQLFormat("ALTER TABLE [%s] DROP CONSTRAINT [%s]",nomTable,dataIndex.nom);
        } catch (SQLException ex) {
            //ne fait rien
        }
         
        try { 
            execSQLFormat("DROP INDEX [%s]",dataIndex.nom);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }                        
    }

    public SGBDOracle(String host, String database,String user,String password,boolean connect)
              throws ClassNotFoundException, SQLException
    {
        super("oracle.jdbc.OracleDriver",host,database,user,password,TypeSGBD.Oracle,null);
        initParams();
        
        // With connect false, the object is built without opening a connection.
        if (connect) connect();
    }
    
    
    @Override
    public void connect() throws SQLException
    {
        // Once the base connection is open, the current schema is set to the database name, so
        // unqualified table names resolve inside it.
        super.connect();
        execSQLFormat("ALTER SESSION SET CURRENT_SCHEMA = [%s]",database);               
    }
    
    
    SGBDOracle()
    {
        initParams();
        typeSGBD=TypeSGBD.Oracle;        
    }
    
    void  initParams()
    {
        delimiterBegin ='"';
        delimiterEnd ='"';         
        setStrBooleanSQL("NUMBER(1)");
        setStrDateTimeSQL("DATE");
        setStrAlliasFichierSQL("");
        setStrAddColumnSQL("ADD");
        setStrModifyColumnSQL("MODIFY");
    }
    
    @Override
    protected String getDbUrl(String host,String database)
    {
        // The database argument is not used here, and user and password go into the URL; for
        // example user "u", password "p" and host "h:1521/XE" give
        // jdbc:oracle:thin:u/p@//h:1521/XE.
        return String.format("jdbc:oracle:thin:%s/%s@//%s",user,password,host);
    }
     
    @Override    
    public String convertSQLTxt(Date date)
    {
        // The Java pattern and the Oracle mask must agree field by field: MM matches mm for
        // months, mm matches mi for minutes, and HH matches the 24-hour hh24.
        return String.format("to_date('%s','yyyy/mm/dd hh24:mi:ss')"
                    ,new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
    }    

    
    @Override
    public boolean createDatabaseIfNotExists()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }    

    
    @Override
    public boolean getBoolean(ResultSet rs, int idChamp) throws SQLException
    {
        // Booleans are stored as NUMBER(1), so any nonzero value reads as true; getInt returns 0
        // for SQL NULL, which therefore reads as false.
        return (rs.getInt(idChamp) != 0);
    }
    
}
