/*
 * On each focus loss, temporary ones included, calls the owning CampaignPanel's
 * viewOnlineTextFocusLost with the event as it came.
 */
package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ViewOnlineTextFocusListener extends FocusAdapter {
    final CampaignPanel owner;

    ViewOnlineTextFocusListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void focusLost(FocusEvent event) { this.owner.viewOnlineTextFocusLost(event); }
}
