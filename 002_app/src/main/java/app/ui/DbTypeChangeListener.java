/*
 * Forwards each action event it receives to the import dialog's onDbTypeChanged handler.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbTypeChangeListener implements ActionListener
{
	final ImportDialog panel;

	DbTypeChangeListener(ImportDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		panel.onDbTypeChanged(evt);
	}
}
