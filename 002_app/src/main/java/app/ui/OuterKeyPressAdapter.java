package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Routes key presses to the static CampaignPanel handler with the captured editor.
 */
class OuterKeyPressAdapter extends KeyAdapter
{

    final CampaignPanel editor;

    OuterKeyPressAdapter(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void keyPressed(KeyEvent keyevent)
    {
        CampaignPanel.onOuterKeyPressed(editor, keyevent);
    }
}
