/*
 * Forwards every mouse press to the verification dialog's deleteSelected, which removes the grid's
 * selected recipients and refreshes the list.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DeleteSelectedListener extends MouseAdapter {
	final RecipientVerificationDialog owner;

	DeleteSelectedListener(RecipientVerificationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.deleteSelected(e);
	}
}
