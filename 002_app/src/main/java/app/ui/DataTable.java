/*
 * Shows the rows of a DataSource in a Swing table whose columns are built from the source's Data
 * descriptions, not from the model. setDatasWithColumns wires the parts in order: it installs a
 * DatasTableModel and a TableSorter, optionally binds keyboard row actions, and then buildColumns
 * and createColumn size each column and pick its renderer and editor from the Data's SQL type,
 * lookup map and validator. Rows are read back by column name as Datas copies through getRowDatas
 * and getSelectedRowsDatas, and the overridden changeSelection reports each target row to the
 * model first. After inserts, saves and deletes, restoreSelection resets the model and tries to
 * reselect the same records by key, with the refreshing flag set meanwhile. A search field can be
 * bound so that each edit becomes a LIKE filter expression handed to the model.
 */
package app.ui;

import Datas.Data;
import Datas.DataSource;
import Datas.Datas;
import Datas.DatasTableModel;
import Datas.DatasTableSGBD;

import Stockage.SGBD;

import syslog.LoggerAppli;

import app.util.IntUtils;
import app.util.StringUtil;
import app.util.ValidatingCellEditor;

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
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DataTable extends JTable implements Serializable {

	//########################## Private Fields ########################## // 

	final int searchRadius = 2;
	/**
	 * Upper bound, in characters, on the width createColumn gives a text column; a VARCHAR(50)
	 * column still gets only 30 'X' widths.
	 */
	final int maxColumnChars = 30;

	/**
	 * When true the model is made editable and setDatasWithColumns binds the DOWN and INSERT key
	 * actions; set it through setCellSelection before setDatas, since those keys are bound only
	 * there.
	 */
	protected boolean cellSelection = false;

	/**
	 * Locale handed to DateCellRenderer for date columns; replaced on every setDatasWithColumns
	 * call.
	 */
	private Locale locale;
	private DatasTableModel tableModel;
	TableSorter rowSorter;
	private static final Color stripeColor = new Color(239, 239, 239);
	private static final Color gridLineColor = new Color(220, 220, 220);
	/**
	 * True for the duration of restoreSelection and read through isRefreshing.
	 */
	private boolean refreshing = false;

	/**
	 * Captured from the table font by buildColumns and used by createColumn to convert character
	 * counts into pixels, so createColumn must not run before buildColumns has set it.
	 */
	private FontMetrics fontMetrics;

	//########################## Constructeur ########################## // 

	public DataTable() {
		super();
		locale = Locale.getDefault();

		setRowHeight(17);
		setGridColor(gridLineColor);
	}

	/**
	 * Returns null instead of throwing when no column has this identifier, which getColumnIndex
	 * signals with an exception.
	 */
	public TableColumn findColumn(String colName) {
		TableColumn column = null;
		try {
			TableColumnModel model = getColumnModel();
			column = model.getColumn(model.getColumnIndex(colName));
		} catch (Exception ex) {
			column = null;
		}

		return column;
	}

	public TableColumn getColumnAt(int pos) {
		TableColumnModel model = getColumnModel();
		return model.getColumn(pos);
	}

	/**
	 * Collects the String identifiers of the columns currently in the view, in display order,
	 * skipping nulls; hidden columns are not included.
	 */
	public List getColumnIdentifiers() {
		ArrayList ret = new ArrayList();
		TableColumnModel model = getColumnModel();
		if (model != null) {
			Enumeration columns = model.getColumns();
			while (columns.hasMoreElements()) {
				String s = (String) ((TableColumn) columns.nextElement()).getIdentifier();
				if (s != null)
					ret.add(s);
			}
		}
		return ret;
	}

	/**
	 * Always removes index 0 because the remaining columns shift down after each removal.
	 */
	public void removeAllColumns() {
		TableColumnModel columnModel = getColumnModel();
		if (columnModel != null) {
			while (columnModel.getColumnCount() > 0)
				columnModel.removeColumn(columnModel.getColumn(0));
		}
	}

	/**
	 * Clears the view and creates a column for each Data of the source, or only for those named in
	 * visibleColumns when it is non-null, then orders them as listed; tableModel must already be
	 * set.
	 */
	public void buildColumns(List visibleColumns) {

		removeAllColumns();

		fontMetrics = getFontMetrics(getFont());

		setAutoResizeMode(AUTO_RESIZE_OFF);
		setSurrendersFocusOnKeystroke(true);

		int columnIndex = -1;
		for (Data data : tableModel.getDataSource().getDatas()) {
			// columnIndex advances for every Data, including skipped ones, so each TableColumn
			// keeps the model index of its Data: with Datas [id, name, date] and visible [date,
			// id], id gets model index 0 and date gets 2.
			columnIndex += 1;

			if (visibleColumns != null) {
				if (visibleColumns.indexOf(data.getColumnName()) == -1) {
					continue;
				}
			}

			createColumn(columnIndex, data);

		}

		// On déplace les colonnes
		if (visibleColumns != null) {
			// A name with no column throws IllegalArgumentException, is skipped and takes no
			// position, so [date, id] ends with date at view position 0 and id at 1.
			int pos = 0;
			TableColumnModel model = getColumnModel();
			Iterator iterator = visibleColumns.iterator();
			while (iterator.hasNext()) {
				String colName = (String) iterator.next();
				try {
					int index = model.getColumnIndex(colName);
					model.moveColumn(index, pos++);
				} catch (IllegalArgumentException ex) {
				}
			}
		}
	}

	//########################## Méthodes Publiques ########################## // 

	public final void setDatas(DataSource datas) {
		setDatasWithLocale(datas, Locale.getDefault());
	}

	public final void setDatasWithLocale(DataSource datas, Locale locale) {
		setDatasWithColumns(datas, locale, null);
	}

	/**
	 * Column auto-creation is turned off before setModel so that the model does not generate its
	 * own columns over the ones buildColumns makes, and tableModel is assigned before buildColumns
	 * reads its data source; a null visibleColumns shows every Data.
	 */
	public final void setDatasWithColumns(DataSource datas, Locale alocale, List visibleColumns) {

		locale = alocale;

		setAutoCreateColumnsFromModel(false);
		tableModel = new DatasTableModel(this, datas);
		setModel(tableModel);

		// Goes through the overridden setSelectionMode, which reselects the previous row after
		// JTable clears the selection.
		setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		tableModel.setEditable(cellSelection);

		rowSorter = new TableSorter(tableModel, this);
		setRowSorter(rowSorter);

		// The key actions are bound only here, so calling setCellSelection later changes
		// editability but not these keys.
		if (cellSelection) {
			new TableKeyAction(this, KeyStroke.getKeyStroke("DOWN"), TableAction.AppendRowOnLastRow, JComponent.WHEN_FOCUSED);
			new TableKeyAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), TableAction.InsertRow, JComponent.WHEN_FOCUSED);
		}

		// Construction des colonnes
		buildColumns(visibleColumns);

		tableModel.fireTableDataChanged();

		// Starts on the first cell; the overridden changeSelection also reports row 0 to the
		// model.
		changeSelection(0, 0, false, false);
	}

	public void restoreSelection() {

		refreshing = true;

		// Does nothing while a cell editor is open or before any data is set, clearing the flag on
		// this early return too.
		if (isEditing() || tableModel == null) {
			refreshing = false;
			return;
		}

		boolean first = true;
		int col = getSelectedColumn();
		int row = 0;

		// The selected rows are copied before tableModel.reset(), so their keys can be matched
		// against the rows the model holds afterwards.
		HashMap map = getSelectedRowsDatas();
		tableModel.reset();

		if (map != null && map.size() > 0 && getRowCount() > 0) {
			for (Map.Entry<Integer, Datas> entry : (Set<Map.Entry<Integer, Datas>>) map.entrySet()) {

				int entryRow = entry.getKey();

				Datas line = getRowDatas(entryRow);
				if (line == null)
					continue;

				boolean found = true;
				// When the row at the saved index no longer has the same key, a small window
				// around that index is searched.
				if (!line.sameKey(entry.getValue())) {

					found = false;

					// The window is [index-2, index+2) clamped to the row count, so a record saved
					// at index 5 is searched in rows 3 to 6, and one at index 0 in rows 0 and 1.
					int startAt = entryRow - searchRadius;
					int endAt = entryRow + searchRadius;

					if (startAt < 0)
						startAt = 0;
					if (endAt > getRowCount())
						endAt = getRowCount();

					// On sélectionne l'objet porté par la ligne
					for (int pos = startAt; pos < endAt; pos++) {
						line = getRowDatas(pos);
						if (line != null && line.sameKey(entry.getValue())) {
							row = pos;
							found = true;
							break;
						}
					}

				} else {
					row = entryRow;
				}

				// The first match replaces the selection and later ones are toggled in; when a
				// record is not found, row still holds the previous match (or 0), that row is
				// selected and the loop stops.
				if (getRowCount() > 0) {
					row = IntUtils.clamp(row, 0, getRowCount() - 1);
					changeSelection(row, findVisibleColumn(row, col), !first, false);
					first = false;

					if (!found)
						break;
				}

			}
		}

		// Nothing was reselected: falls back to row 0 at the old column, clamped so that a missing
		// column (-1) becomes 0.
		if (first) {
			row = 0;
			if (getRowCount() > 0) {
				changeSelection(IntUtils.clamp(row, 0, getRowCount() - 1), IntUtils.clamp(col, 0, getColumnCount() - 1), false, false);
			}
		}
		refreshing = false;
	}

	/**
	 * True only when the whole cell lies inside the viewport's visible extent, after the cell
	 * rectangle is shifted by the view position into viewport coordinates; a partly scrolled-off
	 * cell, or a table whose parent is not a JViewport, gives false.
	 */
	public boolean isCellVisible(int rowIndex, int vColIndex) {

		if (!(getParent() instanceof JViewport))
			return false;

		JViewport viewport = (JViewport) getParent();
		Rectangle rect = getCellRect(rowIndex, vColIndex, true);
		Point pt = viewport.getViewPosition();

		rect.setLocation(rect.x - pt.x, rect.y - pt.y);

		return new Rectangle(viewport.getExtentSize()).contains(rect);
	}

	/**
	 * Each selection move made through this method, including the calls inside this class, first
	 * reports the target row to the model via confirmRowChange.
	 */
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {

		if (tableModel != null) {
			tableModel.confirmRowChange(this, rowIndex);
		}

		super.changeSelection(rowIndex, columnIndex, toggle, extend);
	}

	public boolean getColumnSelectionAllowed() {
		return super.getColumnSelectionAllowed();
	}

	public void setColumnRenderer(String columnName, TableCellRenderer renderer) {
		TableColumn column = findColumn(columnName);
		if (column != null) {
			column.setCellRenderer(renderer);
		}
	}

	/**
	 * Hides the columns not named, then orders the named ones left to right, creating a column
	 * from its Data (with that Data's model index) when none is shown; names that match no Data
	 * are skipped and take no position. The previously selected row is then reselected at column
	 * 0.
	 */
	void showOnlyColumns(String... colNames) {

		List visibleColumns = Arrays.asList(colNames);
		int selectedRow = getSelectedRow();

		// Masquage des colonnes absentes de la liste
		Iterator iterator = tableModel.getDataSource().getDatas().iterator();
		while (iterator.hasNext()) {
			Data data = (Data) iterator.next();
			if (visibleColumns.indexOf(data.getColumnName()) == -1) {
				hideColumns(data.getColumnName());
			}
		}

		// On déplace les colonnes
		int pos = 0;
		TableColumnModel model = getColumnModel();
		for (String colName : colNames) {

			try {

				if (hasColumn(colName)) {
					int index = model.getColumnIndex(colName);
					model.moveColumn(index, pos++);
				} else {
					Data data = tableModel.getDataSource().getDatas().findData(colName);
					if (data != null) {
						createColumn(tableModel.getDataSource().getDatas().indexOf(data), data);
						// createColumn appends at the end, so the new column is moved from the
						// last index into its place.
						model.moveColumn(model.getColumnCount() - 1, pos++);
					}
				}
			} catch (IllegalArgumentException ex) {
			}
		}

		if (selectedRow != -1)
			changeSelection(selectedRow, 0, false, false);
	}

	/**
	 * Unknown names are ignored; auto-resize is switched off while removing and restored
	 * afterwards, and the selected row is then reselected at column 0.
	 */
	public void hideColumns(String... colName) {

		int autoResizeMode = getAutoResizeMode();
		int selectedRow = getSelectedRow();

		setAutoResizeMode(AUTO_RESIZE_OFF);

		for (String columnName : colName) {

			try {
				TableColumnModel model = getColumnModel();
				TableColumn tableColumn = model.getColumn(model.getColumnIndex(columnName));
				model = getColumnModel();
				model.removeColumn(tableColumn);

			} catch (IllegalArgumentException ex) {
			}
		}

		setAutoResizeMode(autoResizeMode);

		if (selectedRow != -1)
			changeSelection(selectedRow, 0, false, false);
	}

	/**
	 * JTable.setSelectionMode clears the selection, so the previously selected row is reselected
	 * at column 0 afterwards; row 0 is used while no selection model exists yet.
	 */
	public void setSelectionMode(int selectionMode) {

		int selectedRow = (getSelectionModel() == null) ? 0 : getSelectedRow();

		super.setSelectionMode(selectionMode);

		if (selectedRow != -1 && getRowCount() > 0)
			changeSelection(selectedRow, 0, false, false);
	}

	/**
	 * A null argument is ignored; otherwise the row is prepared, inserted into the model, and the
	 * selection is restored by key.
	 */
	void addRow(Datas datas) {

		if (datas == null)
			return;

		datas.prepare();

		tableModel.insertRow(datas);

		restoreSelection();
	}

	void deleteSelectedRow() {
		Datas datas = getSelectedDatas();
		if (datas != null) {
			deleteRow(datas);
		}
	}

	/**
	 * With nothing selected, selectedRow defaults to 1, and the row is reselected afterwards only
	 * when the first selected row was above 1: deleting from row 7 with 5 rows left selects row 4.
	 */
	private void deleteRows(HashMap map) {

		int selectedRow = (getSelectedRowCount() > 0) ? getSelectedRows()[0] : 1;
		int selectedColumn = getSelectedColumn();

		for (Datas datas : (Collection<Datas>) map.values())
			tableModel.deleteRow(datas);

		// A delete event is fired for each selected view row, one row at a time.
		for (int row : getSelectedRows())
			tableModel.fireTableRowsDeleted(row, row);

		// Je re-positionne la prochaine ligne....
		restoreSelection();

		if (selectedRow > 1 && getRowCount() > 0) {

			if (selectedRow >= getRowCount())
				selectedRow = getRowCount() - 1;

			changeSelection(selectedRow, selectedColumn, false, false);
		}
	}

	/**
	 * Removes one record, fires a delete event for the selected view row and restores the
	 * selection; if a row above 0 had been selected, the same index is then selected, clamped to
	 * the last row, so row 3 with 3 rows left becomes row 2.
	 */
	private void deleteRow(Datas datas) {

		int selectedRow = getSelectedRow();
		int selectedColumn = getSelectedColumn();

		tableModel.deleteRow(datas);

		if (selectedRow >= 0)
			tableModel.fireTableRowsDeleted(selectedRow, selectedRow);

		// Je re-positionne la prochaine ligne....
		restoreSelection();

		if (selectedRow > 0 && getRowCount() > 0) {

			if (selectedRow >= getRowCount())
				selectedRow = getRowCount() - 1;

			changeSelection(selectedRow, selectedColumn, false, false);
		}
	}

	/**
	 * Builds a fresh Datas for the view row and fills it by column name from the model;
	 * out-of-range rows give null, and any exception is logged and gives null.
	 */
	protected Datas getRowDatas(int rowIndex) {
		Datas datas = null;

		if (rowIndex < 0 || rowIndex >= getRowCount())
			return null;

		try {

			rowIndex = convertRowIndexToModel(rowIndex);

			// Prefers an instance of the source's Datas class created through its no-argument
			// constructor; when that instance holds a different number of Data than the source's
			// template, or cannot be created, a structure copy is used instead.
			if (tableModel.getDataSource().getDatasClass() != null) {
				try {
					datas = (Datas) tableModel.getDataSource().getDatasClass().newInstance();
					if (tableModel.getDataSource().getDatas().size() != datas.size()) {
						datas = tableModel.getDataSource().newInstance().getDatasStructureCopy();
					}
				} catch (InstantiationException ex) {
					datas = tableModel.getDataSource().getDatas().getDatasStructureCopy();
				} catch (IllegalAccessException ex) {
					datas = tableModel.getDataSource().getDatas().getDatasStructureCopy();
				}

			} else {
				datas = tableModel.getDataSource().getDatas().getDatasStructureCopy();
			}

			// Values are matched by column name, so model columns with no Data of that name are
			// left out of the copy.
			for (int i = 0; i < tableModel.getColumnCount(); i++) {
				Data data = datas.findData(tableModel.getColumnName(i));
				if (data != null) {
					data.setModifiedValue(tableModel.getValueAt(rowIndex, i));
				}
			}

		} catch (Exception ex) {
			LoggerAppli.log(ex);
			datas = null;
		}

		return datas;
	}

	public Datas getSelectedDatas() {

		int selectedRow = getSelectedRow();
		if (selectedRow != -1) {
			return getRowDatas(selectedRow);
		} else {
			return null;
		}
	}

	/**
	 * Unlike getRowDatas, looks the Data up in the Datas returned by the source's getDatas()
	 * rather than in a copy, and sets the selected row's value on it; returns null when nothing is
	 * selected or no column has that name.
	 */
	public Data getSelectedDataValue(String colName) {

		int selectedRow = getSelectedRow();
		Data data = null;

		if (selectedRow != -1) {

			selectedRow = convertRowIndexToModel(selectedRow);

			Datas original = tableModel.getDataSource().getDatas();

			int m;
			for (m = 0; m < tableModel.getColumnCount(); m++) {
				if (tableModel.getColumnName(m).equals(colName)) {
					data = original.findData(tableModel.getColumnName(m));
					if (data != null) {
						data.setModifiedValue(tableModel.getValueAt(selectedRow, m));
					}
					break;
				}
			}

			return data;

		} else {
			return null;
		}
	}

	/**
	 * The width is mChars times the width of 'X' in the table font: 12 characters at 7 px give 84
	 * px.
	 */
	void setColumnWidth(String columnName, int mChars) {

		TableColumn column = findColumn(columnName);

		if (column != null) {
			int width = getFontMetrics(getFont()).charWidth('X') * mChars;
			column.setPreferredWidth(width);
			column.setWidth(width);
		}
	}

	/**
	 * Returns true only when any open editor accepted its value, datas is non-null and the user
	 * confirmed through SwingUtils.isAllowed; only then is the row deleted.
	 */
	boolean confirmDelete(Datas datas, String message) {
		boolean updated = false;

		if (stopEditing()) {
			if (datas != null) {

				if (SwingUtils.isAllowed(getParent(), message)) {
					deleteRow(datas);
					updated = true;
				}
			}
		}

		return updated;
	}

	/**
	 * Names are resolved to view indexes and then converted to model indexes for the row sorter;
	 * unknown names are logged and skipped.
	 */
	public void setColumnsSortable(boolean sortable, String... colName) {
		for (String columnName : colName) {
			try {
				int modalIndex = getColumnModel().getColumnIndex(columnName);
				modalIndex = convertColumnIndexToModel(modalIndex);
				rowSorter.setSortable(modalIndex, sortable);

			} catch (IllegalArgumentException ex) {
				LoggerAppli.log(ex);
			}
		}
	}

	/**
	 * Sorting is delegated to the model, not to rowSorter.
	 */
	public void sortByColumn(String column, SortOrder sortOrder) {
		tableModel.sort(column, sortOrder);
	}

	/**
	 * Titles go to view columns starting at position 0; titles beyond the column count are logged
	 * and dropped.
	 */
	void setHeaderTitles(String... titles) {
		int col = 0;

		for (String columnTitle : titles) {
			TableColumn column;

			try {
				column = getColumnAt(col++);
				column.setHeaderValue(columnTitle);
			} catch (ArrayIndexOutOfBoundsException ex) {
				LoggerAppli.log(ex);
			}
		}
	}

	/**
	 * The selection is restored only after a successful save; an SQLException from saveRow
	 * propagates before that happens.
	 */
	void updateRow(Datas datas) throws SQLException {
		if (datas != null) {
			tableModel.saveRow(datas);
			restoreSelection();
		}
	}

	/**
	 * Maps the model index of each selected row to a filled Datas copy, and returns null rather
	 * than an empty map when nothing is selected. The source's class instance is used only when it
	 * matches the template size and its getClefPrimaire() is non-null; otherwise a structure copy
	 * is used.
	 */
	HashMap getSelectedRowsDatas() {

		HashMap datasRow = null;

		if (getSelectedRowCount() > 0 && getRowCount() > 0) {

			int rowIndex;

			for (int row : getSelectedRows()) {

				Datas datas = null;

				if (row != -1) {

					rowIndex = convertRowIndexToModel(row);

					if (tableModel.getDataSource().getDatasClass() != null) {
						try {
							datas = (Datas) tableModel.getDataSource().getDatasClass().newInstance();
							if (tableModel.getDataSource().getDatas().size() != datas.size() || datas.getClefPrimaire() == null) {
								datas = tableModel.getDataSource().getDatas().getDatasStructureCopy();
							}
						} catch (Exception ex) {
							datas = tableModel.getDataSource().getDatas().getDatasStructureCopy();
						}

					} else {
						datas = tableModel.getDataSource().getDatas().getDatasStructureCopy();
					}

					for (int i = 0; i < tableModel.getColumnCount(); i++) {
						Data data = datas.findData(tableModel.getColumnName(i));
						if (data != null) {
							data.setModifiedValue(tableModel.getValueAt(rowIndex, i));
						}
					}

					if (datas != null) {
						if (datasRow == null) {
							datasRow = new HashMap();
						}
						datasRow.put(rowIndex, datas);
					}
				}
			}
		}

		return datasRow;
	}

	/**
	 * Returns true whenever editing stopped and the map is non-empty, whether or not the user
	 * confirmed; rows are deleted only on confirmation, under a wait cursor that is restored in
	 * finally.
	 */
	boolean confirmDeleteRows(Component component, HashMap map, String notationName, String columnName) {
		boolean updated = false;

		if (stopEditing()) {
			if (map != null && map.size() > 0) {
				String message;

				// For several rows an HTML list is built: entries 1 to 17 are listed, and on
				// reaching the 18th a dotted line and the map's last entry are added and the loop
				// stops, so 25 rows show 17 values, the dots and the 25th.
				if (map.size() != 1) {

					message = String.format("<html><p>%s :<p><p>", notationName);

					int countList = 0;
					int oldCount = map.size();

					for (Datas datas : (Collection<Datas>) map.values()) {

						if (++countList < 18) {
							message += "- " + datas.findData(columnName).get() + "<p>";
						}

						if (countList == 18) {
							message += "- .........<p>";
							message += "- " + ((Datas[]) map.values().toArray(new Datas[0]))[oldCount - 1].findData(columnName).getTxt() + "<p>";
							break;
						}
					}
					message += "</html>";

				} else {
					// A single row gives a plain question of the form notationName followed by the
					// value and a question mark.
					message = String.format("%s %s ?", notationName, ((Datas[]) map.values().toArray(new Datas[0]))[0].findData(columnName).get());
				}

				if (SwingUtils.isAllowed(component, message)) {
					SwingUtils.setWaitCursor(this);

					try {
						deleteRows(map);
					} finally {
						SwingUtils.setDefaultCursor(this);
					}
				}

				updated = true;
			}
		}

		return updated;
	}

	/**
	 * Checks editability against model row 0 for each view column and returns the first editable
	 * view index, or 0 when none is editable.
	 */
	int getFirstEditableColumn() {
		int colSelected = 0;

		for (int i = 0; i < getColumnCount(); i++) {
			if (tableModel.isCellEditable(0, convertColumnIndexToModel(i))) {
				colSelected = i;
				break;
			}
		}
		return colSelected;
	}

	/**
	 * A disabled table skips painting entirely, so its cells are not drawn.
	 */
	public void paint(Graphics g) {
		boolean enabled = isEnabled();
		if (enabled) {
			super.paint(g);
		}
	}

	protected void resizeAndRepaint() {
		super.resizeAndRepaint();
	}

	/**
	 * Returns false when an editor stays open because stopCellEditing refused its value.
	 */
	public boolean stopEditing() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}

		return !isEditing();

	}

	/**
	 * After the editor is removed with a row selected, the model is notified through
	 * confirmRowChange with -1.
	 */
	public void removeEditor() {
		int lastRow = getSelectedRow();

		super.removeEditor();

		if (lastRow > -1) {
			tableModel.confirmRowChange(this, -1);
		}
	}

	/**
	 * Stores the flag for the next setDatas call and, if data is already set, updates the model's
	 * editability at once.
	 */
	public void setCellSelection(boolean onOff) {
		setCellSelectionEnabled(onOff);
		cellSelection = onOff;

		if (tableModel != null) {
			tableModel.setEditable(onOff);
		}
	}

	/**
	 * Unselected cells get alternating backgrounds by view row, grey on even rows (0, 2, ...) and
	 * white on odd ones, while selected cells keep the renderer's colours; any exception is logged
	 * and null is returned.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = null;
		try {

			c = super.prepareRenderer(renderer, row, column);

			if (!isCellSelected(row, column)) {

				// Une ligne sur deux est grisée
				if (row % 2 == 0 && !isCellSelected(row, column)) {
					c.setBackground(stripeColor);
				} else {
					c.setBackground(Color.white);
				}
			}

		} catch (Exception ex) {
			c = null;
			LoggerAppli.log(ex);
		}

		return c;
	}

	// ########################## Private Methods ########################## // 

	private int findVisibleColumn(int row, int col) {

		// Keeps col when its cell is fully visible in the viewport; otherwise returns the first
		// fully visible column of that row, or col if there is none.
		int col1 = col;

		if (!isCellVisible(row, col1)) {
			for (int col2 = 0; col2 < getColumnCount(); col2++) {
				if (isCellVisible(row, col2)) {
					return col2;
				}
			}
		}

		return col1;
	}

	/**
	 * Moves to the first cell and scrolls it into view before handing the expression to the model;
	 * filterOnText passes null when the search text is empty.
	 */
	void applyFilter(String filterExpression) {

		changeSelection(0, 0, false, false);
		if (!getVisibleRect().contains(getCellRect(0, 0, true))) {
			scrollRectToVisible(getCellRect(0, 0, true));
		}

		if (tableModel != null) {
			tableModel.filterBy(filterExpression);
		}
	}

	/**
	 * Each insert, remove or attribute change in the field's document filters the table again on
	 * columnName.
	 */
	public void bindSearchField(final SGBD sgbd, final String columnName, JTextField searchField) {
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				filterOnText(sgbd, columnName, e);
			}

			public void removeUpdate(DocumentEvent e) {
				filterOnText(sgbd, columnName, e);
			}

			public void changedUpdate(DocumentEvent e) {
				filterOnText(sgbd, columnName, e);
			}
		});
	}

	/**
	 * Empty text clears the filter with null; otherwise the column is wrapped in brackets unless
	 * it already contains '[', and the text is quoted by sgbd with % on both sides, so column nom
	 * and text ab give ' [nom] LIKE ' followed by sgbd.quote of %ab%.
	 */
	private void filterOnText(SGBD sgbd, String columnName, DocumentEvent e) {
		Document document = e.getDocument();

		try {
			String s = document.getText(0, document.getLength());

			if (StringUtil.isEmptyOrNull(s)) {

				applyFilter((String) null);

			} else {
				if (columnName.indexOf("[") == -1)
					columnName = "[" + columnName + "]";

				applyFilter(String.format(" %s LIKE %s", columnName, sgbd.quote("%" + s + "%")));
			}
		} catch (BadLocationException ex) {
			LoggerAppli.log(ex);
		}
	}

	/**
	 * When hidden, the header also gets height 0 so it takes no space; null restores the computed
	 * preferred size.
	 */
	void setHeaderVisible(boolean onOff) {

		JTableHeader header = getTableHeader();

		header.setVisible(onOff);

		header.setPreferredSize((onOff)?null:new Dimension(-1, 0));

	}

	boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Builds one view column for a Data at the given model index. Its width in characters comes
	 * from the linked Data (parentData when set): max length capped at 30, 10 for any non-VARCHAR
	 * type, and 18 when the column's own type is DATE. The pixel width is the larger of that count
	 * times the 'X' width and the header label width, so a VARCHAR(50) at 7 px per X gets 210 px.
	 */
	private void createColumn(int columnIndex, Data data) {

		TableColumn fileColumn = new TableColumn(columnIndex);
		fileColumn.setHeaderValue(data.getLibelle());

		DefaultTableCellRenderer headerRenderer = new DefaultTableCellRenderer();
		Component component = headerRenderer.getTableCellRendererComponent(this, fileColumn.getHeaderValue(), false, false, 0, 0);
		int headerWidth = component.getPreferredSize().width;

		if (getTableHeader() != null) {
			Font hFont = getTableHeader().getFont();
			// Bold is ORed into the current style, so repeated calls leave the header font bold
			// without changing it further.
			getTableHeader().setFont(hFont.deriveFont(hFont.getStyle() | Font.BOLD));
		}

		Data linked = (data.parentData == null) ? data : data.parentData;
		int nbrChars = linked.getMaxLength();

		if (nbrChars > maxColumnChars) {
			nbrChars = maxColumnChars;
		}

		if (linked.getDataType() != Types.VARCHAR) {
			nbrChars = 10;
		}

		if (data.getDataType() == Types.DATE) {
			nbrChars = 18;
		}

		int cellWidth = Math.max(headerWidth, fontMetrics.charWidth('X') * nbrChars);

		// The renderer and editor follow the column's own SQL type; other types keep the table
		// defaults.
		switch (data.getDataType()) {
			case Types.BOOLEAN:
				fileColumn.setCellRenderer(new CheckBoxRenderer());
				break;

			case Types.DATE:
				fileColumn.setCellRenderer(new DateCellRenderer(locale));
				break;

			case Types.VARCHAR:
				if (data.getHashMapLookup() != null) {
					fileColumn.setCellEditor(new ComboCellEditor(new JComboBox(), data));
					DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();
					tableRenderer.setHorizontalAlignment(SwingConstants.LEFT);
					fileColumn.setCellRenderer(tableRenderer);

				} else {
					fileColumn.setCellEditor(new FilteredCellEditor(new SizeLimitFilter(data.getMaxLength())));
				}
				break;

			case Types.INTEGER:

				// For an INTEGER column with a parent Data on a DatasTableSGBD source, a lookup
				// from joinField integers to selectField text is loaded from the database and
				// stored on the Data, so the combo editor below is chosen.
				if (data.parentData != null) {

					if (tableModel.getDataSource() instanceof DatasTableSGBD) {

						SGBD sgbd = ((DatasTableSGBD) tableModel.getDataSource()).getSgbd();
						String joinField = data.childData.getColumnName();
						String selectField = data.parentData.getColumnName();
						String lookupName = data.parentData.getColumnName();

						LinkedHashMap<Integer, String> lookupList = new LinkedHashMap<Integer, String>();
						ArrayList<Datas> resultat = sgbd.findAllColumns(data.parentData.owner.getClass(), data.relationName, lookupName, joinField, selectField);
						for (Datas datas : resultat) {
							lookupList.put(datas.findData(joinField).getInteger(), datas.findData(selectField).getTxt());
						}

						data.setHashMapLookup(lookupList);
					}
				}

				if (data.getHashMapLookup() != null) {
					fileColumn.setCellEditor(new ComboCellEditor(new JComboBox(), data));
					DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();
					tableRenderer.setHorizontalAlignment(SwingConstants.LEFT);
					fileColumn.setCellRenderer(tableRenderer);
				} else {
					fileColumn.setCellEditor(new FilteredCellEditor(new NumericDocumentFilter()));
				}
				break;

			default:
				break;
		}

		fileColumn.setWidth(cellWidth);
		fileColumn.setPreferredWidth(cellWidth);
		fileColumn.setIdentifier(data.getColumnName());
		// The header shows the parent's label when there is one, replacing the label that was
		// measured for the width.
		fileColumn.setHeaderValue((data.parentData == null) ? data.getLibelle() : data.parentData.getLibelle());

		// A validator replaces whatever editor the switch set on a VARCHAR column, including the
		// combo editor.
		if (data.getValidator() != null && data.getDataType() == Types.VARCHAR) {
			fileColumn.setCellEditor(new ValidatingCellEditor(data.getValidator()));
		}

		addColumn(fileColumn);
	}

	/**
	 * Identifier check that answers false instead of throwing as getColumnIndex does.
	 */
	private boolean hasColumn(String colName) {
		boolean exists = false;
		Enumeration columns = getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			String s = (String) ((TableColumn) columns.nextElement()).getIdentifier();
			if (s != null && s.equals(colName)) {
				exists = true;
				break;
			}
		}
		return exists;
	}
	
}
