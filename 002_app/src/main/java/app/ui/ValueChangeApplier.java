package app.ui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class ValueChangeApplier implements ChangeListener {
    final CampaignPanel owner;

    ValueChangeApplier(CampaignPanel owner) {
        this.owner = owner;
    }

    public void applyValue(ObservableValue observable, String oldValue, String newValue) {
        // Text changed while no folder is current is dropped; only the new value is used.
        if(this.owner.campaign.getCurrentFolder() != null) {
            this.owner.campaign.getCurrentFolder().text.set(newValue);
        }

    }

    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.applyValue(observable, (String)oldValue, (String)newValue);
    }
}
