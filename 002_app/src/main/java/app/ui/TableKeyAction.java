/*
 * Performs a TableAction on a DataTable when its key is pressed, passing the component, keystroke,
 * action name and condition to KeyBoundAction. For AppendRowOnLastRow, a press on the last row
 * forwards the event and, if no editor is open, starts an insert after the last row and edits its
 * first editable column; on other rows it only forwards the event. InsertRow stops editing first,
 * then starts an insert at the selected row and edits that row.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import app.util.KeyBoundAction;
import Datas.DatasTableModel;

public class TableKeyAction extends KeyBoundAction {

	private DataTable table;
	private TableAction action;

	//########################## Constructeur ########################## // 

	public TableKeyAction(DataTable mTable, KeyStroke keyStroke, TableAction keyAction, int condition) {
		this(mTable, mTable, keyStroke, keyAction, condition);
	}

	public TableKeyAction(JComponent component, DataTable mTable, KeyStroke keyStroke, TableAction keyAction, int condition) {
		super(component, keyStroke, keyAction.name(), condition);
		table = mTable;
		action = keyAction;
	}

	//########################## Méthodes Publiques ########################## // 

	public void actionPerformed(ActionEvent ev) {

		int lastRow = table.getSelectedRow();
		table.getSelectedColumn();

		switch (action) {

			case AppendRowOnLastRow:

				if (action == TableAction.AppendRowOnLastRow && table.getSelectedRow() == table.getModel().getRowCount() - 1) {

					// Je transfère l'événement
					forwardEvent(ev);

					if (!table.isEditing()) {

						// Insertion d'une nouvelle ligne
						((DatasTableModel) table.getModel()).startInsert(table.getRowCount());

						// cell selection
						if (table.editCellAt(table.getRowCount() - 1, table.getFirstEditableColumn())) {
							// Reached only when editCellAt opened an editor; the new last row is
							// then selected at column 0.
							table.changeSelection(table.getRowCount() - 1, 0, false, false);
						}
					}
				} else {
					forwardEvent(ev);
				}
				break;

			case InsertRow:

				if (table.stopEditing()) {
					DatasTableModel model = (DatasTableModel) table.getModel();

					// With no row selected the new row goes in at index 0.
					if (lastRow == -1) {
						lastRow = 0;
					}

					model.startInsert(lastRow);

					// cell selection
					if (table.editCellAt(lastRow, table.getFirstEditableColumn())) {
						table.changeSelection(lastRow, 0, false, false);
					}
				}
				break;

			default:
				break;
		}
	}

}
