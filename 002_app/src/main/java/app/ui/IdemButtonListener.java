package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse presses to the import dialog's "Idem >>" handler.
 */
class IdemButtonListener extends MouseAdapter {

    final ImportDialog dialog;

    IdemButtonListener(ImportDialog importDialog) {
        dialog = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
       dialog.onIdemClicked(event);
    }
}
