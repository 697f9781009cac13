/*
 * Swing table model that reads every cell through a shared DataSource cursor. Each read first
 * moves the cursor to the row with moveTo, then takes the column value and wraps it in a ListItem
 * when the column has a parent text column or a lookup map. An edit copies the current row, sets
 * the new value and saves it with update, then keeps the copy as modifiedDatas with its row index
 * in editingColumn, so later reads of that row come from the copy. startInsert creates and stores
 * a new row, shows it at the given index and shifts the following rows down by one.
 * confirmRowChange, called when the selection moves, drops that row if it was left unchanged, and
 * stopEditing clears all edit state.
 */
package Datas;

import IHM.Alerts;
import IHM.DatasTable;
import syslog.LoggerAppli;
import Langues.Trd;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;

/**
 * Lié à la classe DatasTable pour l'affichage des données dans une JTable.
 */
public class DatasTableModel extends AbstractTableModel {

    /**
     * Données liées à la table.
     */
    private DataSource dataSource;

    /**
     * Nombre de lignes chargées par la DataSource.
     */
    private int rowCount = -1;

    /**
     * Mode édition activé en activant cette variable.
     */
    private boolean editable = false;

    /**
     * Lorsqu'une ligne est en cours d'insertion, son indice est stocké ici.
     */
    private int editingRow = -1;

    /**
     * Ligne en cours d'insertion et copie de ses valeurs initiales.
     */
    private DataRow editingDatas, savedDatas;

    /**
     * Indice de la dernière ligne modifiée.
     */
    private int editingColumn = -1;

    /**
     * Dernière ligne modifiée.
     */
    private DataRow modifiedDatas;

    /**
     * Ne fonctionne que lorsque editable = true.
     */
    private Boolean[] editableColumns;

    /**
     * Table de lookup permettant d'afficher le texte désigné par le code.
     */
    private HashMap[] lookups;

    /**
     * Tableau indiquant l'indice du champ du DataRow dans lequel il faut
     * récupérer la valeur textuelle. S'il y a égalité, la valeur est
     * récupérée dans le même champ, sinon dans le champ parent associé.
     */
    private int[] columnFields;

    boolean busy = false;

    /**
     * JTable qui lie ce modèle
     */
    DatasTable parent;

    /**
     * Constructeur
     *
     * @param parent JTable liée au modèle.
     * @param ds DataSource qui sera la source d'information du modèle.
     */
    public DatasTableModel(DatasTable parent, DataSource ds) {
        // Builds one entry per column. Every column starts editable, and columnFields points at
        // the column itself or, for a column with a parent Data, at the parent's column index.
        // lookups holds the column's code-to-label map, if there is one.
        dataSource = ds;
        this.parent = parent;
        editableColumns = new Boolean[dataSource.size()];
        columnFields = new int[dataSource.size()];
        lookups = new HashMap[dataSource.size()];
        for (int i = 0; i < dataSource.size(); i++) {
            editableColumns[i] = true;
            Data data = (Data) ds.datas.get(i);
            if (data.parentData == null) {
                columnFields[i] = i;
            } else {
                columnFields[i] = ds.datas.indexOfData(data.parentData.getColumnName());
            }
            lookups[i] = data.getHashMapLookup();
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Both the model-wide flag from setEditable and the per-column flag must be set for a cell
        // to accept edits.
        return editable && editableColumns[column];
    }

    public void setColumnEditable(int col, boolean value) {
        // Indexes past the last column are ignored rather than raising an error.
        if (col < editableColumns.length) {
            editableColumns[col] = value;
        }
    }

    public int getRowCount() {
        // -1 marks the cached count as stale. reset sets it back so that the next call asks the
        // data source for its filtered total, and newRow adds one after a successful insert.
        if (rowCount == -1) {
            rowCount = getDataSource().getTotalCount();
        }
        return rowCount;
    }

    public int getColumnCount() {
        return getDataSource().getDatas().size();
    }

    /**
     * Besides clearing the cached count, it turns auto-commit back on and tells the JTable to
     * reload every row.
     */
    public void reset() {
        rowCount = -1;
        getDataSource().setAutoCommit(true);
        fireTableDataChanged();
    }

    public String getColumnName(int column) {
        return ((Data) getDataSource().getDatas().get(column)).getColumnName();
    }

    @Override
    public Class getColumnClass(int column) {
        return ((Data) getDataSource().getDatas().get(column)).get().getClass();
    }

    public Object getValueAt(int row, int col) {
        Object value = null;
        Data data = null;
        try {
            // With no pending edit the row is read straight from the data source. The early
            // returns in this branch bypass the final null-to-empty-string replacement, so a
            // missing value or an unloaded row gives null here.
            if (editingRow == -1 & editingColumn == -1) {
                if (isRowLoaded(row)) {
                    int textColumn = columnFields[col];
                    value = dataSource.getValue(col);
                    if (value != null) {
                        if (textColumn != col) {
                            // For a parent column the code stays as the value, and the label is
                            // read from the parent's column of the same row.
                            return new ListItem(value, (String) dataSource.getValue(textColumn));
                        }
                    }
                    if (lookups[col] != null) {
                        // A BigDecimal code is converted to int before the lookup, so a code read
                        // as BigDecimal 2 is looked up with the Integer key 2.
                        return new ListItem(value, (String) lookups[col].get(value instanceof BigDecimal ? ((BigDecimal) value).intValue() : value));
                    } else {
                        return value;
                    }
                } else {
                   return null;
                }

            } else {
                // editingColumn holds the row index of the last row changed through setValueAt, so
                // that row is shown from the saved copy rather than reread.
                if (row == editingColumn) {
                    String colName = getColumnName(col);
                    data = modifiedDatas.findData(colName);
                } else if (row == editingRow) {
                    String colName = getColumnName(col);
                    data = editingDatas.findData(colName);
                } else {
                    // Rows below an inserted row are shown one place lower than in the data
                    // source, so the display index is shifted back. With editingRow 2, display row
                    // 5 reads source row 4.
                    if (row > editingRow && editingRow != -1) {
                        row--;
                    }
                    if (!isRowLoaded(row)) return null;
                    int textColumn = columnFields[col];
                    value = dataSource.getValue(col);
                    if (value != null) {
                        if (textColumn != col) {
                            return new ListItem(value, (String) dataSource.getValue(textColumn));
                        }
                    }
                    if (lookups[col] != null) {
                        return new ListItem(value, (String) lookups[col].get(value instanceof BigDecimal ? ((BigDecimal) value).intValue() : value));
                    } else {
                        return value;
                    }
                }
                // Values from an in-memory row take their label from the parent Data's text, or
                // failing that from the column's lookup map.
                if (data != null && data.parentData != null) {
                    value = new ListItem(data.get(), data.parentData.getTxt());
                } else if (data != null) {
                    if (lookups[col] != null) {
                        value = new ListItem(data.get(), (String) lookups[col].get(data.get() instanceof BigDecimal ? ((BigDecimal) data.get()).intValue() : data.get()));
                    } else {
                        value = data.get();
                    }
                }
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    public boolean isEditing() {
        return editingRow != -1 || editingColumn != -1;
    }

    /**
     * For the row being inserted, the edit goes into editingDatas. For any other row the cursor is
     * moved there and the row's current values are copied, so an unloaded row leaves nothing to
     * edit.
     */
    public void setValueAt(Object value, int row, int col) {

        DataRow currentDatas = null;
        if (row == editingRow) {
            currentDatas = editingDatas;
        } else {
            if (isRowLoaded(row)) {
                try {
                    currentDatas = dataSource.getStructureCopy();
                } catch (SQLException ex) {
                    Logger.getLogger(DatasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        if (currentDatas != null) {
            Data d = currentDatas.findData(getColumnName(col));
            if (d != null) {
                // A ListItem carries both the code and the label. The code is stored as the
                // modified value, and the label is copied into the parent Data so the text column
                // stays in step.
                if (value instanceof ListItem) {
                    ListItem item = (ListItem) value;
                    d.setModifiedValue(item.value);
                    if (d.parentData != null) {
                        d.parentData.setValue(item.label);
                    }
                } else {
                    d.setModifiedValue(value);
                }
                // A duplicate-key violation shows a dialog but still records the row as modified.
                // Any other SQL error is logged and returns before the cell update is fired.
                try {
                    saveRow(currentDatas);
                } catch (SQLIntegrityConstraintViolationException ex) {
                    Alerts.showDialog(parent, Trd.getStrApp("DoublonNonAutorise"));
                } catch (java.sql.SQLException ex) {
                    LoggerAppli.log(ex);
                    return;
                }
                this.modifiedDatas = currentDatas;
                editingColumn = row;
            }
            fireTableCellUpdated(row, col);
        }
    }

    public void insertRow(DataRow datas) {
        try {

            dataSource.insert(datas);

        } catch (SQLIntegrityConstraintViolationException ex) {
            Alerts.showDialog(parent, Trd.getStrApp("DoublonNonAutorise"));
        } catch (java.sql.SQLException ex) {
            LoggerAppli.log(ex);
        }

    }

    /**
     * The edit indexes are cleared even when the delete fails, while editingDatas and
     * modifiedDatas keep their references until stopEditing.
     */
    public void deleteRow(DataRow datas) {
        try {
            dataSource.delete(datas);
        } catch (java.sql.SQLException ex) {
            LoggerAppli.log(ex);
        }
        editingColumn = -1;
        editingRow = -1;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void sort(String order, SortOrder sort) {
        getDataSource().sort(order, sort);
    }

    /**
     * Errors from update propagate to the caller; setValueAt turns them into a dialog or a log
     * entry.
     */
    public void saveRow(DataRow modifiedDatas) throws java.sql.SQLException {
        modifiedDatas.prepare();
        dataSource.update(modifiedDatas);
    }

    public void setEditable(boolean b) {
        editable = b;
    }

    public DataRow newRow() {
        DataRow datas = dataSource.createAndInsert();
        if (datas != null) {
            // Keeps the cached row count in line with the stored row without asking the data
            // source again.
            rowCount++;
        }
        return datas;
    }

    /**
     * Any pending edit is ended first. If the new row cannot be created, the method returns false
     * and no row is shown. savedDatas keeps a copy of the fresh row so that confirmRowChange can
     * tell whether the user changed anything.
     */
    public boolean startInsert(int row) {
        boolean canContinue = true;
        if (isEditing()) {
            canContinue = stopEditing();
        }
        if (canContinue) {
            editingDatas = newRow();
            if (editingDatas == null) {
                return false;
            }
            editingRow = row;
            savedDatas = editingDatas.getDatasCopy();
            fireTableRowsInserted(editingRow, editingRow);
        }
        return canContinue;
    }

    public void confirmRowChange(DatasTable parent, int newRow) {
        // Acts only when the selection leaves the modified row or the inserted row; moving within
        // the same row keeps the edit state.
        if ((editingColumn != -1 && editingColumn != newRow) || editingRow != -1 && editingRow != newRow) {
            if (editingRow != -1) {
                // The inserted row has its values cleared and is deleted again when it still has
                // unstored data or still equals its initial copy.
                if (editingDatas.hasUnstoredData() || editingDatas.hasSameValues(savedDatas)) {
                    editingDatas.clearValues();
                    deleteRow(editingDatas);
                }
            }
            stopEditing();
        }
    }

    /**
     * Always reports true. It drops all edit state except savedDatas and asks the JTable to
     * restore its selection.
     */
    private boolean stopEditing() {
        boolean canContinue;
        canContinue = true;
        editingRow = -1;
        editingColumn = -1;
        editingDatas = null;
        modifiedDatas = null;
        parent.restoreSelection();
        return canContinue;
    }

    /**
     * Moving the shared cursor is what makes the following getValue calls read this row, so the
     * read must come before the cursor moves again.
     */
    private boolean isRowLoaded(int row) {
        return getDataSource().moveTo(row);
    }

    /**
     * Applique un filtre sur les données affichées par la JTable.
     *
     * @param ddlFilterExpression Expression SQL utilisé pour le filtrage des
     * données
     */
    public void filterBy(String ddlFilterExpression) {
        // reset clears the cached row count so that the next getRowCount asks for the filtered
        // total.
        getDataSource().filter(ddlFilterExpression);
        reset();

    }

}
