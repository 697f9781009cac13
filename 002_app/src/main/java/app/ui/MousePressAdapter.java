/*
 * Mouse adapter that forwards each mouse press to the import dialog's onTestConnectionClicked
 * handler.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MousePressAdapter extends MouseAdapter {
    final ImportDialog o;

    MousePressAdapter(ImportDialog o) {
        this.o = o;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        o.onTestConnectionClicked(evt);
    }
}
