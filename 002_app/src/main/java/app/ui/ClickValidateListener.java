/*
 * Confirms the wrapped dialog whenever a mouse button is pressed on the component this listens to.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickValidateListener extends MouseAdapter
{
	final BaseDialog dialog;

	ClickValidateListener(BaseDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		dialog.confirm();
	}
}
