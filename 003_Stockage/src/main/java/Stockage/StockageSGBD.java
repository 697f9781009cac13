package Stockage;

import Datas.Datas_2;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StockageSGBD extends Datas_2{

    protected   SGBD  sgbd=null;
   
    public void close (boolean forceShutdown)
    {
         // Does nothing when no sgbd is set.
         if (sgbd!=null)
             sgbd.close (forceShutdown,false);
    }    
    
    /**
     * ouvre une requête SQL sur le sgbd
     * IMPORTANT : le ResultSet renvoyé doit être fermé via fermeQuery
     * @param requeteSQL
     * @return 
     * @throws java.sql.SQLException
     */
    public ResultSet ouvreQuery(String  requeteSQL)   throws SQLException
    {
        // Needs sgbd to be set, as do fermeQuery and delete.
        return sgbd.ouvreQuery(requeteSQL);
    }   

    public void fermeQuery(ResultSet rs)
    {
        sgbd.fermeQuery(rs);
    }   

    
    
    /**
     *  Renvoie  le sgbd (null si non défini) 
     * @return  
     */    
    public SGBD getSGBD()
    {
        return sgbd;
    }      

     public void delete(Datas_2 datas) throws SQLException
    {
         sgbd.delete(datas);       
    }
    
}
