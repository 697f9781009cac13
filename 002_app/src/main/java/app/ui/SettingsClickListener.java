package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's openSettings with the event.
 */
class SettingsClickListener extends MouseAdapter {
	final CampaignPanel owner;

	SettingsClickListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.openSettings(e);
	}
}
