package IHM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Renames the selected folder of the ActionBar (popup item and toolbar button).
 */
class OwnerActionForwarderAccess100 implements ActionListener
{

    final ActionBar owner;

    OwnerActionForwarderAccess100(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        owner.onRenameFolder(evt);
    }
}
