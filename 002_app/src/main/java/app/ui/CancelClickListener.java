package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's closeWindow with the event.
 */
class CancelClickListener extends MouseAdapter {
	final MessageEditor owner;

	CancelClickListener(MessageEditor owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.closeWindow(e);
	}
}
