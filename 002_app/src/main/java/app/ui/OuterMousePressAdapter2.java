package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to the window's resumeSending.
 */
class OuterMousePressAdapter2 extends MouseAdapter
{

    final CampaignPanel editor;

    OuterMousePressAdapter2(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        editor.resumeSending(mouseevent);
    }
}
