package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class RowCountUpdateListener implements TableModelListener {
    final CampaignPanel owner;
    int lastRowCount;

    RowCountUpdateListener(CampaignPanel owner) {
        this.owner = owner;
        this.lastRowCount = -1;
    }

    // Only refreshes the tab title when the number of rows has changed
    public void tableChanged(TableModelEvent event) {
        if(this.owner.domainTable.getModel().getRowCount() != this.lastRowCount) {
            this.lastRowCount = this.owner.domainTable.getModel().getRowCount();
            this.owner.campaignRefresher.refreshDomainesExclusTab();
        }

    }
}
