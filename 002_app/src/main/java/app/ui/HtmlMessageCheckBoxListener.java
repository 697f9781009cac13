/*
 * Passes every ChangeEvent, unchanged, to the owning CampaignPanel's htmlMessageChanged; the
 * listener keeps no state besides that panel reference.
 */
package app.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class HtmlMessageCheckBoxListener implements ChangeListener {
    final CampaignPanel owner;

    HtmlMessageCheckBoxListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) { this.owner.htmlMessageChanged(event); }
}
