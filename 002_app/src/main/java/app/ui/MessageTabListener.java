package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's showCampaignTab with the event.
 */
class MessageTabListener extends MouseAdapter {
	final CampaignPanel owner;

	MessageTabListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.showCampaignTab(e);
	}
}
