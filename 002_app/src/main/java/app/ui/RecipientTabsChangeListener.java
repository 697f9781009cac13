/*
 * Passes every ChangeEvent from the tabs it listens to on to CampaignPanel's detailTabsChanged,
 * keeping no state of its own.
 */
package app.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RecipientTabsChangeListener implements ChangeListener {
    final CampaignPanel owner;

    RecipientTabsChangeListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) { this.owner.detailTabsChanged(event); }
}
