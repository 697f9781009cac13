/*
 * Sends each ActionEvent straight to CampaignPanel's senderBoxActionPerformed, one call per
 * action, with nothing filtered or checked here.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SenderEmailActionListener implements ActionListener {
    final CampaignPanel owner;

    SenderEmailActionListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) { this.owner.senderBoxActionPerformed(event); }
}
