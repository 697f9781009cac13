/*
 * Forwards every mouse press to the verification dialog's confirmDelete, which asks before
 * deleting the ticked recipient categories.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DeleteFilteredListener extends MouseAdapter {
	final RecipientVerificationDialog owner;

	DeleteFilteredListener(RecipientVerificationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.confirmDelete(e);
	}
}
