package IHM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Deletes the selected campaign, or all of them when several are selected (toolbar button).
 */
class DeleteCampaignButtonListener implements ActionListener
{

    final ActionBar owner;

    DeleteCampaignButtonListener(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        owner.onDeleteCampaignMenu(evt);
    }
}
