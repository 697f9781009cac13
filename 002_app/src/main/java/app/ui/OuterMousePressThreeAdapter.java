package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to the window's resendMessage.
 */
class OuterMousePressThreeAdapter extends MouseAdapter
{

    final CampaignPanel editor;

    OuterMousePressThreeAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        editor.resendMessage(mouseevent);
    }
}
