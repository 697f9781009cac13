/*
 * Forwards every mouse press to the verification dialog's modifyRecipient, which edits the
 * recipient selected in the grid.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ModifyRecipientListener extends MouseAdapter {
	final RecipientVerificationDialog owner;

	ModifyRecipientListener(RecipientVerificationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.modifyRecipient(e);
	}
}
