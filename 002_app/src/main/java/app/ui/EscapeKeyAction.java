/*
 * Action bound to the verification dialog's Escape key; it closes that dialog through closeDialog,
 * passing false as the result flag.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EscapeKeyAction extends AbstractAction {
	final RecipientVerificationDialog owner;

	EscapeKeyAction(RecipientVerificationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
            owner.closeDialog(false);
	}
}
