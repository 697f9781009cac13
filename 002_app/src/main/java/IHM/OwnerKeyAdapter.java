package IHM;

import java.awt.event.KeyEvent;
import java.awt.event.KeyAdapter;

/**
 * Hands the tree's key presses to the ActionBar (Delete removes folders or campaigns).
 */
class OwnerKeyAdapter extends KeyAdapter
{

    final ActionBar owner;

    OwnerKeyAdapter(ActionBar owner)
    {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent evt)
    {
        owner.handleTreeKey(evt);
    }
}
