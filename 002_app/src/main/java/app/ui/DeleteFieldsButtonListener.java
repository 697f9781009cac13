package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse presses to the import dialog's delete-mapping handler.
 */
class DeleteFieldsButtonListener extends MouseAdapter {

    final ImportDialog dialog;

    DeleteFieldsButtonListener(ImportDialog importDialog) {
        dialog = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        dialog.onDeleteMappingClicked( event );
    }
}
