/*
 * Change listener tied to one CampaignPanel; every ChangeEvent it receives goes unchanged to
 * duplicatesChanged, without filtering here.
 */
package app.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DuplicatesCheckBoxListener implements ChangeListener {
    final CampaignPanel owner;

    DuplicatesCheckBoxListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) { this.owner.duplicatesChanged(event); }
}
