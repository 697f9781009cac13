package app.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Redraws the statistics chart for the rows selected in the statistics grid.
 */
class SelectionChangeForwarder implements ListSelectionListener {
    final CampaignPanel owner;

    SelectionChangeForwarder(CampaignPanel owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        this.owner.updateStatsChart();
    }
}
