package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Routes key presses to the static MessageEditor handler with the captured editor.
 */
class OuterKeyPressAdapter extends KeyAdapter
{

    final MessageEditor editor;

    OuterKeyPressAdapter(MessageEditor messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void keyPressed(KeyEvent keyevent)
    {
        MessageEditor.onOuterKeyPressed(editor, keyevent);
    }
}
