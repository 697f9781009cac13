package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's minimizeWindow with the event.
 */
class PrintClickListener extends MouseAdapter {
	final CampaignPanel owner;

	PrintClickListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.minimizeWindow(e);
	}
}
