package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorTabListener extends MouseAdapter {
    final CampaignPanel owner;

    EditorTabListener(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * Fires on press rather than click, so releasing elsewhere doesn't cancel it.
     */
    public void mousePressed(MouseEvent event) { this.owner.showStatisticsTab(event); }
}
