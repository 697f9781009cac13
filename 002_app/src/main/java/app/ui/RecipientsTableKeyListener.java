/*
 * Routes every keyPressed event to CampaignPanel's recipientsKeyPressed, which receives raw key
 * codes rather than typed characters.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RecipientsTableKeyListener extends KeyAdapter {
    final CampaignPanel owner;

    RecipientsTableKeyListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void keyPressed(KeyEvent event) { this.owner.recipientsKeyPressed(event); }
}
