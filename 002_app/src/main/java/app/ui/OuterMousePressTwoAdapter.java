package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Routes presses to onOuterMousePressedTwo, one of several separate static press handlers.
 */
class OuterMousePressTwoAdapter extends MouseAdapter
{

    final MessageEditor editor;

    OuterMousePressTwoAdapter(MessageEditor messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
        MessageEditor.onOuterMousePressedTwo(editor, mouseevent);
    }
}
