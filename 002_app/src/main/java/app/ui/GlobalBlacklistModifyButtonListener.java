/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * editRedListEntry.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GlobalBlacklistModifyButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    GlobalBlacklistModifyButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.editRedListEntry(event); }
}
