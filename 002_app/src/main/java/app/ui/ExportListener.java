/*
 * Forwards every mouse press to the verification dialog's export, which calls
 * ExportDialog.showUncheckedRecipients with its settings and data store.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ExportListener extends MouseAdapter {
	final RecipientVerificationDialog owner;

	ExportListener(RecipientVerificationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.export(e);
	}
}
