/*
 * Abstract cursor over a table's rows. Subclasses supply navigation, value reads and insert,
 * update and delete, while this class keeps the column structure (datas), the row class and the
 * current position. moveTo turns an absolute row index into a relative moveForward or moveBackward
 * call from position, and the value readers then read the row the cursor sits on. newInstance
 * builds empty rows of the configured class, createAndInsert stores them, and getStructureCopy
 * snapshots the current row into a copy of the structure.
 */
package Datas;

import syslog.LoggerAppli;

import java.sql.SQLException;

import javax.swing.SortOrder;

/**
 * Le DataSource contient les données à mettre à jour ou celles à lire.
 */
public abstract class DataSource {

    protected DataRow datas;
    private Class datasClass = null;
    protected String name = "";
    /**
     * -1 means no row has been read yet, and moveTo then steps forward once before working out a
     * relative move. moveTo relies on this value matching the row the cursor is on.
     */
    protected int position = -1;
    boolean modified = false;
    
    // Gestion de la pagination
    protected int offset = 0;
    protected int pageSize = 30;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDatas(DataRow datas) {
        this.datas = datas;
    }

    public DataRow getDatas() {
        return datas;
    }

    public abstract Object getValue(int column) throws SQLException;

    public abstract Object getValueByName(String name) throws SQLException;

    public abstract boolean moveBackward(int i);

    public abstract boolean moveForward(int i);

    public abstract boolean setAutoCommit(boolean b);

    public abstract int getRowCount();

    /**
     * Total de lignes avec filtres appliqués, si filtré.
     */
    public abstract int getTotalCount();

    public abstract void insert(DataRow row) throws SQLException;

    public abstract void update(DataRow datas) throws SQLException;

    public abstract void delete(DataRow datas) throws SQLException;

    /**
     * Number of columns in the loaded structure; the table model sizes its per-column arrays with
     * it.
     */
    int size() {
        return datas.size();
    }

    /**
     * Classe DataRow associée
     */
    public Class getDatasClass() {
        return datasClass;
    }

    public void setDatasClass(Class datasClass) {
        this.datasClass = datasClass;
    }

    void sort(String columnName, SortOrder sort) {
        
    }
    
    /**
     * Moves one row forward; moveTo uses it to reach the first row.
     */
    public boolean next2() {
        return moveForward(1);
    }
    
    
    /**
     * Copie de la structure des données chargées, remplie avec les valeurs de la ligne courante.
     */
    public DataRow getStructureCopy() throws SQLException {
        // Each Data of the copied structure is filled by reading the same column name from the
        // current row, so the copy reflects whichever row the cursor was last moved to.
        DataRow copy = datas.getDatasStructureCopy();
        for (Data d : (Iterable<Data>) copy) {
            d.setValue(getValueByName(d.getColumnName()));
        }
       return copy;
    }

    /**
     * Returns null either when no row could be built or when the insert threw; the SQL error is
     * only logged.
     */
    DataRow createAndInsert() {
        DataRow datas = newInstance();
        if (datas != null) {
            try {
                insert(datas);
            } catch (SQLException ex) {
               LoggerAppli.log(ex);
               datas = null;
            }
        }
       return datas;
    }

    /**
     * Se positionne sur une ligne donnée d'un dataset.
     */
    boolean moveTo(int row) {
        // Example: with position 3, moveTo(7) calls moveForward(4) and moveTo(1) calls
        // moveBackward(2), and the result of that call decides whether the row counts as loaded. A
        // row equal to position returns true without moving.
        boolean moved = false;
        if (position == -1) {
            next2();
        }
        if (position == row) {
            moved = true;
        } else if (row > position) {
            return moveForward(row - position);
        } else if (row < position) {
            return moveBackward(position - row);
        }
       return moved;
    }

    void filter(String ddlFilterExpression) {
        throw new java.lang.UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Create DataRow from the associated data class
     */
    public DataRow newInstance() {
        // Prefers a static getNew method taking a DatasTableSGBD and calls it with this data
        // source as the argument. Only when that method is absent does it fall back to the
        // no-argument constructor. Any failure is logged and yields null, and an unset row class
        // also gives null.
        DataRow r = null;
        if (datasClass != null) {
            try {
                try {
                    r = (DataRow) datasClass.getMethod("getNew", new Class[]{DatasTableSGBD.class}).invoke(null, new Object[]{this});
                } catch (NoSuchMethodException e) {
                    try {
                        r = (DataRow) datasClass.newInstance();
                    } catch (Exception e2) {
                        LoggerAppli.log(e2);
                    }
                }
            } catch (Exception ex) {
                LoggerAppli.log(ex);
            }
        }
        return r;
    }

}
