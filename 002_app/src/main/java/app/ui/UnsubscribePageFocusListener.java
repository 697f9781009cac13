/*
 * On each focus loss, temporary ones included, calls the owning CampaignPanel's urlFocusLost with
 * the event as it came.
 */
package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class UnsubscribePageFocusListener extends FocusAdapter {
    final CampaignPanel owner;

    UnsubscribePageFocusListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent event) { this.owner.urlFocusLost(event); }
}
