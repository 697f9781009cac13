package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's maximizeWindow with the event.
 */
class ZoomClickListener extends MouseAdapter {
	final CampaignPanel owner;

	ZoomClickListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.maximizeWindow(e);
	}
}
