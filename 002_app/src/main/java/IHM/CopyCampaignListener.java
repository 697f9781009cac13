package IHM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Copies the selected campaign of the ActionBar (popup item and toolbar button).
 */
class CopyCampaignListener implements ActionListener
{

    final ActionBar owner;

    CopyCampaignListener(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        owner.onCopyCampaign(evt);
    }
}
