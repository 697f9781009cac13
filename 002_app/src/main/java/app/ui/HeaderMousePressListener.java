/*
 * Forwards each mouse press on the component it is attached to to
 * ImportDialog.onAddConditionClicked, passing the original event along unchanged.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderMousePressListener extends MouseAdapter {

    final ImportDialog headerField;

    HeaderMousePressListener(ImportDialog importDialog) {
        headerField = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        headerField.onAddConditionClicked(event);
    }
}
