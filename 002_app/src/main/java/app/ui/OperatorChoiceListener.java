/*
 * Forwards each action event from the operator combo to ExportDialog.onOperatorChanged, which
 * shows or hides the right filter combo.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OperatorChoiceListener implements ActionListener {

    final ExportDialog dialog;

    OperatorChoiceListener(ExportDialog exportDialog) {
        dialog = exportDialog;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        dialog.onOperatorChanged( event );
    }
}
