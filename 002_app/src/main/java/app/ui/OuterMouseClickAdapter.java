package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes clicks to the static MessageEditor handler, passing the editor captured at construction.
 */
class OuterMouseClickAdapter extends MouseAdapter
{

    final MessageEditor editor;

    OuterMouseClickAdapter(MessageEditor messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mouseClicked(MouseEvent mouseevent)
    {
        MessageEditor.onOuterMouseClicked(editor, mouseevent);
    }
}
