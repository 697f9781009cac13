package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickEditListener extends MouseAdapter {
    final CampaignPanel owner;

    DoubleClickEditListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) {
        // Exactly two clicks; the third press of a triple click is ignored.
        if(event.getClickCount() == 2) {
            this.owner.editField(null);
        }

    }
}
