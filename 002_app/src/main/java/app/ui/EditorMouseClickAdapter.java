package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Every click, whatever the button or click count, asks the editor to open the selected campaign.
 */
class EditorMouseClickAdapter extends MouseAdapter
{

    final CampaignPanel editor;

    EditorMouseClickAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mouseClicked(MouseEvent mouseevent)
    {
        editor.openSelectedCampaign(mouseevent);
    }
}
