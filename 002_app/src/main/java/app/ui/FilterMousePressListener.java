/*
 * Forwards each mouse press on the component it is attached to to ImportDialog.showTableTab,
 * passing the original event unchanged.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FilterMousePressListener extends MouseAdapter {

    final ImportDialog sourceTabel;

    FilterMousePressListener(ImportDialog importDialog) {
        sourceTabel = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
       sourceTabel.showTableTab( event );
    }
}
