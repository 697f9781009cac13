/*
 * Forwards mouse presses to CampaignPanel's editHardBounce, passing the event through so the panel
 * can read its source or position.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NpaiModifyButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    NpaiModifyButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.editHardBounce(event); }
}
