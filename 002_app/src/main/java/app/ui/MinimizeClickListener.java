package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's minimizeWindow with the event.
 */
class MinimizeClickListener extends MouseAdapter {
	final CampaignPanel owner;

	MinimizeClickListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.minimizeWindow(e);
	}
}
