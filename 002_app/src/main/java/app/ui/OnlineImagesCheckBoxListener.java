/*
 * Sends each ActionEvent to CampaignPanel's optionActionPerformed, a handler this listener shares
 * by name with no other check.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OnlineImagesCheckBoxListener implements ActionListener {
    final CampaignPanel owner;

    OnlineImagesCheckBoxListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) { this.owner.optionActionPerformed(event); }
}
