/*
 * Adapts SGBD to Microsoft Access files through the dalmelin Access JDBC driver, using the
 * Jackcess Database behind the connection for work done outside SQL. creerTable builds a Jackcess
 * table from the column descriptions. An export calls exportOpen to bind the destination table,
 * then exportWrite to buffer each result-set row, then exportFlush to hand the buffered rows to
 * Jackcess in one batch. Index creation, table listing and date literals follow Access rules.
 */
package Stockage;

import Datas.Data;
import Datas.DataIndex;
import Datas.Datas_2;

import dalmelin.jdbc.access.MSAccessConnection;
import dalmelin.jdbc.access.MSAccessDriver;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import syslog.LoggerAppli;

public class SGBDMSAccess extends SGBD{
    private com.healthmarketscience.jackcess.Database databaseAccess;
    private com.healthmarketscience.jackcess.Table tableDestExport;
    private Object[] rowExport;
    private int nbColonneToExport;
    /**
     * java.sql.Types code of each destination column by position, filled by exportOpen.
     */
    private int[] typeRowExport;
    private ResultSet rsTableToExport;
    /**
     * Rows waiting for exportFlush; each entry is a separate array.
     */
    List<Object[]> rowsExport;
    
    public SGBDMSAccess(String database,String user,String password) throws ClassNotFoundException, SQLException{
        // Opens an existing file without creating one, and connects at once.
        this(database,user,password,false,true);
    }

    public SGBDMSAccess(String database,String user,String password,boolean createIfNotExists,boolean connect) throws ClassNotFoundException, SQLException{
        super(MSAccessDriver.register(), "dalmelin.jdbc.access.MSAccessDriver",null, database, user, password, TypeSGBD.Access,null,createIfNotExists,connect);
        initParams();
        if (connect) connect();
    }
    
    public SGBDMSAccess(){
        typeSGBD=TypeSGBD.Access;
        initParams();
    }
    
    private void initParams(){
        delimiterBegin='[';
        delimiterEnd=']';
        // Access represents true as -1 in SQL.
        strValeurTrue="-1";
        // A VARCHAR longer than 255 becomes a MEMO column in getColonne.
        setVarcharSizeMax(255);
    }

    @Override
    protected void createIndex(String nomTable, DataIndex dataIndex) {
        try{
            switch(dataIndex.typeIndex){
                case ClefPrimaire:
                    // Access declares a primary key as an index WITH PRIMARY; the index name is
                    // always IndexPrimaire.
                    execSQLFormat("CREATE INDEX IndexPrimaire ON [%s] (%s) WITH PRIMARY ", nomTable,convertSQLListeNomsChamps(dataIndex.clefs));
                    break;
                case ClefUnique:
                case ClefNonUnique:super.createIndex(nomTable, dataIndex);break;
            }
        } catch (SQLException ex){
            LoggerAppli.log(ex);
        }
    }
    
    @Override
    protected String getDbUrl(String host,String database){
        return String.format("jdbc:access:DatabaseName=%s;CreateIfNotExist=%d",database,(createIfNotExists?1:0)); 
    }
    
    @Override
    public List<String> getListeTablesEtVues() {
        List<String> listeTables = super.getListeTablesEtVues();
        final Iterator<String> iter = listeTables.iterator();
        while (iter.hasNext()) {
            String s = iter.next();
            // Drops the Access system tables, whose names start with MSys (case-sensitive);
            // removal goes through the iterator so the loop stays valid.
            if (s.indexOf("MSys") == 0)
                iter.remove();
        }
        return listeTables;
    }
    
    @Override
    public void creerTable(Datas_2 datas, boolean deleteIfExist) throws SQLException{
        // Works on the Jackcess Database directly, not through SQL.
        databaseAccess=((dalmelin.jdbc.access.MSAccessConnection)getConnection()).getDatabase();
        try{
            // build columns list
            List<ColumnBuilder> listeColonnes = new ArrayList<>();
            // Columns are built before the table check, so a bad column definition fails even when
            // the table is only emptied.
            for (Data data : datas)
            {
                listeColonnes.add(getColonne(data));
            }
            // build table
            Table tableExistante = databaseAccess.getTable(datas.getNom());
            // With deleteIfExist and an existing table, all rows are removed and the method
            // returns; the table keeps its existing columns and the new definitions are not
            // applied.
            if (deleteIfExist && tableExistante!=null) {
                // Jackcess ne sait pas supprimer une table (et le driver ne fait que des select) : on la vide
                for (Iterator<com.healthmarketscience.jackcess.Row> it = tableExistante.iterator(); it.hasNext();) { it.next(); it.remove(); }
                return;
            }
            TableBuilder table = new TableBuilder(datas.getNom()).addColumns(listeColonnes);
            table.toTable(databaseAccess);
        } catch (IOException ex) {
            // Jackcess I/O errors surface as an SQLException that carries only the message.
            throw new SQLException(ex.getMessage());
        }
    }
    
    public ColumnBuilder getColonne(Data data) throws SQLException, IOException{
        ColumnBuilder colonne = new ColumnBuilder(data.nom());
        colonne.setSQLType(data.getDataType());
        // With the 255 limit, maxLength 300 gives a MEMO column and maxLength 50 a text column of
        // length 50; other types only get their SQL type.
        if (data.getDataType() == Types.VARCHAR){
            
            if (data.getMaxLength()>varcharSizeMax){
                colonne.setType(DataType.MEMO);
            } else {
                colonne.setLengthInUnits((short) data.getMaxLength());
            }
        }
        return colonne;
    }
    
    @Override
    public void exportOpen(Datas_2 dataStructureDest, ResultSet rsTableToExport_) throws FileNotFoundException, SQLException, IOException {
        databaseAccess=((dalmelin.jdbc.access.MSAccessConnection)getConnection()).getDatabase();
        // The table must already exist, from creerTable for instance; getTable returns null when
        // it does not.
        tableDestExport=databaseAccess.getTable(dataStructureDest.getNom());
        this.nbColonneToExport=dataStructureDest.size();
        typeRowExport=new int[nbColonneToExport];
        int i=0;
        for (Data data : dataStructureDest) {
            typeRowExport[i++]=data.getDataType();
        }
        rsTableToExport=rsTableToExport_;
        // Starts a fresh buffer with room for 512 rows; rows left unflushed from a previous export
        // are no longer held.
        rowsExport= new ArrayList<>(512);
    }

    @Override
    public void exportWrite() throws IOException, SQLException {
        // A new array per row is required because the buffer keeps references; reusing one array
        // would make every buffered row equal to the last.
        rowExport = new Object[nbColonneToExport];
        for (int i=0;i<nbColonneToExport;i++) {
            if (typeRowExport[i]==Types.BOOLEAN){
                // Boolean columns are read with getBoolean, so a SQL NULL becomes false.
                rowExport[i]= rsTableToExport.getBoolean(i+1);
            } else {
                rowExport[i]=rsTableToExport.getObject(i+1);
            }
            
        }
        rowsExport.add(rowExport);
    }

    @Override
    public void exportFlush() throws IOException {
        // Tests the buffer size. The whole buffer is added, then
        // emptied.
        if (!rowsExport.isEmpty()) {
            // Rows reach the table only here; rows added after the last flush stay in memory until
            // the next flush.
            tableDestExport.addRows(rowsExport);
            rowsExport.clear();
        }
    }

    /**
     * Output is an Access literal: "#", month/day/year with time, "#".
     */
    public String convertSQLTxt(Date date) {
        // HH gives a 24-hour clock.
        String ret= new SimpleDateFormat("MM'/'dd'/'yyyy HH:mm:ss").format(date);
        ret="#" + ret +"#";
        return ret;
    }
    
}
