package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's showCampaignTab with the event.
 */
class ApplyClickListener extends MouseAdapter {
	final CampaignPanel owner;

	ApplyClickListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.showCampaignTab(e);
	}
}
