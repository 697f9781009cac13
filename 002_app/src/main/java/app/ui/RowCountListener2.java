package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class RowCountListener2 implements TableModelListener {
    final CampaignPanel owner;
    int lastRowCount;

    RowCountListener2(CampaignPanel owner) {
        this.owner = owner;
        this.lastRowCount = -1;
    }

    // Only refreshes the tab title when the number of rows has changed
    public void tableChanged(TableModelEvent event) {
        if(this.owner.npaiTable.getModel().getRowCount() != this.lastRowCount) {
            this.lastRowCount = this.owner.npaiTable.getModel().getRowCount();
            this.owner.campaignRefresher.refreshNpaiTab(this.owner.storage.getSGBD());
        }

    }
}
