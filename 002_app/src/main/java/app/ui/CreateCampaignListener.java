package app.ui;

import IHM.ActionBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates a campaign in the selected folder of the ActionBar (popup item and toolbar button).
 */
public class CreateCampaignListener implements ActionListener
{

    final ActionBar dialog;

    public CreateCampaignListener(ActionBar foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.onCreateCampaign(actionevent);
    }
}
