package app.ui;

import Datas.DatasTableSGBD;
import Datas.HashMapM4U;
import Datas.ParamsAppliM4UClient;
import Datas.Routage;

import IHM.CellRendererListeValeurs;
import IHM.DataGrid;

import Langues.Trd;

import Stockage.ImportDao;

import syslog.LoggerAppli;

import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * Shows, read only, the per-recipient statistics rows of one routage (its DetStat table, filtered
 * on the routage when the table is the shared one).
 */
class FollowUpDialog extends JDialog {
    private final ImportDao storage;
    private final Routage routage;

    FollowUpDialog(Frame owner, ImportDao storage, Routage routage) {
        super(owner, true);
        this.storage = storage;
        this.routage = routage;
    }

    /**
     * Does nothing without a routage or when its statistics table does not exist. The table is
     * closed when the dialog is closed.
     */
    void open(ParamsAppliM4UClient params) {
        if(this.routage == null || !this.storage.getSGBD().isTableExist(this.routage.getNomTableDetStatCampagne())) {
            return;
        }
        DatasTableSGBD table = null;
        try {
            table = new DatasTableSGBD(this.storage.getSGBD(), String.format("select * from [%s]%s",
                    this.routage.getNomTableDetStatCampagne(), this.routage.getFiltreIdSuiviWhereSQL()), true);
            DataGrid grid = new DataGrid();
            grid.setDatasTable(table, Trd.trdDesktopApp().locale());
            grid.setColonneRenderer("Status", new CellRendererListeValeurs(HashMapM4U.dicoListeEmailStatus));
            setTitle(Trd.getStrApp("Detail") + " - " + this.routage.nomMessage.get());
            getContentPane().add(new JScrollPane(grid));
            setSize(800, 500);
            setLocationRelativeTo(getOwner());
            setVisible(true);
        } catch(SQLException ex) {
            LoggerAppli.log(ex);
        } finally {
            if(table != null) {
                table.close();
            }
        }
    }
}
