/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * undoDossierRedListImport.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FolderBlacklistCancelImportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    FolderBlacklistCancelImportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.undoDossierRedListImport(event); }
}
