package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Updates the excluded domains tab title when the number of rows of its grid changes.
 */
class RowCountUpdateListener implements TableModelListener {
    final CampaignPanel owner;
    int lastRowCount;

    RowCountUpdateListener(CampaignPanel owner) {
        this.owner = owner;
        this.lastRowCount = -1;
    }

    public void tableChanged(TableModelEvent event) {
        if(this.owner.domainTable.getModel().getRowCount() != this.lastRowCount) {
            this.lastRowCount = this.owner.domainTable.getModel().getRowCount();
            this.owner.dialogCache.refreshDomainesExclusTab();
        }
    }
}
