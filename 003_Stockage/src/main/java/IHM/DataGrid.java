/*
 * Shows a DatasTable in an editable Swing grid, building each column by hand from the table's
 * structure of Data fields. setDatasTable must run first: it creates the DatasTableModel and
 * TableRowSorterSQL, installs key actions when editable, builds the columns and selects the first
 * cell, and most other methods use the model without a null check. Each selection change goes to
 * the model through the overridden changeSelection. refresh reloads the model and tries to
 * reselect the same records by comparing unique keys. Rows are read back as Datas_2 records filled
 * from model values, and the add, update, delete and filter methods go through the model before
 * calling refresh.
 */
package IHM;

import Datas.Data;
import Datas.DatasTable;
import Datas.DatasTableModel;
import Datas.DatasTableSGBD;
import Datas.Datas_2;

import Lib.CellEditorValidator;
import Lib.MathFct;
import Lib.StringFct;

import Stockage.SGBD;
import app.ui.DateCellRenderer;
import app.ui.FilteredCellEditor;
import app.ui.SizeLimitFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import syslog.LoggerAppli;

public class DataGrid extends JTable implements Serializable {

  final int START_EDITING = 2;
  final int SELECT_NEXT_ROW = 30;
  /**
   * Read by setDatasTable when it installs the key actions, and pushed to the model by
   * setEditable. Setting it after setDatasTable updates the model but adds no key actions, so it
   * must be set before the table is attached to get Down and Insert handling.
   */
  protected boolean editable = false;
  public static final String PROP_EDITABLE = "editable";
  /**
   * Passed to DateCellRenderer for DATE columns. It starts as the system default and is replaced
   * by setDatasTable.
   */
  private Locale locale;
  Object[] actionKeys;
  private static final long serialVersionUID = 6L;
  /**
   * Null until setDatasTable runs. initTaillesColonnesParDefautEtLibelle, showColonnes,
   * getDatasWithRowIndex and others dereference it directly.
   */
  private DatasTableModel model;
  TableRowSorterSQL<DatasTableModel> sorter;
  private static final Color grisClair = new Color(239, 239, 239);
  private static final Color grisGrille = new Color(220, 220, 220);
  /**
   * True only while refresh runs. Callers can query it through isRefreshEnCours while the
   * selection changes that refresh issues are being handled.
   */
  private boolean refreshEnCours = false;
  /**
   * Captured by initTaillesColonnesParDefautEtLibelle and read by addColumn to size columns, so
   * addColumn, including its use from showColonnes, depends on an earlier column initialisation.
   */
  private FontMetrics fontMetrics;

  // --------------------------------------------------------------------------
  public DataGrid() {
    super();
    locale = Locale.getDefault();
    // No model exists yet: only the row height, locale and grid colour are set here.
    setRowHeight(17);
    setGridColor(grisGrille);
  }

  // --------------------------------------------------------------------------
  public TableColumn getColonne(String nomColonne) {
    // getColumnIndex throws IllegalArgumentException for an unknown identifier. Any failure
    // becomes null, which setColonneRenderer and setColonneWidth test for.
    try {
      return getColumnModel().getColumn(getColumnModel().getColumnIndex(nomColonne));
    } catch (Exception ex) {
      return null;
    }
  }

  // --------------------------------------------------------------------------
  public TableColumn getColonne(int noColonne) {
    // The index is a view position with no bounds check. An out-of-range value throws
    // ArrayIndexOutOfBoundsException, which setTitresColonnes catches.
    return getColumnModel().getColumn(noColonne);
  }

  // --------------------------------------------------------------------------
  public List<String> getListeNomColonnes() {
    ArrayList<String> listNomColonnes = new ArrayList<>();
    TableColumnModel cm = getColumnModel();
    if (cm != null) {
      // Columns come out in current view order, so the list reflects any moves made by
      // showColonnes or the user.
      Enumeration<TableColumn> listColonnes = cm.getColumns();
      while (listColonnes.hasMoreElements()) {
        String identifier = (String) listColonnes.nextElement().getIdentifier();
        if (identifier != null) {
          listNomColonnes.add(identifier);
        }
      }
    }
    return listNomColonnes;
  }

  // --------------------------------------------------------------------------
  public void effaceColonnes() {
    TableColumnModel cm = getColumnModel();
    if (cm != null) {
      // Always removes index 0 because each removal shifts the remaining columns left; the loop
      // ends when the model is empty.
      while (cm.getColumnCount() > 0) {
        cm.removeColumn(cm.getColumn(0));
      }
    }
  }

  // --------------------------------------------------------------------------
  public void initTaillesColonnesParDefautEtLibelle(List<String> listeColonnesAAfficher) {
    // Starting from an empty column model lets this be called again without duplicating columns.
    // The font metrics read next are what addColumn uses for widths.
    effaceColonnes();
    fontMetrics = getFontMetrics(getFont());

    // With auto-resize off, the preferred widths computed in addColumn are kept instead of being
    // squeezed into the viewport width.
    setAutoResizeMode(AUTO_RESIZE_OFF);
    setSurrendersFocusOnKeystroke(true);
    int colIdx = -1;
    for (Data data : model.getDatasTable().getStructure()) {
      // colIdx counts every structure field, shown or not, so each TableColumn keeps the right
      // model index. Example: with structure [a,b,c] and list [c,a], columns are built for a
      // (model 0) and c (model 2).
      colIdx += 1;
      // Si la liste n'est pas renseignée ou si le nom colonne est bien dans la liste
      if (listeColonnesAAfficher == null || listeColonnesAAfficher.indexOf(data.nom()) != -1) {
        addColumn(colIdx, data);
      }
    }
    // Réorganiser les colonnes
    if (listeColonnesAAfficher != null) {
      // Columns are then moved into list order, one target slot per name. Continuing the example,
      // c moves from view 1 to 0, giving [c,a]. A name missing from the grid throws
      // IllegalArgumentException and is skipped without using a slot.
      int index = 0;
      TableColumnModel tableColonneModele = getColumnModel();
      for (String nomColonne : listeColonnesAAfficher) {
        try {
          int indexActuel = tableColonneModele.getColumnIndex(nomColonne);
          tableColonneModele.moveColumn(indexActuel, index++);
        } catch (IllegalArgumentException e) {
        }
      }
    }
  }

  // --------------------------------------------------------------------------
  /**
   * Associe la source de donnée au control
   *
   * @param datasTable Source de donnée sous forme de table
   */
  public final void setDatasTable(DatasTable datasTable) {
    setDatasTable(datasTable, Locale.getDefault());
  }

  // --------------------------------------------------------------------------
  /**
   * Associe la source de donnée au control
   *
   * @param datasTable Source de donnée sous forme de table
   * @param locale_ La langue
   */
  public final void setDatasTable(DatasTable datasTable, Locale locale_) {
    setDatasTable(datasTable, locale_, null);
  }

  // --------------------------------------------------------------------------
  /**
   * Associe la source de donnée au control
   *
   * @param datasTable Source de donnée sous forme de table
   * @param locale_ La langue
   */
  public final void setDatasTable(DatasTable datasTable, Locale locale_, List<String> listeColonnesAAfficher) {
    locale = locale_;
    // Automatic creation is off because columns are built from the structure by
    // initTaillesColonnesParDefautEtLibelle rather than from the model's column count.
    setAutoCreateColumnsFromModel(false);
    model = new DatasTableModel(this, datasTable);
    setModel(model);
    // This goes through the overridden setSelectionMode, which reselects the previous row if there
    // is one.
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    model.setEditable(editable);

    sorter = new TableRowSorterSQL<>(model, this);
    setRowSorter(sorter);

    // Down appends a row when on the last row, and Insert inserts a row. These bindings are only
    // created here, so editable must already be true.
    if (editable) {
      // Action sur les touches
      new DataGridEditRowAction(this, KeyStroke.getKeyStroke("DOWN"), DataGridEditRowAction.TypeAction.AppendRowOnLastRow, JComponent.WHEN_FOCUSED);
      new DataGridEditRowAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), DataGridEditRowAction.TypeAction.InsertRow, JComponent.WHEN_FOCUSED);
    }

    // Columns are built after setModel so their model indexes refer to the new model.
    initTaillesColonnesParDefautEtLibelle(listeColonnesAAfficher);
    model.fireTableDataChanged();
    // Selecting the first cell also notifies the model through the overridden changeSelection.
    changeSelection(0, 0, false, false);
  }

  // --------------------------------------------------------------------------
  public void initkeyStrokeSurComposant(JComponent component) {
    if (editable) {
      // The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT binding makes Insert work while focus is anywhere
      // inside the given component, not only on the grid.
      new DataGridEditRowAction(component, this, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), DataGridEditRowAction.TypeAction.InsertRow, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
  }

  // --------------------------------------------------------------------------
  public void refresh() {
    // The flag is set even when the body is skipped because editing is in progress or no model is
    // attached.
    refreshEnCours = true;
    // Skipped while a cell editor is open, so reloading cannot discard a value being typed.
    if (isEditing() == false && model != null) {
      boolean auMoinsUnSelect = false;
      int selectedColonne = getSelectedColumn();
      int rowASelectionner = 0;

      // Trouver l'élément sur la selection afin de resélectionner l'élément
      // après le refresh
      HashMap<Integer, Datas_2> listeDatasRowIndexSelected = getListSelectedRowIndexDatas();

      model.refresh();

      // Resélectionner l'élément après le refresh
      if (listeDatasRowIndexSelected != null && listeDatasRowIndexSelected.size() > 0 && getRowCount() > 0) {
        for (Map.Entry<Integer, Datas_2> datasSelected : listeDatasRowIndexSelected.entrySet()) {
          int rowSelectionne = datasSelected.getKey();
          // Regarde avec la ligne identique
          Datas_2 datas = getDatasWithRowIndex(rowSelectionne);
          if (datas != null) {
            boolean trouve = false;
            // If the record now at the same row differs, the rows from rowSelectionne-2 up to
            // rowSelectionne+1 are searched (endRow is exclusive). Example: saved row 5 checks
            // rows 3 to 6; saved row 1 clamps the start to 0 and checks rows 0 to 2.
            if (datas.clefUniqueEqual(datasSelected.getValue()) == false) {
              int startRow = rowSelectionne - 2;
              int endRow = rowSelectionne + 2;
              if (startRow < 0) {
                startRow = 0;
              }
              if (endRow > getRowCount()) {
                endRow = getRowCount();
              }
              for (int row = startRow; row < endRow; row++) {
                datas = getDatasWithRowIndex(row);
                if (datas != null && datas.clefUniqueEqual(datasSelected.getValue())) {
                  rowASelectionner = row;
                  trouve = true;
                  break;
                }
              }
            } else {
              rowASelectionner = rowSelectionne;
              trouve = true;
            }

            if (getRowCount() > 0) {
              // rowASelectionner is clamped into range. The first changeSelection uses
              // toggle=false to replace the selection, and later iterations pass true.
              rowASelectionner = MathFct.getInMinMax(rowASelectionner, 0, getRowCount() - 1);
              // getColonneVisible swaps in a fully visible column when the old one is off-screen,
              // so reselection does not scroll sideways.
              changeSelection(rowASelectionner, getColonneVisible(rowASelectionner, selectedColonne), auMoinsUnSelect, false);
              auMoinsUnSelect = true;
              // On sort si on n'a pas trouvé dans l'écart de 2 rows
              if (trouve == false) {
                break;
              }
            }
          }
        }
      }

      // If nothing was reselected, row 0 is selected with the previous column clamped into range;
      // a previous column of -1 becomes 0.
      if (auMoinsUnSelect == false) {
        rowASelectionner = 0;
        if (getRowCount() > 0) {
          rowASelectionner = MathFct.getInMinMax(rowASelectionner, 0, getRowCount() - 1);
          selectedColonne = MathFct.getInMinMax(selectedColonne, 0, getColumnCount() - 1);
          changeSelection(rowASelectionner, selectedColonne, false, false);
        }
      }
    }
    refreshEnCours = false;
  }

  // --------------------------------------------------------------------------
  public boolean isCellVisible(int rowIndex, int vColIndex) {
    // Outside a JViewport every cell counts as not visible, which makes getColonneVisible keep the
    // requested column.
    if (!(getParent() instanceof JViewport)) {
      return false;
    }
    JViewport viewport = (JViewport) getParent();

    // This rectangle is relative to the table where the
    // northwest corner of cell (0,0) is always (0,0).
    Rectangle rect = getCellRect(rowIndex, vColIndex, true);

    // The location of the viewport relative to the table
    Point pt = viewport.getViewPosition();

    // Translate the cell location so that it is relative
    // to the view, assuming the northwest corner of the
    // view is (0,0)
    rect.setLocation(rect.x - pt.x, rect.y - pt.y);

    // Check if the rectangle is completely visible
    return new Rectangle(viewport.getExtentSize()).contains(rect);
  }

  // --------------------------------------------------------------------------
  @Override
  public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
    if (model != null) {
      // The model receives the view row index before Swing updates the selection model.
      model.changeSelection(this, rowIndex);
    }
    super.changeSelection(rowIndex, columnIndex, toggle, extend);
  }

  // --------------------------------------------------------------------------
  @Override
  public boolean getColumnSelectionAllowed() {
    return super.getColumnSelectionAllowed();
  }

  // --------------------------------------------------------------------------
  public void setColonneRenderer(String nomColonne, TableCellRenderer renderer) {
    TableColumn colonne = getColonne(nomColonne);
    if (colonne != null) {
      colonne.setCellRenderer(renderer);
    }
  }

  // --------------------------------------------------------------------------
  public void showColonnes(String... nomsColonnes) {
    // On va voir si on trouve les colonnes
    List<String> listeColonnes = Arrays.asList(nomsColonnes);
    // The selected view row is remembered so it can be reselected at column 0 once the columns
    // have changed.
    int selectRow = getSelectedRow();

    // Effacer les colonnes qui ne sont pas dans la liste
    for (Data<?> data : model.getDatasTable().getStructure()) {
      // Les colonnes à effacer
      if (listeColonnes.indexOf(data.nom()) == -1) {
        // Every structure field not requested is hidden. hideColonnes ignores names that are
        // already absent.
        hideColonnes(data.nom());
      }
    }

    // Ajouter si besoin les colonnes qui doivent apparaitres
    int index = 0;
    TableColumnModel tableColonneModele = getColumnModel();
    // Requested names are placed in argument order: an existing column moves to the next slot, and
    // a missing one is built by addColumn at the end and then moved into that slot. isColonneExist
    // avoids the exception path for the check itself.
    for (String nomColonne : nomsColonnes) {
      try {
        if (isColonneExist(nomColonne)) {
          int indexActuel = tableColonneModele.getColumnIndex(nomColonne);
          tableColonneModele.moveColumn(indexActuel, index++);
        } else {
          Data data = model.getDatasTable().getStructure().getData(nomColonne);
          if (data != null) {
            int idxModel = model.getDatasTable().getStructure().indexOf(data);
            // addColumn relies on the fontMetrics captured by an earlier
            // initTaillesColonnesParDefautEtLibelle.
            addColumn(idxModel, data);
            tableColonneModele.moveColumn(tableColonneModele.getColumnCount() - 1, index++);
          }
        }
      } catch (IllegalArgumentException e) {
      }
    }
    if (selectRow != -1) {
      changeSelection(selectRow, 0, false, false);
    }
  }

  // --------------------------------------------------------------------------
  public void hideColonnes(String... nomsColonnes) {
    // Resizing doit être à off dans un premier temps, sinon les colonnes ne
    // s'effacent pas
    int memoMode = getAutoResizeMode();
    int selectRow = getSelectedRow();

    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    for (String nomColonne : nomsColonnes) {
      try {
        // Unknown names throw IllegalArgumentException and are skipped, so hiding the same name
        // twice does nothing.
        TableColumn colonne = getColumnModel().getColumn(getColumnModel().getColumnIndex(nomColonne));
        getColumnModel().removeColumn(colonne);
      } catch (IllegalArgumentException e) {
      }
    }
    // The caller's resize mode is restored once the removals are done.
    setAutoResizeMode(memoMode);
    if (selectRow != -1) {
      changeSelection(selectRow, 0, false, false);
    }
  }

  // --------------------------------------------------------------------------
  @Override
  public void setSelectionMode(int selectionMode) {
    // When no selection model exists yet, row 0 is assumed; otherwise the current selected row is
    // kept for reselection after the mode change.
    int selectRow = getSelectionModel() == null ? 0 : getSelectedRow();
    super.setSelectionMode(selectionMode);
    if (selectRow != -1 && getRowCount() > 0) {
      changeSelection(selectRow, 0, false, false);
    }
  }

  // --------------------------------------------------------------------------
  void addDatas(Datas_2 datas) {
    if (datas != null) {
      // beforeUpdate is called on the record before the model stores it; refresh then reloads and
      // restores the selection.
      datas.beforeUpdate();
      model.addDatas(datas);
      refresh();
    }
  }

  // --------------------------------------------------------------------------
  public void deleteSelectedDatas() {
    Datas_2 datas = getSelectedDatas();
    if (datas != null) {
      deleteDatas(datas);
    }
  }

  // --------------------------------------------------------------------------
  private void deleteDatas(HashMap<Integer, Datas_2> listeDatas) {
    // This is the first selected view row, or 1 when nothing is selected; the restore below only
    // runs for rows above 1.
    int firstSelectedRow = getSelectedRowCount() > 0 ? getSelectedRows()[0] : 1;
    int selectedColonne = getSelectedColumn();
    for (Datas_2 datas : listeDatas.values()) {
      // Every record is deleted from the model first, then one row-deleted event is fired per
      // selected view row.
      model.deleteDatas(datas);
    }
    for (int selectedRow : getSelectedRows()) {
      model.fireTableRowsDeleted(selectedRow, selectedRow);
    }
    refresh();
    if ((firstSelectedRow > 1) && (getRowCount() > 0)) {
      // The old position is clamped to the new last row. Example: the first selected row was 5 and
      // 4 rows remain, so row 3 is selected.
      if (firstSelectedRow >= getRowCount()) {
        firstSelectedRow = getRowCount() - 1;
      }
      changeSelection(firstSelectedRow, selectedColonne, false, false);
    }
  }

  // --------------------------------------------------------------------------
  private void deleteDatas(Datas_2 datas) {
    int selectedRow = getSelectedRow();
    int selectedColonne = getSelectedColumn();
    model.deleteDatas(datas);
    // The event is fired only when a row was selected, because -1 is not a valid row.
    if (selectedRow >= 0) {
      model.fireTableRowsDeleted(selectedRow, selectedRow);
    }
    refresh();
    // The same index is reselected, clamped to the new size, only when it was above 0. Example:
    // deleting row 4 of 5 leaves 4 rows, so row 3 is selected.
    if ((selectedRow > 0) && (getRowCount() > 0)) {
      if (selectedRow >= getRowCount()) {
        selectedRow = getRowCount() - 1;
      }
      changeSelection(selectedRow, selectedColonne, false, false);
    }
  }

  // --------------------------------------------------------------------------
  protected <T extends Datas_2> T getDatasWithRowIndex(int row) {
    // Builds a record for a view row: the row is converted to a model index through the sorter,
    // then the table's Datas class is instantiated, or a structure copy is used, and fields are
    // filled from the model columns with matching names. An out-of-range row returns null, and any
    // exception is logged and also yields null.
    T datas = null;
    if (row >= 0 && row < getRowCount()) {
      try {
        row = convertRowIndexToModel(row);
        if (model.getDatasTable().getDatasClass() != null) {
          try {
            datas = (T) model.getDatasTable().getDatasClass().newInstance();
            // A field count different from the structure falls back to the structure copy from
            // getNewDatas.
            if (model.getDatasTable().getStructure().size() != datas.size()) {
              datas = (T) model.getDatasTable().getNewDatas().getDatasStructureCopy();
            }
          } catch (InstantiationException | IllegalAccessException ex) {
            datas = (T) model.getDatasTable().getStructure().getDatasStructureCopy();
          }
        } else {
          datas = (T) model.getDatasTable().getStructure().getDatasStructureCopy();
        }

        // Fields are matched by model column name, so model columns with no matching field are
        // left out.
        for (int i = 0; i < model.getColumnCount(); i++) {
          Data<?> data = datas.getData(model.getColumnName(i));
          // Si la colonne n'a de correspondant dans la structure, null
          if (data != null) {
            data.set(model.getValueAt(row, i));
          }
        }
      } catch (Exception ex) {
        LoggerAppli.log(ex);
        datas = null;
      }
    }
    return datas;
  }

  // --------------------------------------------------------------------------
  /**
   * Retourne les datas de la row sélectionnée
   *
   * @return Les datas de la ligne sélectionnée, null si pas de sélection
   */
  public <T extends Datas_2> T getSelectedDatas() {
    int row = getSelectedRow();
    // A view row index is expected here; getDatasWithRowIndex converts it to the model index.
    return row != -1 ? getDatasWithRowIndex(row) : null;
  }

  // --------------------------------------------------------------------------
  public Data<?> getSelectedData(String nomColonne) {
    int row = getSelectedRow();
    Data<?> data = null;
    if (row != -1) {
      row = convertRowIndexToModel(row);
      // No copy is made here: the value is set on the Data taken from getStructure() and that
      // object is returned. It is null when nothing is selected or no column has that name.
      Datas_2 datas = model.getDatasTable().getStructure();
      for (int i = 0; i < model.getColumnCount(); i++) {
        if (model.getColumnName(i).equals(nomColonne)) {
          data = datas.getData(model.getColumnName(i));
          if (data != null) {
            data.set(model.getValueAt(row, i));
          }
          return data;
        }
      }
    }
    return data;
  }

  // --------------------------------------------------------------------------
  public void setColonneWidth(String nomColonne, int nbChars) {
    TableColumn colonne = getColonne(nomColonne);
    if (colonne != null) {
      FontMetrics fontMetrics = getFontMetrics(getFont());
      // The width is the width of 'X' times the character count. Example: 7 px per character times
      // 20 gives 140 px.
      int width = (fontMetrics.charWidth('X') * nbChars);
      colonne.setPreferredWidth(width);
      colonne.setWidth(width);
    }
  }

  // --------------------------------------------------------------------------
  public boolean deleteDatas(Datas_2 datas, String messageDeConfirmation) {
    boolean ret = false;

    // The open edit is committed first. If the editor refuses its value, nothing is deleted and
    // false is returned.
    if (validerSiEditionEnCours() && datas != null) {
      if (IhmFct.confirmationDlg(getParent(), messageDeConfirmation)) {
        deleteDatas(datas);
        ret = true;
      }
    }
    return ret;
  }

  // --------------------------------------------------------------------------
  public void setColonnesEditables(boolean editable, String... nomColonnes) {
    for (String nomColonne : nomColonnes) {
      try {
        // The name is converted to a view index and then to a model index. An unknown name throws
        // IllegalArgumentException, which is logged.
        int colonneIndex = convertColumnIndexToModel(columnModel.getColumnIndex(nomColonne));
        ((DatasTableModel) dataModel).seColonneEditable(colonneIndex, editable);
      } catch (IllegalArgumentException ex) {
        LoggerAppli.log(ex);
      }
    }
  }

  // --------------------------------------------------------------------------
  void locate(String nomColonne, String valeur) {
    if (StringFct.isNullOrEmpty(valeur) == false) {
      // getColumnIndex throws IllegalArgumentException for an unknown name, and it is not caught
      // here.
      int idxColonne = getColumnModel().getColumnIndex(nomColonne);
      int indiceColonne = convertColumnIndexToModel(idxColonne);
      int nbRows = model.getRowCount();
      for (int i = 0; i < nbRows; i++) {
        // Scans model rows in order and selects the first whose value contains valeur,
        // case-sensitively. The cast to String expects the column to hold text.
        if (model.getValueAt(i, indiceColonne) != null && ((String) model.getValueAt(i, indiceColonne)).contains(valeur)) {
          changeSelection(i, idxColonne, false, false);
          if (getVisibleRect().contains(getCellRect(i, idxColonne, true)) == false) {
            scrollRectToVisible(getCellRect(i, idxColonne, true));
          }
          break;
        }
      }
    }
  }

  // --------------------------------------------------------------------------
  public void setOrderBy(String nomColonne, SortOrder sortOrder) {
    model.setOrderBy(nomColonne, sortOrder);
  }

  // --------------------------------------------------------------------------
  public void setTitresColonnes(String... titreColonnes) {
    // Titles are applied by view position, the first to column 0. Titles beyond the column count
    // are logged.
    int i = 0;
    for (String titre : titreColonnes) {
      try {
        TableColumn colonne = getColonne(i++);
        colonne.setHeaderValue(titre);
      } catch (ArrayIndexOutOfBoundsException ex) {
        LoggerAppli.log(ex);
      }
    }
  }

  // --------------------------------------------------------------------------
  /**
   * Met à jour les datas de la row sélectionnée
   *
   * @param newDatas        Nouveaux datas à mettre à jour
   * @throws java.sql.SQLException
   */
  void updateDatas(Datas_2 newDatas) throws SQLException {
    if (newDatas != null) {
      model.update(newDatas);
      refresh();
    }
  }

  // --------------------------------------------------------------------------
  public <T extends Datas_2> HashMap<Integer, T> getListSelectedRowIndexDatas() {
    // Maps each selected model row index to a filled record. It returns null rather than an empty
    // map when nothing is selected, and refresh and the delete methods test for that.
    HashMap<Integer, T> retList = null;
    if (getSelectedRowCount() > 0 && getRowCount() > 0) {
      for (int row : getSelectedRows()) {
        T datas = null;
        // Si pas de selection (cela arrive quand -1 lorsque l'on re selectionne les
        // mêmes colonnes), on prend les données du filtre
        if (row != -1) {
          row = convertRowIndexToModel(row);
          if (model.getDatasTable().getDatasClass() != null) {
            try {
              datas = (T) model.getDatasTable().getDatasClass().newInstance();
              // Si pas la même taille, on prend la structure de base car c'est une
              // query qui ramène des infos suppémentaires en fin de datas
              // Si la clé primaire est null, on prend la structure de données car ce
              // problème peut arriver lorsque l'on utilise l'implements_getStructure
              // et que la construction de la data est modifiée (enregistrement de la
              // clé)
              if (model.getDatasTable().getStructure().size() != datas.size() || datas.getClefPrimaire() == null) {
                datas = (T) model.getDatasTable().getStructure().getDatasStructureCopy();
              }
            } catch (Exception ex) {
              datas = (T) model.getDatasTable().getStructure().getDatasStructureCopy();
            }
          } else {
            datas = (T) model.getDatasTable().getStructure().getDatasStructureCopy();
          }

          // Fields are filled by column name, the same way as in getDatasWithRowIndex.
          for (int i = 0; i < model.getColumnCount(); i++) {
            Data<?> data = datas.getData(model.getColumnName(i));
            // Si la colonne n'a de correspondant dans la structure, null
            if (data != null) {
              data.set(model.getValueAt(row, i));
            }
          }
          if (datas != null) {
            if (retList == null) {
              retList = new HashMap<>();
            }
            retList.put(row, datas);
          }
        }
      }
    }
    return retList;
  }

  // --------------------------------------------------------------------------
  /**
   * Supprime la liste des datas après confirmation de l'utilisateur
   *
   * @return false si l'édition en cours n'a pu être validée ou si la liste est vide
   */
  public <T extends Datas_2> boolean deleteListeDatasAvecConfirmation(Component parentComponent, HashMap<Integer, Datas_2> listeDatas, String txtSupprimer, String nomDataSupAConfirmer) {
    boolean ret = false;

    // Returns true whenever the confirmation dialog was shown, whether or not the user accepted.
    // It returns false only if editing could not be committed or the map is null or empty.
    if (validerSiEditionEnCours() && listeDatas != null && listeDatas.size() > 0) {
      String msg;
      // With several records, the message is an HTML list of up to 17 values followed by an
      // ellipsis and the last value. Example: with 25 records, items 1 to 17 are listed, then
      // "........." and the 25th. The order follows HashMap iteration.
      if (listeDatas.size() != 1) {
        msg = String.format("<html><p>%s :<p><p>", txtSupprimer);
        int i = 0;
        int nbDatas = listeDatas.size();
        for (Datas_2 datas : listeDatas.values()) {
          i += 1;
          if (i < 18) {
            msg = msg + "- " + datas.getData(nomDataSupAConfirmer).get() + "<p>";
          }
          if (i == 18) {
            msg = msg + "- .........<p>";
            msg = msg + "- " + listeDatas.values().toArray(new Datas_2[0])[nbDatas - 1].getData(nomDataSupAConfirmer).getTxt() + "<p>";
            break;
          }
        }
        msg = msg + "</html>";
      } else {
        // A single record gives a one-line question made of the prefix text and the record's
        // value.
        msg = String.format("%s %s ?", txtSupprimer, listeDatas.values().toArray(new Datas_2[0])[0].getData(nomDataSupAConfirmer).get());
      }

      if (IhmFct.confirmationDlg(parentComponent, msg)) {
        // The wait cursor is cleared in finally, so it is restored even if a deletion throws.
        IhmFct.startWaitCursor(this);
        try {
          deleteDatas(listeDatas);
        } finally {
          IhmFct.stopWaitCursor(this);
        }
      }
      ret = true;
    }
    return ret;
  }

  // --------------------------------------------------------------------------
  int getFirstColEditable() {
    int ret = 0;

    for (int i = 0; i < getColumnCount(); i++) {
      // Returns the first view column whose model column is editable at row 0, or 0 when none is.
      if (model.isCellEditable(0, convertColumnIndexToModel(i))) {
        ret = i;
        break;
      }
    }
    return ret;
  }

  // --------------------------------------------------------------------------
  @Override
  public void paint(Graphics g) {
    // A disabled grid paints nothing at all, not even its background.
    if (isEnabled()) {
      super.paint(g);
    }
  }

  // --------------------------------------------------------------------------
  @Override
  protected void resizeAndRepaint() {
    super.resizeAndRepaint();
  }

  // --------------------------------------------------------------------------
  /**
   * Si il y a une édition en cours, on valide l'édition
   *
   * @return Si false, il y a un pb d'exception à l'appelant de l'interrompre
   */
  public boolean validerSiEditionEnCours() {
    if (isEditing()) {
      // stopCellEditing may refuse an invalid value, which leaves the editor open; the return
      // value reports that.
      getCellEditor().stopCellEditing();
    }
    return !isEditing();
  }

  // --------------------------------------------------------------------------
  @Override
  public void removeEditor() {
    int selectedRow = getSelectedRow();
    super.removeEditor();
    if (selectedRow > -1) {
      // Once the editor is gone, the model is told the selection is -1, but only if a row was
      // selected.
      model.changeSelection(this, -1);
    }
  }

  // --------------------------------------------------------------------------
  public boolean isEditable() {
    return editable;
  }

  // --------------------------------------------------------------------------
  public void setEditable(boolean editable) {
    // Cell selection is switched on only in editable mode, and the value is also passed to the
    // model once one is attached.
    setCellSelectionEnabled(editable);
    this.editable = editable;
    if (model != null) {
      model.setEditable(editable);
    }
  }

  // --------------------------------------------------------------------------
  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
    Component comp;
    try {
      comp = super.prepareRenderer(renderer, row, col);
      // Unselected cells alternate by view row, shaded on even rows and white on odd ones.
      // Selected cells keep the renderer's colours, and any exception is logged and returns null.
      if (isCellSelected(row, col) == false) {
        if (row % 2 == 0 && !isCellSelected(row, col)) {
          comp.setBackground(grisClair);
        } else {
          comp.setBackground(java.awt.Color.white);
        }
      }
    } catch (Exception ex) {
      comp = null;
      LoggerAppli.log(ex);
    }
    return comp;
  }

  // --------------------------------------------------------------------------
  /**
   * Cherche une colonne pour quelle soit visible à la Row demandée
   *
   * @param rowASelectionner
   * @param colonneDmd
   */
  private int getColonneVisible(int rowASelectionner, int colonneDmd) {
    // Keeps the requested column if the cell is fully visible; otherwise it takes the first fully
    // visible column from the left, and falls back to the requested one if none is visible.
    int ret = colonneDmd;
    if (isCellVisible(rowASelectionner, ret) == false) {
      for (int i = 0; i < getColumnCount(); i++) {
        if (isCellVisible(rowASelectionner, i)) {
          ret = i;
          return ret;
        }
      }
    }
    return ret;
  }

  // --------------------------------------------------------------------------
  void setFiltreTmp(String filtreTmp) {
    // The first cell is selected and scrolled into view before filtering, since the previous row
    // may not exist once the filter applies.
    changeSelection(0, 0, false, false);
    if (getVisibleRect().contains(getCellRect(0, 0, true)) == false) {
      scrollRectToVisible(getCellRect(0, 0, true));
    }

    if (model != null) {
      // Passing null removes the temporary filter.
      model.setFiltreTmp(filtreTmp);
    }
  }

  // --------------------------------------------------------------------------
  public void addFiltre(SGBD sgbd, String nomChamp, JTextField textField) {
    // All three document callbacks reapply the filter, so each insertion, removal or attribute
    // change filters again.
    textField.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(DocumentEvent e) {
        changeFiltrelDataGrid(sgbd, nomChamp, e);
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        changeFiltrelDataGrid(sgbd, nomChamp, e);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        changeFiltrelDataGrid(sgbd, nomChamp, e);
      }
    });
  }

  // --------------------------------------------------------------------------
  private void changeFiltrelDataGrid(SGBD sgbd, String nomChamp, DocumentEvent e) {
    Document doc = e.getDocument();
    try {
      String txt = doc.getText(0, doc.getLength());
      // Empty text clears the filter.
      if (StringFct.isNullOrEmpty(txt)) {
        setFiltreTmp(null);
      } else {
        // The field name is wrapped in brackets unless it already contains '['. Example: field nom
        // with text ab gives " [nom] LIKE " followed by sgbd.convertSQLTxt("%ab%").
        if (nomChamp.indexOf("[") == -1) {
          nomChamp = "[" + nomChamp + "]";
        }
        setFiltreTmp(String.format(" %s LIKE %s", nomChamp, sgbd.convertSQLTxt("%" + txt + "%")));
      }
    } catch (BadLocationException ex) {
      LoggerAppli.log(ex);
    }
  }

  // --------------------------------------------------------------------------
  public void setHeaderVisible(boolean visible) {
    getTableHeader().setVisible(visible);
    // A preferred height of 0 collapses the header; null lets Swing compute its size again.
    getTableHeader().setPreferredSize(visible ? null : new Dimension(-1, 0));
  }

  // --------------------------------------------------------------------------
  public boolean isRefreshEnCours() {
    return refreshEnCours;
  }

  // --------------------------------------------------------------------------
  private void addColumn(int colIdx, Data data) {
    // The model index links the column to its model column, and the header text is set first so
    // the default renderer can measure its width.
    TableColumn colonne = new TableColumn(colIdx);
    colonne.setHeaderValue(data.getLibelle());
    // Composant en-tête de colonne
    TableCellRenderer renderer = new DefaultTableCellRenderer();
    java.awt.Component comp = renderer.getTableCellRendererComponent(this, colonne.getHeaderValue(), false, false, 0, 0);
    int width1 = comp.getPreferredSize().width;
    if (getTableHeader() != null) {
      Font headerFont = getTableHeader().getFont();
      // Each call derives a bold font from the header's current font, so bold stays on after
      // repeated calls.
      getTableHeader().setFont(headerFont.deriveFont(headerFont.getStyle() | Font.BOLD));
    }
    // Width is based on the lookup Data when there is one, because its text is what the cell
    // shows.
    Data<?> dataAff = data.dataLookup == null ? data : data.dataLookup;
    int nbCharMax = dataAff.getMaxLength();
    // Characters are capped at 30, a non-VARCHAR display type uses 10, and a DATE field uses 18.
    // Example: a 50-character VARCHAR gives 30 chars, or 210 px at 7 px each, unless the header is
    // wider.
    if (nbCharMax > 30) {
      nbCharMax = 30;
    }
    if (dataAff.getDataType() != Types.VARCHAR) {
      nbCharMax = 10;
    }
    if (data.getDataType() == Types.DATE) {
      nbCharMax = 18;
    }
    int width2 = (fontMetrics.charWidth('X') * nbCharMax);

    int width = Math.max(width1, width2);
    switch (data.getDataType()) {
      case Types.INTEGER:
        // An INTEGER lookup on an SGBD-backed table loads key-to-label pairs with the lookup
        // filter, keeps the query order in a LinkedHashMap, and stores the map on the Data.
        if (data.dataLookup != null && model.getDatasTable() instanceof DatasTableSGBD) {
          SGBD sgbd = ((DatasTableSGBD) model.getDatasTable()).getSGBD();
          String key = data.dataLookupKey.nom();
          String val = data.dataLookup.nom();
          LinkedHashMap<Integer, String> tab = new LinkedHashMap<>();
          ArrayList<Datas_2> datasLookupList = sgbd.getDatasListSGBDOld(data.dataLookup.datasOwner.getClass(), data.dataLookupFilter,
              data.dataLookup.nom(), key, val);
          for (Datas_2 datas : datasLookupList) {
            tab.put(datas.getData(key).getInteger(), datas.getData(val).getTxt());
          }
          data.setHashMapLookup(tab);
        }
        // With a lookup map, editing uses a combo box and the cell is shown as left-aligned text;
        // without one, an integer filter limits what can be typed.
        if (data.getHashMapLookup() != null) {
          colonne.setCellEditor(new CellEditorHashMapLookup(new JComboBox<>(), data));
          // Afficher aussi au format texte
          DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
          dtcr.setHorizontalAlignment(SwingConstants.LEFT);
          colonne.setCellRenderer(dtcr);
        } else {
          colonne.setCellEditor(new FilteredCellEditor(new IntegerFilter()));
        }
        break;
      case Types.VARCHAR:
        // A VARCHAR column gets a combo editor when it has a lookup map, otherwise a text editor
        // limited to the field's maximum length.
        if (data.getHashMapLookup() != null) {
          colonne.setCellEditor(new CellEditorHashMapLookup(new JComboBox<>(), data));
          // Afficher aussi au format texte
          DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
          dtcr.setHorizontalAlignment(SwingConstants.LEFT);
          colonne.setCellRenderer(dtcr);
        } else {
          colonne.setCellEditor(new FilteredCellEditor(new SizeLimitFilter(data.getMaxLength())));
        }
        break;
      case Types.BOOLEAN:
        // Les Boolean
        colonne.setCellRenderer(getDefaultRenderer(Boolean.class));
        break;
      case Types.DATE:
        colonne.setCellRenderer(new DateCellRenderer(locale));
        break;
    }
    colonne.setWidth(width);
    colonne.setPreferredWidth(width);
    colonne.setIdentifier(data.nom());
    // The header shows the lookup Data's label when there is one, replacing the label used for
    // measuring.
    colonne.setHeaderValue(data.dataLookup == null ? data.getLibelle() : data.dataLookup.getLibelle());
    // A validator replaces whichever editor was chosen above for a VARCHAR column.
    if (data.getValidator() != null && data.getDataType() == Types.VARCHAR) {
      colonne.setCellEditor(new CellEditorValidator(data.getValidator()));
    }
    addColumn(colonne);
  }

  // --------------------------------------------------------------------------
  private boolean isColonneExist(String nomColonne) {
    boolean ret = false;
    // A linear scan by identifier, which answers without the exception that getColumnIndex throws
    // for an unknown name.
    Enumeration<TableColumn> listColonnes = getColumnModel().getColumns();
    while (listColonnes.hasMoreElements()) {
      String identifier = (String) listColonnes.nextElement().getIdentifier();
      if (identifier != null && identifier.equals(nomColonne)) {
        ret = true;
        break;
      }
    }
    return ret;
  }
}
