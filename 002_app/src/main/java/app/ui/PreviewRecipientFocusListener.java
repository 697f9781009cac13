package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Fires on every focus loss, temporary ones included; the event passes through.
 */
class PreviewRecipientFocusListener extends FocusAdapter {
    final CampaignPanel owner;

    PreviewRecipientFocusListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent event) { this.owner.previewRecipientFocusLost(event); }
}
