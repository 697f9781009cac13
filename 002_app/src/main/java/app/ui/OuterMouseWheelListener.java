package app.ui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Routes wheel movement to the static MessageEditor handler, passing the editor captured at
 * construction.
 */
class OuterMouseWheelListener implements MouseWheelListener
{

    final MessageEditor editor;

    OuterMouseWheelListener(MessageEditor messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent mousewheelevent)
    {
        MessageEditor.onOuterMouseWheelMoved(editor, mousewheelevent);
    }
}
