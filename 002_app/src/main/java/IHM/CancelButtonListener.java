package IHM;

import java.awt.event.MouseEvent;
import java.awt.event.MouseAdapter;

/**
 * Closes the ActionBar without accepting it when the cancel button is pressed.
 */
class CancelButtonListener extends MouseAdapter
{

    final ActionBar owner;

    CancelButtonListener(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent evt)
    {
        owner.onTreeExit(evt);
    }
}
