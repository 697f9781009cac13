package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class TableRowCountListener implements TableModelListener {
    final CampaignPanel owner;
    int lastRowCount;

    TableRowCountListener(CampaignPanel owner) {
        this.owner = owner;
        // Starts at -1, which no row count equals, so the first event always refreshes; cell-only
        // edits never do.
        this.lastRowCount = -1;
    }

    // Only refreshes when the number of rows has changed
    public void tableChanged(TableModelEvent event) {
        if(this.owner.globalBlacklistTable.getModel().getRowCount() != this.lastRowCount) {
            this.lastRowCount = this.owner.globalBlacklistTable.getModel().getRowCount();
            this.owner.dialogCache.refreshRedListTableTab(this.owner.globalBlacklistTable);
        }

    }
}
