package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse presses to the import dialog's save-model handler.
 */
class SaveModelButtonListener extends MouseAdapter {

    final ImportDialog dialog;

    SaveModelButtonListener(ImportDialog importDialog) {
        dialog = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
       dialog.onSaveModelClicked(event);
    }
}
