/*
 * The editor reference is final and set at construction, so each instance serves one
 * CampaignPanel; only presses, never clicks, reach it.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to the window's resendMessage.
 */
class ReissueButtonListener extends MouseAdapter
{

    final CampaignPanel editor;

    ReissueButtonListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        editor.resendMessage(mouseevent);
    }
}
