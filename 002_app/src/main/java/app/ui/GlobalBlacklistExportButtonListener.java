/*
 * Mouse adapter tied to one CampaignPanel; each press, rather than a full click, goes unchanged to
 * exportRedList.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GlobalBlacklistExportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    GlobalBlacklistExportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.exportRedList(event); }
}
