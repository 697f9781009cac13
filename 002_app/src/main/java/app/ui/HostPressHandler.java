/*
 * Forwards each mouse press to the import dialog's showDatabaseTab handler.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HostPressHandler extends MouseAdapter
{
	final ImportDialog panel;

	HostPressHandler(ImportDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		panel.showDatabaseTab(evt);
	}
}
