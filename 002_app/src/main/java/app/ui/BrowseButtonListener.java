package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the browse button's action to the backup dialog.
 */
class BrowseButtonListener implements ActionListener {

    final BackupDatabaseDialog o;

    BrowseButtonListener(BackupDatabaseDialog o) {
        this.o = o;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        o.browseFile(e);
    }
}
