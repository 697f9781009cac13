/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * deleteDossierRedListEntry.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FolderBlacklistDeleteButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    FolderBlacklistDeleteButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.deleteDossierRedListEntry(event); }
}
