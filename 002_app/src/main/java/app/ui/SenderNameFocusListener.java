/*
 * Calls CampaignPanel's senderNameFocusLost on every focus loss, temporary ones included, passing
 * the event through unchanged.
 */
package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SenderNameFocusListener extends FocusAdapter {
    final CampaignPanel owner;

    SenderNameFocusListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent event) { this.owner.senderNameFocusLost(event); }
}
