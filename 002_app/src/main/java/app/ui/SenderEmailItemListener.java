/*
 * ItemEvents for both selection and deselection reach CampaignPanel's senderItemChanged, since no
 * state check happens before the call.
 */
package app.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SenderEmailItemListener implements ItemListener {
    final CampaignPanel owner;

    SenderEmailItemListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) { this.owner.senderItemChanged(event); }
}
