package app.ui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Routes wheel movement to the static CampaignPanel handler, passing the editor captured at
 * construction.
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
        CampaignPanel.onOuterMouseWheelMoved(editor, mousewheelevent);
    }
}
