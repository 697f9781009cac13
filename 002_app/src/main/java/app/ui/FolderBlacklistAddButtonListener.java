/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * addDossierRedList.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FolderBlacklistAddButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    FolderBlacklistAddButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.addDossierRedList(event); }
}
