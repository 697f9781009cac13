package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Routes key presses on the report table to the window's statisticsKeyPressed.
 */
class ReportTableKeyListener extends KeyAdapter
{

    final CampaignPanel editor;

    ReportTableKeyListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void keyPressed(KeyEvent keyevent)
    {
        editor.statisticsKeyPressed(keyevent);
    }
}
