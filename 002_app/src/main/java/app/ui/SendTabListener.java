package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SendTabListener extends MouseAdapter {
    final CampaignPanel owner;

    SendTabListener(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * Fires on press rather than click, so releasing elsewhere doesn't cancel it.
     */
    public void mousePressed(MouseEvent event) { this.owner.showSendTab(event); }
}
