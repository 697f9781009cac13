package app.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps no state; every change event goes straight to the owning panel.
 */
class MessageTabsListener implements ChangeListener {
    final CampaignPanel owner;

    MessageTabsListener(CampaignPanel owner) {this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) { this.owner.onTabChanged(event); }
}
