/*
 * Hands every mouse press to CampaignPanel's exportRecipients; releases and clicks keep
 * MouseAdapter's empty default handlers.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecipientExportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    RecipientExportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.exportRecipients(event); }
}
