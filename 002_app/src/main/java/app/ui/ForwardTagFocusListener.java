/*
 * Focus adapter tied to one CampaignPanel; each focus loss goes unchanged to senderFocusLost, and
 * gaining focus does nothing.
 */
package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ForwardTagFocusListener extends FocusAdapter {
    final CampaignPanel owner;

    ForwardTagFocusListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent event) { this.owner.senderFocusLost(event); }
}
