/*
 * Opens the edit of the selected recipient on a double click: only a press with a click count of
 * exactly 2 calls modifyRecipient.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableDoubleClickListener extends MouseAdapter {
	final RecipientVerificationDialog owner;

	TableDoubleClickListener(RecipientVerificationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getClickCount() == 2) {
			owner.modifyRecipient(null);
		}
	}
}
