/*
 * Forwards every mouse press, with its event, to the owning panel's closeWindow method.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CancelClickListener extends MouseAdapter {
	final CampaignPanel owner;

	CancelClickListener(CampaignPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.closeWindow(e);
	}
}
