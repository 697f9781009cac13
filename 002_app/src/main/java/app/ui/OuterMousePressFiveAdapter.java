package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to onOuterMousePressedFive, one of several separate static press handlers.
 */
class OuterMousePressFiveAdapter extends MouseAdapter
{

    final CampaignPanel editor;

    OuterMousePressFiveAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        CampaignPanel.onOuterMousePressedFive(editor, mouseevent);
    }
}
