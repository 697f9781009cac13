package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Every click, whatever the button or click count, goes to openFollowUp, which opens the follow-up
 * of the selected queue row only on a double click.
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
        editor.openFollowUp(mouseevent);
    }
}
