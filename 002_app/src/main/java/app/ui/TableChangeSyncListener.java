package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class TableChangeSyncListener implements TableModelListener {
    final CampaignPanel owner;

    TableChangeSyncListener(CampaignPanel owner) {
        this.owner = owner;
    }

    // refreshData(true) filters the recipients again when the filter rows changed
    public void tableChanged(TableModelEvent event) { this.owner.refreshData(true); }
}
