package app.ui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Routes wheel movement to the window's onMouseWheel.
 */
class OuterMouseWheelListener implements MouseWheelListener
{

    final CampaignPanel editor;

    OuterMouseWheelListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent mousewheelevent)
    {
        editor.onMouseWheel(mousewheelevent);
    }
}
