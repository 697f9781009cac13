/*
 * Calls CampaignPanel's editField on each mouse press, passing the original event so the panel can
 * read its source.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StructureModifyButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    StructureModifyButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.editField(event); }
}
