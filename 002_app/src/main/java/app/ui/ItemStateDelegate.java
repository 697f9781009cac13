package app.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateDelegate implements ItemListener {
    final CampaignPanel owner;

    ItemStateDelegate(CampaignPanel owner) {
        this.owner = owner;
    }

    /**
     * Item events fire for both selection and deselection; both are forwarded.
     */
    public void itemStateChanged(ItemEvent event) { this.owner.listSelectionChanged(event); }
}
