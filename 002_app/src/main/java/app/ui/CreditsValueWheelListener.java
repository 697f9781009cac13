/*
 * Wheel listener tied to one CampaignPanel at construction; it keeps no state besides that
 * reference.
 */
package app.ui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Routes wheel movement to the window's onMouseWheel.
 */
class CreditsValueWheelListener implements MouseWheelListener
{

    final CampaignPanel editor;

    CreditsValueWheelListener(CampaignPanel messageeditor)
    {
        editor = messageeditor;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent mousewheelevent)
    {
        // The event goes on unchanged, so the panel sees the original source and rotation.
        editor.onMouseWheel(mousewheelevent);
    }
}
