/*
 * Forwards each mouse press, the moment the button goes down, to CampaignPanel's deleteFilter with
 * the original event.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectionRemoveButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    SelectionRemoveButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.deleteFilter(event); }
}
