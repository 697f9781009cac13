/*
 * The final editor field binds each instance to one CampaignPanel; every press, whatever the
 * button, goes straight to resumeSending unfiltered.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to the window's resumeSending.
 */
class ResumeButtonListener extends MouseAdapter
{

    final CampaignPanel editor;

    ResumeButtonListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        editor.resumeSending(mouseevent);
    }
}
