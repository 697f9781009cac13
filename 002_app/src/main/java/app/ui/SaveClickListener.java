package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's openSettings with the event.
 */
class SaveClickListener extends MouseAdapter {
	final CampaignPanel owner;

	SaveClickListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.openSettings(e);
	}
}
