package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Acts on press, before release, so dragging off the control still counts.
 */
class HtmlEditorOpenButtonListener extends MouseAdapter {
    final CampaignPanel owner;

    HtmlEditorOpenButtonListener(CampaignPanel owner) {
        this.owner = owner;
    }

    public void mousePressed(MouseEvent event) { this.owner.openInExternalEditor(event); }
}
