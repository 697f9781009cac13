/*
 * Treats a window close request as cancelling the wrapped dialog.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter
{
	final BaseDialog dialog;

	WindowCloseListener(BaseDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent evt)
	{
		dialog.cancel();
	}
}
