/*
 * Any mouse button pressed triggers CampaignPanel's verifyRecipients, since the listener never
 * checks which button fired the event.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecipientVerifyButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    RecipientVerifyButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.verifyRecipients(event); }
}
