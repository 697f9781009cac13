/*
 * Sends a window-closing request through ImportDialog.onCancelClicked with a null event, so that
 * handler must accept null.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener2 extends WindowAdapter {

    final ImportDialog tabbed;

    WindowCloseListener2(ImportDialog importDialog) {
        tabbed = importDialog;
    }

    @Override
    public void windowClosing(final WindowEvent event) {
        tabbed.onCancelClicked( null );
    }
}
