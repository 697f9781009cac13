/*
 * Forwards each action event from the component it is registered on to deleteCampaign of the
 * ActionBar given to the constructor, passing the event unchanged.
 */
package app.ui;

import IHM.ActionBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DeleteCampaignListener implements ActionListener
{

    final ActionBar dialog;

    public DeleteCampaignListener(ActionBar foldertreedialog)
    {
        dialog = foldertreedialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        dialog.deleteCampaign(actionevent);
    }
}
