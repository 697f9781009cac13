package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PreviewRecipientClickListener extends MouseAdapter {
    final CampaignPanel owner;

    PreviewRecipientClickListener(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * mouseClicked fires only when press and release land on one spot.
     */
    public void mouseClicked(MouseEvent event) { this.owner.previewRecipientClicked(event); }
}
