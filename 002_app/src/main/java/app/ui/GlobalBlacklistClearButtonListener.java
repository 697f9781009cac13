/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * clearRedList.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GlobalBlacklistClearButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    GlobalBlacklistClearButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.clearRedList(event); }
}
