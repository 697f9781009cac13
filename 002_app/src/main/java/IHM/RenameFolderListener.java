package IHM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Renames the selected folder of the ActionBar (popup item and toolbar button).
 */
class RenameFolderListener implements ActionListener
{

    final ActionBar owner;

    RenameFolderListener(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        owner.onRenameFolder(evt);
    }
}
