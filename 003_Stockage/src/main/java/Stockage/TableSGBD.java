/*
 * Reads one row of a named table as a map from column name to value. setFilter stores a WHERE text
 * and its parameters, and execGetRecord runs select * through the SGBD's prepared-query call. It
 * returns the first matching row, or null when no row matches.
 */
package Stockage;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

public class TableSGBD {

    private final SGBD sgbd;
    Object[] tabValFiltre;
    String filtreSQL = "";
    String orderBy;
    private final String nomTable;
    ResultSetMetaData rsmd;

    public TableSGBD(SGBD sgbd, String nomTable) {
        this.nomTable = nomTable;
        this.sgbd = sgbd;
    }

    public HashMap<String, Object> execGetRecord() throws SQLException {
        HashMap<String, Object> ret = null;

        
        // Without setFilter the filter is empty and the parameters are null, so the first row of
        // the whole table is read.
        try (ResultSet rs = sgbd.ouvreQueryWithPrepare(String.format("select * from [%s] %s", this.nomTable, this.filtreSQL),this.tabValFiltre ) )
        
        {
            // Metadata is captured on the first call and reused on later calls.
            if (this.rsmd == null) {
                this.rsmd = rs.getMetaData();
            }
            if (rs.next()) {
                ret = new HashMap<>();
                for (int i = 1; i <= this.rsmd.getColumnCount(); i++) {
                    ret.put(this.rsmd.getColumnName(i), rs.getObject(i));
                    
                }
                
            }
        }
        return ret;
    }

    public TableSGBD setFilter(String filtreSQL, Object... tabValFiltre) {
         
        this.tabValFiltre = tabValFiltre;
        // "where " is prepended, so the caller passes only the condition, such as "[id]=?" with
        // the value 3.
        this.filtreSQL = "where " + filtreSQL;
        return this;
                
    }

}
