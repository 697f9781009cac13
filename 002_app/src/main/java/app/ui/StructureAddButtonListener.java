/*
 * Any mouse button pressed triggers CampaignPanel's addField, since the event's button is never
 * checked before the call.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StructureAddButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    StructureAddButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.addField(event); }
}
