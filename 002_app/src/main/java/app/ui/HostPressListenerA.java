package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse presses on the browse button to the import dialog's onBrowseClicked.
 */
class HostPressListenerA extends MouseAdapter
{
	final ImportDialog panel;

	HostPressListenerA(ImportDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		panel.onBrowseClicked(evt);
	}
}
