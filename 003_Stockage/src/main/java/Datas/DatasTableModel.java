/*
 * Adapts a DatasTable to a Swing table model so that a DataGrid can show and edit its records.
 * Reads move the table's cursor with gotoRow and then take the current values. Columns that have a
 * lookup are turned into KeyString pairs of stored key and display text. During an edit, an added
 * row or a modified row is held in a Datas_2 object, and reads of that row come from the object
 * instead of the table. setValueAt writes each change to the table through update. changeSelection
 * ends the edit when another row is chosen, deleting an added row that was left unchanged.
 */
package Datas;

import IHM.DataGrid;
import IHM.MessageBox;

import Langues.Trd;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;

import syslog.LoggerAppli;

public class DatasTableModel extends AbstractTableModel {

   private DatasTable datasTable;
   /**
    * Cached row count; -1 means it has not been read yet, so getRowCount asks the table for the
    * filtered count again.
    */
   private int memoRecordCount = -1;
   private boolean editable = false;
   /**
    * View index of the row being added, or -1; rows below it in the view sit one place lower in
    * the table.
    */
   private int rowAAjouter = -1;
   private Datas_2 datasEnCoursDAjout;
   /**
    * Copy of the added row as first created, compared on leaving the row to tell whether anything
    * changed.
    */
   private Datas_2 datasEnCoursDAjoutInitiale;
   /**
    * View index of the row last written by setValueAt, or -1.
    */
   private int rowEnCoursDeModification = -1;
   private Datas_2 datasEnCoursDeModification;
   private Boolean[] colonnesEditable;
   private HashMap<?, String>[] tabHashMapLookup;
   /**
    * For each column, the index of the column holding its display text: the column itself when it
    * has no dataLookup, otherwise the column named by that lookup.
    */
   private int[] tabIndexColonneWithDataLookup;
   boolean checkClosed = false;
   DataGrid datagrid;

   public DatasTableModel(DataGrid datagrid_, DatasTable dataTable_) {
      datasTable = dataTable_;
      datagrid = datagrid_;
      colonnesEditable = new Boolean[datasTable.getColCount()];
      tabIndexColonneWithDataLookup = new int[datasTable.getColCount()];
      tabHashMapLookup = new HashMap[datasTable.getColCount()];
      for (int i = 0; i < datasTable.getColCount(); i++) {
         colonnesEditable[i] = true;
         Data data = dataTable_.structure.get(i);
         if (data.dataLookup == null) {
            tabIndexColonneWithDataLookup[i] = i;
         } else {
            tabIndexColonneWithDataLookup[i] = dataTable_.structure.getIndice(data.dataLookup.nom());
         }
         // May be null; a non-null map turns the column's values into KeyString pairs with the
         // mapped text.
         tabHashMapLookup[i] = data.getHashMapLookup();
      }
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      // A cell accepts edits only when the whole model is editable and its column has not been
      // switched off; every column starts as editable.
      return editable && colonnesEditable[columnIndex];
   }

   public void seColonneEditable(int columnIndex, boolean val) {
      // Indexes at or beyond the column count are ignored.
      if (columnIndex < colonnesEditable.length) {
         colonnesEditable[columnIndex] = val;
      }
   }

   @Override
   public int getRowCount() {
      if (memoRecordCount == -1) {
         memoRecordCount = getDatasTable().getRecordCountFiltreTmp();
      }
      return memoRecordCount;
   }

   @Override
   public int getColumnCount() {
      return getDatasTable().getStructure().size();
   }

   public void refresh() {
      // Clearing the cache before the reload makes the next getRowCount read the count under the
      // current filter.
      memoRecordCount = -1;
      getDatasTable().refresh(true);
      fireTableDataChanged();
   }

   @Override
   public String getColumnName(int col) {
      return getDatasTable().getStructure().get(col).nom();
   }

   @Override
   public Class getColumnClass(int col) {
      return getDatasTable().getStructure().get(col).get().getClass();
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      Object ret = null;
      Data data = null;
      try {
         // With no edit in progress, view rows map one to one onto table rows.
         if (rowAAjouter == -1 && rowEnCoursDeModification == -1) {
            if (positionneDataTables(rowIndex)) {
                int indexColonneDataLookup = tabIndexColonneWithDataLookup[columnIndex];
                Object val = datasTable.getCurrentData(columnIndex);
                // A non-null value whose column names a separate lookup column is paired with that
                // column's text; a null value falls through to the map or to the raw value.
                if (val != null && indexColonneDataLookup != columnIndex) {
                   return new KeyString(val, (String) datasTable.getCurrentData(indexColonneDataLookup));
                } else if (tabHashMapLookup[columnIndex] != null) {
                   // The key is looked up as an Integer when the stored value is a BigDecimal, so
                   // BigDecimal 7 is looked up as 7 after intValue.
                   return new KeyString(val, tabHashMapLookup[columnIndex].get(val instanceof BigDecimal ? ((BigDecimal) val).intValue() : val));
                } else {
                   return val;
                }
            } else {
               // A row the table cannot reach gives null here, not the empty string used at the
               // end.
               return null;
            }
         } else {
            if (rowIndex == rowEnCoursDeModification) {
               String colName = getColumnName(columnIndex);
               data = datasEnCoursDeModification.getData(colName);

            } else if (rowIndex == rowAAjouter) {
               String colName = getColumnName(columnIndex);
               data = datasEnCoursDAjout.getData(colName);
            } else {
               // Example: with an added row at view index 2, view row 5 reads table row 4, while
               // view row 1 reads table row 1.
               if (rowIndex > rowAAjouter && rowAAjouter != -1) {
                  rowIndex--;
               }
               if (!positionneDataTables(rowIndex)) {
                  return null;
               }

                int indexColonneLookup = tabIndexColonneWithDataLookup[columnIndex];
                Object val = datasTable.getCurrentData(columnIndex);
                if (val != null && indexColonneLookup != columnIndex) {
                   return new KeyString(val, (String) datasTable.getCurrentData(indexColonneLookup));
                } else if (tabHashMapLookup[columnIndex] != null) {
                   return new KeyString(val, tabHashMapLookup[columnIndex].get(val instanceof BigDecimal ? ((BigDecimal) val).intValue() : val));
                } else {
                   return val;
                }

            }
            // For the edited or added row, the lookup text comes from the Data object's own
            // dataLookup, which setValueAt fills from the KeyString.
            if (data != null && data.dataLookup != null) {
               ret = new KeyString(data.get(), data.dataLookup.getTxt());
            } else if (data != null) {
               if (tabHashMapLookup[columnIndex] != null) {
                  ret = new KeyString(data.get(), tabHashMapLookup[columnIndex].get(data.get() instanceof BigDecimal ? ((BigDecimal) data.get()).intValue() : data.get()));
               } else {
                  ret = data.get();
               }
            }
         }
      } catch (SQLException ex) {
         LoggerAppli.log(ex);
      }
      // Null values of the edited or added row, and reads that hit an SQLException, show as an
      // empty string.
      return ret == null ? "" : ret;
   }

   public boolean isEditionEnCours() {
      return (rowAAjouter != -1 || rowEnCoursDeModification != -1);
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      Datas_2 datas = null;
      // The added row is written through its own Datas_2; any other row is fetched after moving
      // the cursor, and if that fails nothing is changed.
      if (rowIndex == rowAAjouter) {
         datas = datasEnCoursDAjout;
      } else if (positionneDataTables(rowIndex)) {
         try {
            datas = datasTable.getCurrentDatas();
         } catch (SQLException ex) {
            Logger.getLogger(DatasTableModel.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
      if (datas != null) {
         String colName = getColumnName(columnIndex);
         Data<?> data = datas.getData(colName);
         if (data != null) {
            // A KeyString carries both the key to store and the text to show, so the lookup is
            // initialised with the text to keep the two in step.
            if (aValue instanceof KeyString) {
               KeyString keyString = (KeyString) aValue;
               data.set(keyString.key);
               if(data.dataLookup != null) {
                  data.dataLookup.init(keyString.value);
               }

            }
            else {
               data.set(aValue);
            }
            try {
               this.update(datas);
            } catch (SQLIntegrityConstraintViolationException ex1) {
               // Duplicate keys are reported to the user instead of being logged.
               MessageBox.showMessage(datagrid, Trd.getStrApp("DoublonNonAutorise"));

            } catch (SQLException ex) {
               LoggerAppli.log(ex);
               return;
            }
            // The row is marked as being edited even after a duplicate key, so later reads of this
            // row come from these datas and not from the table. Any other error leaves it as stored.
            datasEnCoursDeModification = datas;
            rowEnCoursDeModification = rowIndex;
         }
         fireTableCellUpdated(rowIndex, columnIndex);
      }

   }



   public void addDatas(Datas_2 datas) {
      try {
         datasTable.add(datas);
      } catch (SQLIntegrityConstraintViolationException ex1) {
         MessageBox.showMessage(datagrid, Trd.getStrApp("DoublonNonAutorise"));
      } catch (SQLException ex) {
         LoggerAppli.log(ex);
      }
   }

   public void deleteDatas(Datas_2 datas) {
      try {
         datasTable.delete(datas);
      } catch (SQLException ex) {
         LoggerAppli.log(ex);
      }
      // Deleting ends any edit, whatever the outcome of the delete.
      rowEnCoursDeModification = -1;
      rowAAjouter = -1;
   }

   public DatasTable getDatasTable() {
      return datasTable;
   }

   public void setOrderBy(String nomColonne, SortOrder sortOrder) {
      datasTable.setOrderBy(nomColonne, sortOrder);
   }

   public void update(Datas_2 newDatas) throws SQLException {
      newDatas.beforeUpdate();
      datasTable.update(newDatas);
   }

   public void setEditable(boolean editable) {
      this.editable = editable;
   }

   public Datas_2 addNewDatas() {
      Datas_2 datas = datasTable.addNewDatas();
      if (datas != null) {
         // The new record is counted at once, so the view gains a row without a full refresh.
         memoRecordCount++;
      }
      return datas;
   }

   public boolean insertRow(int rowAAjouter_) {
      boolean ret = true;
      // Any edit in progress is closed first; validationModif always returns true, so the insert
      // always gets past this check.
      if (isEditionEnCours()) {
         ret = validationModif();
      }
      if (ret) {
         datasEnCoursDAjout = addNewDatas();
         // A failed insert gives null: no row is added and the edit state stays cleared.
         if (datasEnCoursDAjout == null) {
            return false;
         }
         rowAAjouter = rowAAjouter_;
         // Kept for changeSelection to detect an untouched new row.
         datasEnCoursDAjoutInitiale = datasEnCoursDAjout.getDatasCopy();
         fireTableRowsInserted(rowAAjouter, rowAAjouter);
      }
      return ret;
   }

   public void changeSelection(DataGrid datagrid, int rowIndex) {
      // Only moving to a different row ends the edit; reselecting the edited or added row keeps it
      // open.
      if ((rowEnCoursDeModification != -1 && rowEnCoursDeModification != rowIndex)
              || (rowAAjouter != -1 && rowAAjouter != rowIndex)) {
         if (rowAAjouter != -1) {
            // A new row for which updateNonEffectue holds, or that still equals its first copy, is
            // cancelled and removed, so an empty record is not kept.
            if (datasEnCoursDAjout.updateNonEffectue() || datasEnCoursDAjout.allDatasEquals(datasEnCoursDAjoutInitiale)) {
               datasEnCoursDAjout.cancelUpdate();
               deleteDatas(datasEnCoursDAjout);
            }
         }
         validationModif();
      }
   }

   private boolean validationModif() {
      boolean ret = true;
      // Clears both edit markers so that reads go back to the table, then refreshes the grid to
      // show the stored state.
      rowAAjouter = -1;
      rowEnCoursDeModification = -1;
      datasEnCoursDAjout = null;
      datasEnCoursDeModification = null;
      datagrid.refresh();
      return ret;
   }

   private boolean positionneDataTables(int rowIndex) {
      // Moves the table's cursor; getValueAt and setValueAt rely on this before reading current
      // data.
      return getDatasTable().gotoRow(rowIndex);
   }

   public void setFiltreTmp(String filtreTmp) {
      // The filter is applied before refresh so that the cached count and the reloaded data both
      // follow it.
      getDatasTable().setFiltreTmp(filtreTmp);
      refresh();
   }

}
