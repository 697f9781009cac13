package IHM;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Tree mouse handling of the ActionBar: a release refreshes the menus and buttons for the
 * selection the press made, a click opens the campaign (double click) or shows the popup (right
 * click).
 */
class OwnerMouseAdapter extends MouseAdapter
{

    final ActionBar owner;

    OwnerMouseAdapter(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseReleased(MouseEvent evt)
    {
        owner.onTreeRefresh(evt);
    }

    @Override
    public void mouseClicked(MouseEvent evt)
    {
        owner.handleTreeMouse(evt);
    }
}
