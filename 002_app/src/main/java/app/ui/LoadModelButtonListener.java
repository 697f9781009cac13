/*
 * Forwards each mouse press on the component it is attached to to ImportDialog.onLoadModelClicked
 * with the original event.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LoadModelButtonListener extends MouseAdapter {

    final ImportDialog dialog;

    LoadModelButtonListener(ImportDialog importDialog) {
        dialog = importDialog;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
       dialog.onLoadModelClicked(event);
    }
}
