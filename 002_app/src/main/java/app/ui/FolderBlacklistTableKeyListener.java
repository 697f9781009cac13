/*
 * Key adapter tied to one CampaignPanel; every key press, whatever the key, goes unchanged to
 * folderRedListKeyPressed.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FolderBlacklistTableKeyListener extends KeyAdapter {
    final CampaignPanel owner;

    FolderBlacklistTableKeyListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void keyPressed(KeyEvent event) { this.owner.folderRedListKeyPressed(event); }
}
