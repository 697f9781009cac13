/*
 * Passes each ActionEvent it receives straight to the owning CampaignPanel's urlActionPerformed;
 * the owner, fixed at construction, does all the work.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UnsubscribePageActionListener implements ActionListener {
    final CampaignPanel owner;

    UnsubscribePageActionListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) { this.owner.urlActionPerformed(event); }
}
