/*
 * Calls CampaignPanel's cancelImport on each mouse press, before release, so a drag off the button
 * still triggers it.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RecipientCancelImportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    RecipientCancelImportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.cancelImport(event); }
}
