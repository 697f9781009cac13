/*
 * Forwards each mouse press on its component to the owning CampaignPanel's onTestSendClicked,
 * passing the event unchanged.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TestButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    TestButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.onTestSendClicked(event); }
}
