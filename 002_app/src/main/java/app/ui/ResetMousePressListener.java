package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse presses to the import dialog's delete-fields handler.
 */
class ResetMousePressListener extends MouseAdapter {

    final ImportDialog mappedFields;

    ResetMousePressListener(ImportDialog importDialog) {
        mappedFields = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
       mappedFields.onIdemClicked(event);
    }
}
