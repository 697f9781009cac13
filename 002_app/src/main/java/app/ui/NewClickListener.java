package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's saveAndOpenCampaign with the event.
 */
class NewClickListener extends MouseAdapter {
	final CampaignPanel owner;

	NewClickListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.saveAndOpenCampaign(e);
	}
}
