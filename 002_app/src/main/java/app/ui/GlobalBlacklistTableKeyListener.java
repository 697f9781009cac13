/*
 * Key adapter tied to one CampaignPanel; every key press, whatever the key, goes unchanged to
 * redListKeyPressed.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class GlobalBlacklistTableKeyListener extends KeyAdapter {
    final CampaignPanel owner;

    GlobalBlacklistTableKeyListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void keyPressed(KeyEvent event) { this.owner.redListKeyPressed(event); }
}
