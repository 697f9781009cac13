package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's saveAndOpenCampaign with the event.
 */
class OpenCampaignClickListener extends MouseAdapter {
	final CampaignPanel owner;

	OpenCampaignClickListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.saveAndOpenCampaign(e);
	}
}
