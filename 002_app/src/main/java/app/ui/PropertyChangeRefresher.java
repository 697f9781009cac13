package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PropertyChangeRefresher implements PropertyChangeListener {
    final CampaignPanel owner;

    PropertyChangeRefresher(CampaignPanel owner) {
        this.owner = owner;
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Without a current folder there is nothing to clear.
        if(Datas.Parameters.currentFolder != null) {
            // Skipped while the owner's updating flag is set, and for folders whose type is
            // stockee.
            if(!this.owner.updating && !Datas.Parameters.currentFolder.type.isStockee()) {
                Dialogs.setWaitCursor(this.owner.rootPane);
                this.owner.clearFilter();
                this.owner.clearTableD();
                Dialogs.setDefaultCursor(this.owner.rootPane);
            }

        }
    }
}
