package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to onOuterMousePressedFour, one of several separate static press handlers.
 */
class OuterMousePressFourAdapter extends MouseAdapter
{

    final CampaignPanel editor;

    OuterMousePressFourAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        CampaignPanel.onOuterMousePressedFour(editor, mouseevent);
    }
}
