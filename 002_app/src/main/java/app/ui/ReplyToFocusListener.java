package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ReplyToFocusListener extends FocusAdapter {
    final CampaignPanel owner;

    ReplyToFocusListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent event) { this.owner.replyFocusLost(event); }
}
