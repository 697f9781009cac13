/*
 * Sends each ActionEvent from its component straight to CampaignPanel's replyActionPerformed;
 * nothing is filtered or checked before the call.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReadTrackingCheckBoxListener implements ActionListener {
    final CampaignPanel owner;

    ReadTrackingCheckBoxListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) { this.owner.replyActionPerformed(event); }
}
