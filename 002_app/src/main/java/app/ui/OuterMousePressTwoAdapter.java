package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to the window's showReport.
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
        editor.showReport(mouseevent);
    }
}
