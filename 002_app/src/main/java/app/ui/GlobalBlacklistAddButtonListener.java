/*
 * Mouse adapter tied to one CampaignPanel; each press, not a full click, goes unchanged to
 * addRedListEntry.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GlobalBlacklistAddButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    GlobalBlacklistAddButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.addRedListEntry(event); }
}
