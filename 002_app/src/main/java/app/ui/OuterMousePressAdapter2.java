package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to onOuterMousePressed together with the editor captured at construction.
 */
class OuterMousePressAdapter2 extends MouseAdapter
{

    final MessageEditor editor;

    OuterMousePressAdapter2(MessageEditor messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        MessageEditor.onOuterMousePressed(editor, mouseevent);
    }
}
