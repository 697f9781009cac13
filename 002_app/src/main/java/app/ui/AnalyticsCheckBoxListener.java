/*
 * Action listener tied to one CampaignPanel; each action event it gets is passed unchanged to
 * analyticsActionPerformed.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalyticsCheckBoxListener implements ActionListener {
    final CampaignPanel owner;

    AnalyticsCheckBoxListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) { this.owner.analyticsActionPerformed(event); }
}
