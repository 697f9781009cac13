/*
 * Calls CampaignPanel's onSendClicked as soon as a mouse button goes down, not on a completed
 * click.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StartButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    StartButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.onSendClicked(event); }
}
