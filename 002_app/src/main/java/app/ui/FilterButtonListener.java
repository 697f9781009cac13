package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FilterButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    FilterButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * Forwards each press unchanged to filterButtonPressed on the owner panel.
     */
    public void mousePressed(MouseEvent event) { this.owner.filterButtonPressed(event); }
}
