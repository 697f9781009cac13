package app.ui;

import Datas.ParamsAppliM4UClient;
import IHM.IhmFct;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PropertyChangeRefresher implements PropertyChangeListener {
    final CampaignPanel owner;

    PropertyChangeRefresher(CampaignPanel owner) {
        this.owner = owner;
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Without a current folder there is nothing to clear.
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            // Skipped while the owner's updating flag is set, and while the campaign's contact
            // list is still the stored one.
            if(!this.owner.updating && !ParamsAppliM4UClient.messageEnCoursStatic.idListeContacts.isStockee()) {
                IhmFct.startWaitCursor(this.owner.getRootPane());
                this.owner.clearFilter();
                this.owner.clearFieldsTable();
                IhmFct.stopWaitCursor(this.owner.getRootPane());
            }

        }
    }
}
