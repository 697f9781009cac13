package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse presses to the import dialog's select-model handler.
 */
class PopupMousePressListener extends MouseAdapter {

    final ImportDialog combo;

    PopupMousePressListener(ImportDialog importDialog) {
        combo = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
       combo.onLoadModelClicked(event);
    }
}
