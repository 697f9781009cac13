/*
 * Hands every mouse press to CampaignPanel's exportHardBounces; acting on press means a drag off
 * the control still counts.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NpaiExportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    NpaiExportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.exportHardBounces(event); }
}
