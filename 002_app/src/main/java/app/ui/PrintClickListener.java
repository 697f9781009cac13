package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On mouse press, calls the owner's showHelpWindow with the event.
 */
class PrintClickListener extends MouseAdapter {
	final MessageEditor owner;

	PrintClickListener(MessageEditor owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.showHelpWindow(e);
	}
}
