/*
 * Calls CampaignPanel's addFilter on every mouse press; other mouse events keep MouseAdapter's
 * empty default handlers.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectionAddButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    SelectionAddButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.addFilter(event); }
}
