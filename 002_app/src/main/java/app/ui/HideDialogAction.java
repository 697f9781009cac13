package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Escape in the campaign copy dialog: hides it, so the modal showing returns with no copy.
 */
class HideDialogAction extends AbstractAction {

	final JDialog dialog;

	HideDialogAction(JDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		dialog.setVisible(false);
	}
}
