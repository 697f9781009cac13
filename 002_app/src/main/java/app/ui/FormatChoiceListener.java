/*
 * Forwards each action event from the export format combo to ExportDialog.onFormatChanged, which
 * realigns the file path's extension.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FormatChoiceListener implements ActionListener {

    final ExportDialog dialog;

    FormatChoiceListener(ExportDialog exportDialog) {
        dialog = exportDialog;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        dialog.onFormatChanged( event );
    }
}
