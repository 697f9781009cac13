/*
 * Mouse adapter tied to one CampaignPanel; only mouseClicked is overridden, so presses, releases
 * and moves keep MouseAdapter's empty defaults.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks to the window's openWebsite.
 */
class CreditUrlLabelListener extends MouseAdapter
{

    final CampaignPanel editor;

    CreditUrlLabelListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mouseClicked(MouseEvent mouseevent)
    {
        editor.openWebsite(mouseevent);
    }
}
