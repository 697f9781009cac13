package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * When a recipient filter is added or removed, refreshes the window as RowCountListener3 does for
 * the recipients grid.
 */
class TableChangeSyncListener implements TableModelListener {
    final CampaignPanel owner;
    int lastRowCount;

    TableChangeSyncListener(CampaignPanel owner) {
        this.owner = owner;
        this.lastRowCount = -1;
    }

    public void tableChanged(TableModelEvent event) {
        if(this.owner.selectionTable.getModel().getRowCount() != this.lastRowCount) {
            this.lastRowCount = this.owner.selectionTable.getModel().getRowCount();
            this.owner.refreshData(true);
        }
    }
}
