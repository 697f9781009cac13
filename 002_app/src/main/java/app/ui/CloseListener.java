/*
 * Forwards every mouse press to the verification dialog's close method, which only hides that
 * dialog.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CloseListener extends MouseAdapter {
	final RecipientVerificationDialog owner;

	CloseListener(RecipientVerificationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.close(e);
	}
}
