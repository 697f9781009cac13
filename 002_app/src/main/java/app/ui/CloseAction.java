/*
 * Swing action that cancels the wrapped dialog each time the action is performed.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction extends AbstractAction
{
	final BaseDialog dialog;

	CloseAction(BaseDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		dialog.cancel();
	}
}
