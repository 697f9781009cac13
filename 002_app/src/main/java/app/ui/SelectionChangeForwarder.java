package app.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeForwarder implements ListSelectionListener {
    final CampaignPanel owner;

    SelectionChangeForwarder(CampaignPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) { this.owner.updateStatsChart(); }
}
