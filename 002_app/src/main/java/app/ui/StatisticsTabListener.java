package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StatisticsTabListener extends MouseAdapter {
    final CampaignPanel owner;

    StatisticsTabListener(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * Fires on press rather than click, so releasing elsewhere doesn't cancel it.
     */
    public void mousePressed(MouseEvent event) { this.owner.showStatisticsTab(event); }
}
