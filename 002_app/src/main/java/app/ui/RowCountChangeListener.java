package app.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Updates the folder red list tab title when the number of rows of its grid changes.
 */
class RowCountChangeListener implements TableModelListener {
    final CampaignPanel owner;
    int lastRowCount;

    RowCountChangeListener(CampaignPanel owner) {
        this.owner = owner;
        this.lastRowCount = -1;
    }

    public void tableChanged(TableModelEvent event) {
        if(this.owner.folderBlacklistTable.getModel().getRowCount() != this.lastRowCount) {
            this.lastRowCount = this.owner.folderBlacklistTable.getModel().getRowCount();
            this.owner.dialogCache.refreshRedListTab(this.owner.storage.getSGBD());
        }
    }
}
