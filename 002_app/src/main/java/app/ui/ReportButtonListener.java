/*
 * One instance is tied for life to the CampaignPanel given at construction; each press, before
 * release, reaches its showReport handler.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to the window's showReport.
 */
class ReportButtonListener extends MouseAdapter
{

    final CampaignPanel editor;

    ReportButtonListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        editor.showReport(mouseevent);
    }
}
