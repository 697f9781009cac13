/*
 * Forwards each action event from the export dialog's browse button to ExportDialog.onExport,
 * which sets the target path and realigns its extension.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseFileListener implements ActionListener {

    final ExportDialog dialog;

    BrowseFileListener(ExportDialog exportDialog) {
        dialog = exportDialog;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        dialog.onExport( event );
    }
}
