package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse presses to the import dialog's onNextDatabaseClicked.
 */
class NextDatabaseButtonListener extends MouseAdapter {

    final ImportDialog o;

    NextDatabaseButtonListener(ImportDialog o) {
        this.o = o;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        o.onNextDatabaseClicked(evt);
    }
}
