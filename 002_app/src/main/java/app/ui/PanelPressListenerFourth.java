package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelPressListenerFourth extends MouseAdapter {
    final CampaignPanel owner;

    PanelPressListenerFourth(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * Forwards each press unchanged to titleAreaClicked on the owner panel.
     */
    public void mousePressed(MouseEvent event) { this.owner.titleAreaClicked(event); }
}
