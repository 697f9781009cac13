/*
 * Holds its CampaignPanel in a final field set once by the constructor; any mouse button pressed
 * reaches exportStatistics, since none is checked.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to the window's exportStatistics.
 */
class ReportExportButtonListener extends MouseAdapter
{

    final CampaignPanel editor;

    ReportExportButtonListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        editor.exportStatistics(mouseevent);
    }
}
