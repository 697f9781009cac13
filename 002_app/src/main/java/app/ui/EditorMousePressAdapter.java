/*
 * Passes each mouse press, whatever the button, to pauseSending of the CampaignPanel given at
 * construction; other mouse events are ignored.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorMousePressAdapter extends MouseAdapter
{

    final CampaignPanel editor;

    EditorMousePressAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        editor.pauseSending(mouseevent);
    }
}
