/*
 * Swing action that closes the import dialog with a positive result, passing true to closeDialog.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActivateAction extends AbstractAction {

    final ImportDialog o;

    ActivateAction(ImportDialog o) {
        this.o = o;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        o.closeDialog(true);
    }
}
