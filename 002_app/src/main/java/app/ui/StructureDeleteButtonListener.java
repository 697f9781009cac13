/*
 * Hands every mouse press to CampaignPanel's deleteField; releases and clicks keep MouseAdapter's
 * empty default handlers.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StructureDeleteButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    StructureDeleteButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.deleteField(event); }
}
