package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DeleteContactListListener extends MouseAdapter {
    final CampaignPanel owner;

    DeleteContactListListener(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * Fires on press rather than click, so releasing elsewhere doesn't cancel it.
     */
    public void mousePressed(MouseEvent event) { this.owner.deleteContactList(event); }
}
