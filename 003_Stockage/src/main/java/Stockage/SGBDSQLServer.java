/*
 * Adapts SGBD to SQL Server through the jTDS driver. It uses square-bracket delimiters and builds
 * a URL from a host that may carry a port after a comma and an instance after a backslash. It also
 * rewrites queries so bracketed names map to delimiters and colons outside string literals are
 * doubled, converts dates and CLOBs to SQL literals, and probes the connection so it can reconnect
 * after a failed test statement. Constructors call initParams before connect so the dialect
 * settings are ready.
 */
package Stockage;

import Datas.DataIndex;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import net.sourceforge.jtds.jdbc.ClobImpl;

import syslog.LoggerAppli;

public  class SGBDSQLServer extends SGBD {
  

    public SGBDSQLServer(String host, String database,String user,String password,boolean connect)
               throws ClassNotFoundException, SQLException
    {
        super("net.sourceforge.jtds.jdbc.Driver",host,database,user,password,TypeSGBD.SQLServer,null);
        initParams();
        if (connect) connect();
    }
    
    
    SGBDSQLServer()
    {
        initParams();
        typeSGBD=TypeSGBD.SQLServer;
    }   
        

    private void initParams()
    {           
        delimiterBegin ='['; 
        delimiterEnd =']'; 
        setStrAddColumnSQL("ADD");
    }    


   @Override
    protected void dropIndex(String nomTable,DataIndex dataIndex)
    {
        try {
            // Failure is ignored because the index may not back a constraint; the index drop below
            // still runs.
            execSQLFormat("ALTER TABLE [%s] DROP CONSTRAINT [%s]",nomTable,dataIndex.nom);
        } catch (SQLException ex) {
            //ne fait rien
        }
         
        try { 
            // Uses the SQL Server table.index form, with the index name left unbracketed.
            execSQLFormat("DROP INDEX [%s].%s",nomTable,dataIndex.nom);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }                        
    }
    
     
    /**
     * renvoi l'url de acces de SQL Server (jTDS)
     * @param host
     * @param database
     * @return 
     */
    @Override
    protected String getDbUrl(String host,String database)
    {

        String instance="";
        // A host such as "srv,1433" becomes "srv:1433", the host:port form used in the URL.
        host=host.replace(",",":");
        // Pattern.quote is needed because split takes a regex, and a lone backslash is not a valid
        // pattern; "srv\SQLEXPRESS" splits into host "srv" and instance "SQLEXPRESS", and any
        // further parts are dropped.
        String[] parts =host.split(Pattern.quote("\\"));
        if (parts.length>1)
            {
                host=parts[0];
                instance=";instance="+parts[1];
            }
        
        
        return  String.format("jdbc:jtds:sqlserver://%s%s;DatabaseName=%s", host,instance,database);
    }

    @Override
    public String convertSQLRequete(String src)
    {        
        // The builder is edited in place during the scan, so len follows its growing length, and i
        // skips each inserted character so it is not read again.
        StringBuilder ret= new StringBuilder(src);        
        int len=src.length();       
        boolean texteEnCours=false;
        boolean delimiterEnCours=false;//si l'on entre dans une déclaration de champ ou de table (par exemble [nom de table] 
     
    
        for (int i=0;i<len;i++)
        {           
            // An apostrophe toggles literal state unless it falls inside a bracketed name; an
            // escaped '' toggles twice and leaves the state unchanged.
            switch (ret.charAt(i))    
                {
                //-----------------------------------
                //Gestion du code entre quotes 
                case '\''://apostrophe
                        //le fait de basculer "texteEnCours"
                        //nous protège du problème potentiel de double apostrophe qui peut suivre le text (échappement)
                        if (!delimiterEnCours) texteEnCours=!texteEnCours;
                        break;
                  case ':'://paramètre nommé :
                        if (!texteEnCours)
                            {
                                //hors texte, le ':' est doublé (:param devient ::param)
                                ret.insert(i,':');
                                // Steps over the inserted colon, so "a:b" becomes "a::b" while
                                // 'x:y' inside a literal is kept; a colon inside brackets is
                                // doubled too, because only literal state is checked.
                                i++;
                                len++;
                            }
                        break;
                        
                //-----------------------------------
                //Gestion des déclarations de champ ou de table (par exemble [nom de table]    
                
                case '['://début de déclaration
                        // A '[' inside a literal is left alone, so 'a[b]' is kept as is.
                        if (!texteEnCours) 
                            {
                                ret.setCharAt(i, delimiterBegin);
                                delimiterEnCours =true ;
                            }
                        break;

                case ']':
                        // A ']' is converted only when it closes an open '['; a stray one stays as
                        // it is.
                        if (delimiterEnCours)
                             {
                                 ret.setCharAt(i, delimiterEnd);
                                 delimiterEnCours =false;
                             }
                          break; 
                default:
                    break;
                
                } //endswitch                                
        } //endFor
   
        return  ret.toString();
    }
    

    @Override
    public boolean createDatabaseIfNotExists()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

     @Override
    public String convertSQLTxt(Date date)
    {
            // The unseparated yyyyMMdd form is wrapped in single quotes; the output holds only
            // digits, a space and colons, so nothing needs escaping.
            String  ret=new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(date);    
            ret ="'" + ret+ "'";
            return ret;
    }
    
    @Override
    public String convertSQLTxt(Object valeur)  throws SQLException
    {
        // ClobImpl values are first read as text; every other type goes to the base conversion.
        if (valeur  instanceof ClobImpl)   
            return convertSQLTxt((ClobImpl)valeur );
        else
            return super.convertSQLTxt(valeur); 
                  
    }
    
    public String   convertSQLTxt (ClobImpl valeur)   throws  SQLException
    {   
        // getSubString is 1-based, so starting at 1 with the full length reads the whole CLOB,
        // which is then converted as text.
        return  this.convertSQLTxt(valeur.getSubString(1L, (int)valeur.length()));
    }    
    
    
   
    @Override
    public boolean reconnectIfDisconnected()
    {
        // ret reports whether a reconnect was attempted, not whether the connection now works.
        boolean ret=false;
        
        try {
            try {
                    // A trivial statement serves as the probe; if it succeeds, the connection is
                    // taken to be alive.
                    statement.execute("SELECT 123 WHERE 1<2");
                    LoggerAppli.log("SGBD connection CHECK reconnect sgbd");
            } catch (SQLException ex) {
                    LoggerAppli.log(ex);
                    LoggerAppli.log("SGBD connection is lost, Trying to reconnect sgbd");
                    ret=true;
                    // The connection is closed and then reopened; if either step throws, the outer
                    // catch logs the error and ret stays true.
                    close(false,true);                   
                    connect();
                    LoggerAppli.log("SGBD reconnect ok");
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
         return ret;   
    }   
}
