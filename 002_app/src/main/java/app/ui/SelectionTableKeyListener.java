/*
 * Routes every keyPressed event to CampaignPanel's filterKeyPressed, which receives raw key codes
 * rather than typed characters.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SelectionTableKeyListener extends KeyAdapter {
    final CampaignPanel owner;

    SelectionTableKeyListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void keyPressed(KeyEvent event) { this.owner.filterKeyPressed(event); }
}
