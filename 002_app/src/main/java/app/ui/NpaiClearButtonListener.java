/*
 * Any mouse button pressed triggers CampaignPanel's clearHardBounces, since the event's button is
 * never checked before the call.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NpaiClearButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    NpaiClearButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.clearHardBounces(event); }
}
