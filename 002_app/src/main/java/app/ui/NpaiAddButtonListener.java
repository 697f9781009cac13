/*
 * Calls CampaignPanel's addHardBounce on every mouse press; other mouse events keep MouseAdapter's
 * empty default handlers.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NpaiAddButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    NpaiAddButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.addHardBounce(event); }
}
