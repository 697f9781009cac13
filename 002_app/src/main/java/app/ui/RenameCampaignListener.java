/*
 * Forwards each action event from the component it is registered on to renameCampaign of the
 * ActionBar given to the constructor, passing the event unchanged.
 */
package app.ui;

import IHM.ActionBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RenameCampaignListener implements ActionListener
{

    final ActionBar dialog;

    public RenameCampaignListener(ActionBar foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.renameCampaign(actionevent);
    }
}
