package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to onOuterMousePressedThree, one of several separate static press handlers.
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
        CampaignPanel.onOuterMousePressedThree(editor, mouseevent);
    }
}
