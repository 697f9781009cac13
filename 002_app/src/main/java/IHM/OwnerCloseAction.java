/*
 * Swing action that calls closeDialog(false) on the ActionBar given at construction; it holds no
 * other state.
 */
package IHM;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape: closes the ActionBar without accepting it.
 */
class OwnerCloseAction extends AbstractAction
{

    final ActionBar owner;

    OwnerCloseAction(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // The false flag is what sets this path apart from a confirming close.
        owner.closeDialog(false);
    }
}
