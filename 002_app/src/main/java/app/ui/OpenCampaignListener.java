/*
 * Public ActionListener, usable outside this package, that passes each ActionEvent to the given
 * ActionBar's openSelected; the bar is fixed at construction.
 */
package app.ui;

import IHM.ActionBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the selected campaign of the ActionBar (popup item).
 */
public class OpenCampaignListener implements ActionListener
{

    final ActionBar dialog;

    public OpenCampaignListener(ActionBar foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.openSelected(actionevent);
    }
}
