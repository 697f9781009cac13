package IHM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Deletes every selected campaign of the ActionBar with one confirmation (popup item).
 */
class OwnerActionForwarder implements ActionListener
{

    final ActionBar owner;

    OwnerActionForwarder(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        owner.onDeleteSelected(evt);
    }
}
