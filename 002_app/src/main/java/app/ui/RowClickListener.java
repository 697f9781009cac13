/*
 * Forwards each mouse click, not press, on the component it is attached to to
 * ImportDialog.onTableFieldClicked.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowClickListener extends MouseAdapter {

    final ImportDialog tabel;

    RowClickListener(ImportDialog importDialog) {
        tabel = importDialog;
    }

    @Override
    public void mouseClicked(final MouseEvent event) {
        tabel.onTableFieldClicked( event );
    }
}
