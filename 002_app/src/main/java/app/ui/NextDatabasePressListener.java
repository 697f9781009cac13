/*
 * Forwards each mouse press to the import dialog's onNextDatabaseClicked handler.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NextDatabasePressListener extends MouseAdapter
{
	final ImportDialog panel;

	NextDatabasePressListener(ImportDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		panel.onNextDatabaseClicked(evt);
	}
}
