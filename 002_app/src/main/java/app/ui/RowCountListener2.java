package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Updates the hard bounces (NPAI) tab title when the number of rows of its grid changes.
 */
class RowCountListener2 implements TableModelListener {
    final CampaignPanel owner;
    int lastRowCount;

    RowCountListener2(CampaignPanel owner) {
        this.owner = owner;
        this.lastRowCount = -1;
    }

    public void tableChanged(TableModelEvent event) {
        if(this.owner.npaiTable.getModel().getRowCount() != this.lastRowCount) {
            this.lastRowCount = this.owner.npaiTable.getModel().getRowCount();
            this.owner.dialogCache.refreshNpaiTab(this.owner.storage.getSGBD());
        }
    }
}
