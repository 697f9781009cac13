/*
 * Passes every mouse click, whatever the button or click count, unchanged to onRowDoubleClick of
 * the CampaignPanel given at construction.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditorRowClickAdapter extends MouseAdapter
{

    final CampaignPanel editor;

    EditorRowClickAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mouseClicked(MouseEvent mouseevent)
    {
        editor.onRowDoubleClick(mouseevent);
    }
}
