/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * exportFolderRedList.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FolderBlacklistExportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    FolderBlacklistExportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.exportFolderRedList(event); }
}
