/*
 * Forwards each mouse press on the component it is attached to to
 * ImportDialog.onRemoveConditionClicked, passing the original event along unchanged.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowMousePressListener extends MouseAdapter {

    final ImportDialog popupField;

    RowMousePressListener(ImportDialog importDialog) {
        popupField = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
         popupField.onRemoveConditionClicked( event );
    }
}
