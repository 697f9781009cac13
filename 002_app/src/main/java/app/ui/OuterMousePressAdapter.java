package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse presses to the import dialog's onNextDatabaseClicked.
 */
class OuterMousePressAdapter extends MouseAdapter {

    final ImportDialog o;

    OuterMousePressAdapter(ImportDialog o) {
        this.o = o;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        o.onNextDatabaseClicked(evt);
    }
}
