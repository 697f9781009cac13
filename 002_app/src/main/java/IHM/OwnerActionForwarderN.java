package IHM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Deletes the selected campaign, or all of them when several are selected (toolbar button).
 */
class OwnerActionForwarderN implements ActionListener
{

    final ActionBar owner;

    OwnerActionForwarderN(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        owner.onDeleteCampaignMenu(evt);
    }
}
