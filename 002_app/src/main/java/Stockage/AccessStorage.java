/*
 * Adapts the SGBD base class to Access database files. It sets bracket quoting, -1 as the true
 * literal and a 255-character text limit, builds the jdbc:access URL, and hides tables whose names
 * start with MSys. Table creation and bulk inserts go through the Jackcess Database held by the
 * AccessConnection rather than through SQL statements. bindInsert must run first to load the
 * target Table and the column types. Each executeInsert then queues the result set's current row,
 * and init writes the queued rows with one addRows call and empties the queue.
 */
package Stockage;

import syslog.LoggerAppli;

import Datas.Data;
import Datas.Datas;
import Datas.Index;

import dalmelin.jdbc.access.AccessConnection;
import dalmelin.jdbc.access.MSAccessDriver;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import lombok.SneakyThrows;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccessStorage extends SGBD {

    public AccessStorage(String dbPath, String folder, String userName, boolean readOnly, boolean reconnect) throws ClassNotFoundException, SQLException {
        super(MSAccessDriver.getDriverPath(), "dalmelin.jdbc.access.MSAccessDriver", null, dbPath, folder, userName, TypeSGBD.Access, null, readOnly, reconnect);
        initialize();
        // The connection is opened only when reconnect is set, and only after initialize, so the
        // quoting and limits are already in place.
        if (reconnect) {
            connect();
        }
    }
    
    /**
     * Sets the type and dialect settings but opens no connection.
     */
    public AccessStorage() {
        type=TypeSGBD.Access;
        initialize();
    }
    
     /**
     * platform dependencies
     */
    private void initialize() {
        openQuote = '[';
        closeQuote = ']';
        trueValue = "-1";
        // toColumnBuilder turns text columns longer than this into MEMO columns.
        setMaxVarcharLength(255);
    }
    
    @Override
    protected void createIndex(String table, Index key) {
        try {
            switch (key.keyType) {

            case ClefPrimaire:
                // The primary key uses the Access CREATE INDEX ... WITH PRIMARY syntax under the
                // fixed name IndexPrimaire. Unique and non-unique keys fall through to the base
                // class, and SQL errors are logged rather than rethrown.
                runFormattedUpdate("CREATE INDEX IndexPrimaire ON [%s] (%s) WITH PRIMARY ", table, columnList(key.fields));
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
    protected String buildUrl(String host, String dbName) {
        // The database name is the file path, and CreateIfNotExist is 1 when autoReconnect is set,
        // otherwise 0.
        return String.format("jdbc:access:DatabaseName=%s;CreateIfNotExist=%d", dbName, autoReconnect ? 1 : 0);
    }
    
    @Override
    public List listTables() {
        List tables=super.listTables();
        for (Iterator iter = tables.iterator(); iter.hasNext();) {
            String table = (String) iter.next();
            // Removes system tables in place from the base list. indexOf == 0 means the name
            // starts with MSys, so MSysObjects is dropped while UserMSys is kept.
            if (table.indexOf("MSys")==0) iter.remove();
        }
        return tables;
    }

    /**
     * Access database
     */
    private Database database2;
    private Table table;
    /**
     * Access row buffer
     */
    private Object[] rowBuffer;
    /**
     * count of columns
     */
    private int columnCount2;
    /**
     * column types
     */
    private int[] columnTypes;
    /**
     * The result set from which we are inserting
     */
    private ResultSet resultSet;
    
     @Override
    @SneakyThrows
    public void recreateTable(Datas cols, boolean newEmpty) {
        try {
            database2 = ((AccessConnection) getConnection()).getDatabase();
            List columns=new ArrayList();
            for (Data col1 : (Iterable<Data>) cols) {
                columns.add(toColumnBuilder(col1));
            }
            TableBuilder tableBuilder = new TableBuilder(cols.getNom()).addColumns(columns);
            tableBuilder.toTable(database2);
        } catch (IOException  ex) {
            throw new SQLException(ex.getMessage());
        }
    }
    
      public ColumnBuilder toColumnBuilder(Data col) {
        ColumnBuilder builder = new ColumnBuilder(col.getColumnName());
        builder.setSQLType(col.getDataType());
        // With the 255 limit, a VARCHAR of max length 300 becomes MEMO, while one of length 40
        // keeps VARCHAR with a length of 40 units.
        if (col.getDataType() == Types.VARCHAR) {
            if (col.getMaxLength() > maxVarcharLength) {
                builder.setType(DataType.MEMO);
            } else {
                builder.setLengthInUnits((short) col.getMaxLength());
            }
        }
        return builder;
    }

    @Override
    public void bindInsert(Datas columns, ResultSet rs) {
        // Must run before executeInsert. It caches the Jackcess table, the column count and each
        // column's SQL type by position, keeps the result set, and starts an empty pending list
        // sized for 512 rows.
        database2 = ((AccessConnection) getConnection()).getDatabase();
        table = database2.getTable(columns.getNom());
        columnCount2 = columns.size();
        columnTypes = new int[columnCount2];
        int index = 0;
        for (Data col : (Iterable<Data>) columns) {
            columnTypes[index++] = col.getDataType();
        }
        resultSet = rs;
        pendingRows=new ArrayList(512);
    }
    List pendingRows;

    @Override
    public void executeInsert() throws SQLException {
        // A new array is needed for every row because the array itself is queued; reusing one
        // array would make every queued row identical. BOOLEAN columns are read with getBoolean,
        // all others with getObject, using 1-based indexes.
        rowBuffer = new Object[columnCount2];
        for (int i = 0; i < columnCount2; i++) {
            if (columnTypes[i] == Types.BOOLEAN) {
                rowBuffer[i] = resultSet.getBoolean(i + 1);
            } else {
                rowBuffer[i] = resultSet.getObject(i + 1);
            }
        }
        pendingRows.add(rowBuffer);
    }
    
    @Override
    public void init() {
    // Nothing is written until executeInsert has run at least once with a non-zero column count.
    // After addRows the list is cleared, so a later call does not write the same rows again.
    if (rowBuffer != null && rowBuffer.length > 0) {
         table.addRows(pendingRows);
                pendingRows.clear();   
    }
  }

}
