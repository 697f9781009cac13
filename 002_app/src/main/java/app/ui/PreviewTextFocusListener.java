package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Fires on every focus loss, temporary ones included; the event passes through.
 */
class PreviewTextFocusListener extends FocusAdapter {
    final CampaignPanel owner;

    PreviewTextFocusListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent event) { this.owner.previewFocusLost(event); }
}
