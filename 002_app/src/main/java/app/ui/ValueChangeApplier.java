package app.ui;

import Datas.ParamsAppliM4UClient;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class ValueChangeApplier implements ChangeListener {
    final CampaignPanel owner;

    ValueChangeApplier(CampaignPanel owner) {
        this.owner = owner;
    }

    public void applyValue(ObservableValue observable, String oldValue, String newValue) {
        // Text changed while no folder is current is dropped; only the new value is used.
        if(ParamsAppliM4UClient.messageEnCoursStatic != null) {
            ParamsAppliM4UClient.messageEnCoursStatic.txtSMS.set(newValue);
        }

    }

    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.applyValue(observable, (String)oldValue, (String)newValue);
    }
}
