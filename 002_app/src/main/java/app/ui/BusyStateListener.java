package app.ui;

import syslog.LoggerAppli;

import java.lang.reflect.InvocationTargetException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.SwingUtilities;

class BusyStateListener implements ChangeListener {
    final CampaignPanel owner;

    BusyStateListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void onBusyChanged(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        // Only a change to not busy acts; becoming busy does nothing.
        if(!newValue.booleanValue()) {
            try {
                // Blocks until onBusyEnd finishes on the Swing thread; invokeAndWait called from
                // that thread throws.
                SwingUtilities.invokeAndWait(new BusyStateRunnable(this));
            } catch (InterruptedException | InvocationTargetException ex) {
                LoggerAppli.log(ex);
            }

        }
    }

    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        this.onBusyChanged(observable, (Boolean)oldValue, (Boolean)newValue);
    }
}
