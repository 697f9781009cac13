/*
 * Forwards each action event it receives to the import dialog's onTableSelected handler.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TableSelectionListener implements ActionListener
{
	final ImportDialog panel;

	TableSelectionListener(ImportDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		panel.onTableSelected(evt);
	}
}
