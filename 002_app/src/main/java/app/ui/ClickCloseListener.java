/*
 * Cancels the wrapped dialog whenever a mouse button is pressed on the component this listens to.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickCloseListener extends MouseAdapter
{
	final BaseDialog dialog;

	ClickCloseListener(BaseDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		dialog.cancel();
	}
}
