/*
 * Passes every key press in the recipient grid to the dialog's onDeleteKey, which acts only on
 * Delete.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TableKeyAdapter extends KeyAdapter {
	final RecipientVerificationDialog owner;

	TableKeyAdapter(RecipientVerificationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		owner.onDeleteKey(evt);
	}
}
