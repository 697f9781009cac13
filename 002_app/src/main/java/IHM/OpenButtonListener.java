package IHM;

import java.awt.event.MouseEvent;
import java.awt.event.MouseAdapter;

/**
 * Opens the selected campaign when the open button is pressed.
 */
class OpenButtonListener extends MouseAdapter
{

    final ActionBar owner;

    OpenButtonListener(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent evt)
    {
        owner.onOpenRequested(evt);
    }
}
