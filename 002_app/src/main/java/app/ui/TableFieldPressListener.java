/*
 * Forwards each mouse press to the import dialog's onTableFieldClicked handler.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableFieldPressListener extends MouseAdapter
{
	final ImportDialog panel;

	TableFieldPressListener(ImportDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		panel.onTableFieldClicked(evt);
	}
}
