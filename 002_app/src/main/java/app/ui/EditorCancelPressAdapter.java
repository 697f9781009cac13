/*
 * Passes each mouse press, whatever the button, to cancelSending of the CampaignPanel given at
 * construction; other mouse events are ignored.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorCancelPressAdapter extends MouseAdapter
{

    final CampaignPanel editor;

    EditorCancelPressAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        editor.cancelSending(mouseevent);
    }
}
