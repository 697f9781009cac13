/*
 * Routes every keyPressed event to CampaignPanel's bouncesKeyPressed, which receives raw key codes
 * rather than typed characters.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NpaiTableKeyListener extends KeyAdapter {
    final CampaignPanel owner;

    NpaiTableKeyListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void keyPressed(KeyEvent event) { this.owner.bouncesKeyPressed(event); }
}
