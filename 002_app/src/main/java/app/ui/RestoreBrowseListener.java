/*
 * Action listener that hands each button action to the restore dialog's browseFile, which fills
 * the path field.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreBrowseListener implements ActionListener {

    final RestoreDatabaseDialog o;

    RestoreBrowseListener(RestoreDatabaseDialog o) {
        this.o = o;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        o.browseFile(e);
    }
}
