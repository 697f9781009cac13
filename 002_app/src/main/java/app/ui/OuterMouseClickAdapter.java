package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks to the static CampaignPanel handler, passing the editor captured at construction.
 */
class OuterMouseClickAdapter extends MouseAdapter
{

    final CampaignPanel editor;

    OuterMouseClickAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mouseClicked(MouseEvent mouseevent)
    {
        CampaignPanel.onOuterMouseClicked(editor, mouseevent);
    }
}
