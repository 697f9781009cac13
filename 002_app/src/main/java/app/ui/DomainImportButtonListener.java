/*
 * Mouse adapter tied to one CampaignPanel; each press, not a full click, goes unchanged to
 * importExcludedDomains.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DomainImportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    DomainImportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.importExcludedDomains(event); }
}
