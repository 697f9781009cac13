package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse presses to the import dialog's load-model handler.
 */
class SortMousePressListener extends MouseAdapter {

    final ImportDialog mouseField;

    SortMousePressListener(ImportDialog importDialog) {
        mouseField = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
       mouseField.onSaveModelClicked(event);
    }
}
