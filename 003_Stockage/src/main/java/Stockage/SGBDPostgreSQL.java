package Stockage;

import Datas.DataIndex;

import Lib.StringFct;

import java.sql.SQLException;

import syslog.LoggerAppli;

public  class SGBDPostgreSQL extends SGBD {
  

    @Override
    protected void dropIndex(String nomTable, DataIndex dataIndex)
    {
        try { 
            // Only the index name is used; nomTable plays no part in the statement.
            execSQLFormat("DROP INDEX [%s]",dataIndex.nom);
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }                        
    }

    
    public SGBDPostgreSQL(String host, String database,String user,String password)
               throws ClassNotFoundException, SQLException
    {
       // Defaults: no SSL, and the connection is opened at once.
       this(host,database,user,password,false,true);
    }
    
    
    public SGBDPostgreSQL(String host, String database,String user,String password,boolean useSSL,boolean connect)
               throws ClassNotFoundException, SQLException
    {
        super("org.postgresql.Driver",host,database,user,password,TypeSGBD.PostgreSQL,null,useSSL);
         initParams();
         
         if (connect) connect();
    }
    
    
    SGBDPostgreSQL()
    {       
        typeSGBD=TypeSGBD.PostgreSQL;
        initParams();
    }   
        

    private void initParams()
    {
        delimiterBegin ='"';
        delimiterEnd ='"';
        setStrDateTimeSQL("TIMESTAMP");

        // Booleans are written as the SQL keywords TRUE and FALSE.
        strValeurFalse="FALSE";
        strValeurTrue= "TRUE";         
    }    

     
    /**
     * renvoi l'url de acces de postgréSQl
     * @param host
     * @param database
     * @return 
     */
    @Override
    protected String getDbUrl(String host,String database)
    {
        String strDatabase = StringFct.isNullOrEmpty(database)? "" : "/" + database; 
        String txtAjoutURL=useSSL? "?ssl=true" : ""; 
        String ret= String.format("jdbc:postgresql://%s%s%s",host,strDatabase,txtAjoutURL);
        
        return ret;
    }

    @Override
    public boolean createDatabaseIfNotExists()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Rewrites [name] as "name" outside quoted text, and doubles backslashes inside quoted text. A
     * doubled apostrophe toggles twice, so the state is still right after ''. An apostrophe inside
     * brackets does not toggle.
     */
    @Override
    public String convertSQLRequete(String src)
    {        
        StringBuilder ret= new StringBuilder(src);        
        int len=src.length();       
        boolean texteEnCours=false;
        boolean delimiterEnCours=false;//si l'on entre dans une déclaration de champ ou de table (par exemble [nom de table] 
     
    
        for (int i=0;i<len;i++)
        {           
            switch (ret.charAt(i))    
                {
                //-----------------------------------
                //Gestion du code entre quotes 
                case '\''://apostrophe
                        //le fait de basculer "texteEnCours"
                        //nous protège du problème potentiel de double apostrophe qui peut suivre le text (échappement)
                        if (!delimiterEnCours) texteEnCours=!texteEnCours;
                        break;
                       
                //-----------------------------------
                //Gestion des déclarations de champ ou de table (par exemble [nom de table]    
                
                case '['://début de déclaration
                        if (!texteEnCours) 
                            {
                                ret.setCharAt(i, delimiterBegin);
                                delimiterEnCours =true ;
                            }
                        break;

                case ']':
                        // A ']' is replaced only when a '[' was opened outside text, so a lone ']'
                        // stays as is.
                        if (delimiterEnCours)
                             {
                                 ret.setCharAt(i, delimiterEnd);
                                 delimiterEnCours =false;
                             }
                          break;  
                //-----------------------------------
                //gestion de l'antislash dans le texte : il est doublé
                case '\\'://antislash
                        if (texteEnCours) 
                            {
                                  // The inserted copy sits at i. i++ skips it so it is not handled
                                  // again, and len++ keeps the loop reaching the end. For example,
                                  // 'a\b' becomes 'a\\b'.
                                  ret.insert(i,'\\');
                                  i++;
                                  len++;
                            }
                        break;
                default:
                    break;
                } //endswitch                                
        } //endFor
        
        
        return  ret.toString();
    }
    

}
