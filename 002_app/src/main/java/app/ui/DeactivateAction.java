/*
 * Swing action that closes the import dialog with a negative result, passing false to closeDialog.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DeactivateAction extends AbstractAction {

    final ImportDialog o;

    DeactivateAction(ImportDialog o) {
        this.o = o;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        o.closeDialog(false);
    }
}
