/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * undoRedListImport.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GlobalBlacklistCancelImportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    GlobalBlacklistCancelImportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.undoRedListImport(event); }
}
