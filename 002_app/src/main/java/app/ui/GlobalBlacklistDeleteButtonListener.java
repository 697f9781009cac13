/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * deleteRedListEntry.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GlobalBlacklistDeleteButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    GlobalBlacklistDeleteButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.deleteRedListEntry(event); }
}
