package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse presses to the import dialog's add-field-mapping handler.
 */
class CellMousePressListener extends MouseAdapter {

    final ImportDialog destinationTabel;

    CellMousePressListener(ImportDialog importDialog) {
        destinationTabel = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        destinationTabel.onDeleteMappingClicked( event );
    }
}
