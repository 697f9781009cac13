/*
 * Mouse adapter tied to one CampaignPanel; only mousePressed is overridden, so showStatisticDetail
 * runs on the press itself, before any release or click.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to the window's showStatisticDetail.
 */
class DetailButtonListener extends MouseAdapter
{

    final CampaignPanel editor;

    DetailButtonListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        editor.showStatisticDetail(mouseevent);
    }
}
