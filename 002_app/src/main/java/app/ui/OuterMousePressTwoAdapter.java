package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to onOuterMousePressedTwo, one of several separate static press handlers.
 */
class OuterMousePressTwoAdapter extends MouseAdapter
{

    final CampaignPanel editor;

    OuterMousePressTwoAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        CampaignPanel.onOuterMousePressedTwo(editor, mouseevent);
    }
}
