/*
 * Swing action that confirms the wrapped dialog each time the action is performed.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ValidateAction extends AbstractAction
{
	final BaseDialog dialog;

	ValidateAction(BaseDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		dialog.confirm();
	}
}
