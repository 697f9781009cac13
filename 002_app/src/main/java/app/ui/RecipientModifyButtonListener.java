/*
 * Forwards mouse presses to CampaignPanel's editRecipient; acting on press means a drag off the
 * control still counts.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecipientModifyButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    RecipientModifyButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.editRecipient(event); }
}
