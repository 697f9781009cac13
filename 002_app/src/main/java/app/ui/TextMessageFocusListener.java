package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Fires on every focus loss, temporary ones included; the event passes through.
 */
class TextMessageFocusListener extends FocusAdapter {
    final CampaignPanel owner;

    TextMessageFocusListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent event) { this.owner.textMessageFocusLost(event); }
}
