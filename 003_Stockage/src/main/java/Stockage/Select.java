/*
 * Builds and runs a single-table SELECT over Data fields. The constructor takes the SGBD and the
 * fields, and where and asLibelle configure the query fluently. toSQL assembles bracketed SQL,
 * which execToJSon or execToEntrySet run through the SGBD before converting the rows. The table
 * name comes from the first field's owner, so the selected fields are read from that one table.
 */
package Stockage;

import Datas.Data;

import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Select {

    /**
     * Appended verbatim after the column list; it stays empty because nothing in this class sets
     * it.
     */
    private String asChampsSQL = "";
    private Data champWhere;
    private String operator;
    private Integer val;
    private Data[] datasSelected;
    private boolean asLibelle;
    private final SGBD sgbd;

    public Select(SGBD sgbd, Data... datasSelected) {
        this.sgbd = sgbd;
        this.datasSelected = datasSelected;

    }

    public Select where(Data champWhere, String operator, Integer val) {
        this.champWhere = champWhere;
        this.operator = operator;
        this.val = val;
        return this;
    }

    public String toSQL() {
         
        String requete = null;
         
        String nomTable = null;

        // The first field opens "select [a]" and fixes the table; each later field appends ",[b]".
        for (Data dataSelect : this.datasSelected) {
            
            if (nomTable == null) {
                requete = String.format("select [%s]", dataSelect.nom());
                nomTable = dataSelect.datasOwner.getNom();
            } else {
                requete += ",[" + dataSelect.nom() + "]";
            }
            // An alias is added only when the label differs from the name; for example, name "cp"
            // with label "Code" gives [cp] as [Code].
            if (asLibelle && !dataSelect.getLibelle().equals(dataSelect.nom())) {
                requete += " as [" + dataSelect.getLibelle() + "]";
            }
        }
        requete += this.asChampsSQL + " from [" + nomTable + "]";

        if (champWhere != null) {
            // The operator and value are inserted as text, so where(id, ">=", 5) yields " where
            // [id]>=5 ".
            requete += String.format(" where [%s]%s%s ", champWhere.nom(), operator, val);
        }

        return requete;
    }

    public Select asLibelle() {
         
        this.asLibelle = true;

        return this;
    }

    public String execToJSon() throws SQLException, UnsupportedEncodingException, IOException {
         
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        
        // The result set is closed by try-with-resources rather than through fermeQuery.
        try (ResultSet rs = this.sgbd.ouvreQuery(this.toSQL()))  
        {
             
            ResultSetMetaData rsmd = rs.getMetaData();
           
            
            // The writer is closed at the end of this block, which flushes its buffered characters
            // into out before the bytes are decoded below.
            try ( JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"))) 
            {                
                int nbColonnes = rsmd.getColumnCount();
                writer.beginArray();
               
                
                while (rs.next()) { 
                     
                    writer.beginObject();
                    
                    for (int i = 1; i <= nbColonnes; i++) {
                        
                                // Column labels become the JSON keys, so aliases from asLibelle
                                // appear as the property names.
                                writer.name(rsmd.getColumnLabel(i));
                                
                                Object val=rs.getObject(i);
                                
                                // Integers become JSON numbers, and Double or Float become numbers
                                // through getDouble; every other type is written as a string, and
                                // SQL NULL gives a null string, which is written as JSON null.
                                if (val instanceof Integer)
                                    writer.value(rs.getInt(i));
                                else if (val instanceof Double || val instanceof Float)
                                    writer.value(rs.getDouble(i));
                                else
                                     writer.value(rs.getString(i));
                        
                                 
                    }
                    writer.endObject();
                    
                }
              
                writer.endArray();
               
            }
      
            
        }
               
        return new String(out.toByteArray(), "UTF-8");

    }

    public <K, V> Set<Map.Entry<K, V>> execToEntrySet() throws SQLException {
        // LinkedHashMap keeps row order; a repeated key keeps its first position but takes the
        // last value.
        LinkedHashMap<K, V> linkedHashMap = new LinkedHashMap<>();
        
        try (ResultSet rs = this.sgbd.ouvreQuery(this.toSQL())) {
            while (rs.next()) {
                // Column 1 is the key and column 2 the value, so the query must select at least
                // two columns; the casts are unchecked.
                linkedHashMap.put((K) rs.getObject(1), (V) rs.getObject(2));
            }
        }
        
        return linkedHashMap.entrySet();
    }

}
