/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * clearDossierRedList.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FolderBlacklistClearButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    FolderBlacklistClearButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.clearDossierRedList(event); }
}
