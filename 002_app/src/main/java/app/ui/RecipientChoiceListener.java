package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends operator-combo changes to the dialog to update filter visibility.
 */
class RecipientChoiceListener implements ActionListener {

    final ExportDialog dialog;

    RecipientChoiceListener(ExportDialog exportDialog) {
        dialog = exportDialog;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        dialog.onRecipientChanged( event );
    }
}
