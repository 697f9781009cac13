package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PreviewTextClickListener extends MouseAdapter {
    final CampaignPanel owner;

    PreviewTextClickListener(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * mouseClicked fires only when press and release land on one spot.
     */
    public void mouseClicked(MouseEvent event) { this.owner.previewTextClicked(event); }
}
