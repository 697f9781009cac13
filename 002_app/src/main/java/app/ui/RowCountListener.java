/*
 * Table-model listener for the import dialog. On each change it records the row count of the
 * conditions table and rebuilds the filter clause from the source table structure and the current
 * import index. It reloads the source table only when that clause differs from the one cached in
 * the dialog's message field, then stores the new clause there. SQL errors are logged.
 */
package app.ui;

import Datas.ParamsAppliM4UClient;

import syslog.LoggerAppli;

import java.sql.SQLException;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class RowCountListener implements TableModelListener {

    int rowCount;
    final ImportDialog o;

    RowCountListener(ImportDialog o) {
        this.o = o;
        this.rowCount = -1;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        try {
            rowCount = o.conditionsTable.getModel().getRowCount();
            if (!o.message.equals(o.storage.buildFilterClause(o.sourceTable.getStructure(), ParamsAppliM4UClient.indiceImportEnCours))) {
                o.loadSourceTable();
                o.message = o.storage.buildFilterClause(o.sourceTable.getStructure(), ParamsAppliM4UClient.indiceImportEnCours);
            }
        } catch (SQLException ex) {
            LoggerAppli.log(ex);
        }
    }
}
