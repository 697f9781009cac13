/*
 * Sends each ActionEvent straight to CampaignPanel's linkTrackingActionPerformed, one call per
 * action, with no filtering or checks done here.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LinkTrackingCheckBoxListener implements ActionListener {
    final CampaignPanel owner;

    LinkTrackingCheckBoxListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) { this.owner.linkTrackingActionPerformed(event); }
}
