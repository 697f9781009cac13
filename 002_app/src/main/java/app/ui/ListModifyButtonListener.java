/*
 * Calls CampaignPanel's editContactList as soon as a mouse button goes down; releases and clicks
 * keep MouseAdapter's empty defaults.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListModifyButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    ListModifyButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.editContactList(event); }
}
