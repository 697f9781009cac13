/*
 * Forwards each mouse press on the component it is attached to to ImportDialog.onImportClicked,
 * passing the original event along unchanged.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ToolbarMousePressListener extends MouseAdapter {

    final ImportDialog source;

    ToolbarMousePressListener(ImportDialog importDialog) {
        source = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        source.onImportClicked( event );
    }
}
