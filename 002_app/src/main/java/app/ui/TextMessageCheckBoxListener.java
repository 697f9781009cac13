/*
 * Relays each ChangeEvent it receives to the owning CampaignPanel's textModeChanged and keeps no
 * state beyond that owner.
 */
package app.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TextMessageCheckBoxListener implements ChangeListener {
    final CampaignPanel owner;

    TextMessageCheckBoxListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) { this.owner.textModeChanged(event); }
}
