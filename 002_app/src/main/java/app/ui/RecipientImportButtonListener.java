/*
 * Calls CampaignPanel's importRecipients as soon as a mouse button goes down, passing the original
 * event through.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecipientImportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    RecipientImportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.importRecipients(event); }
}
