/*
 * Forwards each mouse press, the moment the button goes down, to CampaignPanel's undoLastImport
 * with the original event.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NpaiCancelImportButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    NpaiCancelImportButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.undoLastImport(event); }
}
