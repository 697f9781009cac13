/*
 * Forwards mouse presses to CampaignPanel's clearFields; acting on press means a drag off the
 * control still counts.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StructureClearButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    StructureClearButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.clearFields(event); }
}
