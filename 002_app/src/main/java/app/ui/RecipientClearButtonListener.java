/*
 * Any mouse button pressed triggers CampaignPanel's clearRecipients, since the event's button is
 * not checked before the call.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecipientClearButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    RecipientClearButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.clearRecipients(event); }
}
