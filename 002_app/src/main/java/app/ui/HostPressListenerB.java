package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse presses on the Table tab's next button to the import dialog's showChampsTab.
 */
class HostPressListenerB extends MouseAdapter
{
	final ImportDialog panel;

	HostPressListenerB(ImportDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		panel.showChampsTab(evt);
	}
}
