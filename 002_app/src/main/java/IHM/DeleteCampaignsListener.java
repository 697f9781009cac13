package IHM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Deletes every selected campaign of the ActionBar with one confirmation (popup item).
 */
class DeleteCampaignsListener implements ActionListener
{

    final ActionBar owner;

    DeleteCampaignsListener(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        owner.onDeleteSelected(evt);
    }
}
