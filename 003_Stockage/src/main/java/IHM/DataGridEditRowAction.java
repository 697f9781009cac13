/*
 * Key-bound DataGrid action that either inserts a row at the selection or, when the key is pressed
 * on the last row, appends one. The row is then put into editing on the first editable column.
 */
package IHM;

import Datas.DatasTableModel;

import app.util.KeyBoundAction;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class DataGridEditRowAction extends KeyBoundAction {
    public static enum TypeAction {InsertRow, AppendRowOnLastRow};
    private DataGrid datagrid;
    private TypeAction typeAction;

    public DataGridEditRowAction(DataGrid datagrid_, KeyStroke keyStroke, TypeAction typeAction_, int condition) {
        this(datagrid_, datagrid_, keyStroke, typeAction_, condition);
    }

    public DataGridEditRowAction(JComponent component, DataGrid datagrid_, KeyStroke keyStroke, TypeAction typeAction_, int condition) {
        // The enum constant's name doubles as the action name for the key binding.
        super(component, keyStroke, typeAction_.name(), condition);
        datagrid = datagrid_;
        typeAction = typeAction_;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int originalRow = datagrid.getSelectedRow();
        datagrid.getSelectedColumn();
        switch (typeAction) {
            case InsertRow:
                if (datagrid.validerSiEditionEnCours()) {
                    DatasTableModel dataTableModel = (DatasTableModel) datagrid.getModel();
                    // With no selection, the new row goes to the top.
                    if (originalRow == -1) {
                        originalRow = 0;
                    }
                    // Editing and the selection move only if the model accepted the insert and
                    // editing could start.
                    if(dataTableModel.insertRow(originalRow) && datagrid.editCellAt(originalRow, datagrid.getFirstColEditable()))
                    {
                        datagrid.changeSelection(originalRow, 0,false,false);
                    }
                }
                break;


            case AppendRowOnLastRow:
                if (typeAction == TypeAction.AppendRowOnLastRow && datagrid.getSelectedRow() == datagrid.getModel().getRowCount() - 1) {
                    // forwardEvent is called first, and a row is appended only if the grid is no
                    // longer editing afterwards.
                    forwardEvent(e); //valider l'edition en cours
                    //on est deja dans une nouvelle row (edition)
                    if (!datagrid.isEditing()) {
                        DatasTableModel datastablemodel_ = (DatasTableModel) datagrid.getModel();
                        // Inserting at getRowCount puts the row after the last one; with 5 rows,
                        // index 5 is inserted and then edited.
                        if(datastablemodel_.insertRow(datagrid.getRowCount()) && datagrid.editCellAt(datagrid.getRowCount() - 1, datagrid.getFirstColEditable()))
                        {
                            datagrid.changeSelection(datagrid.getRowCount() - 1, 0,false,false);
                        }
                    }
                } else {
                    // On any other row the event is only forwarded and no row is added.
                    forwardEvent(e);
                }
                break;
        }
    }
}
