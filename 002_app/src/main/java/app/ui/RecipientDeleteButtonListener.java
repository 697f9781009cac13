/*
 * Forwards each mouse press to CampaignPanel's deleteSelectedRecipients, which receives the event
 * unchanged and decides what is selected.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecipientDeleteButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    RecipientDeleteButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.deleteSelectedRecipients(event); }
}
