package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Bound to Escape by the import model list; closes it as the Close button does.
 */
class OwnerCloseDialogAction extends AbstractAction {

    final ImportSelectionDialog owner;

    OwnerCloseDialogAction(ImportSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onClose(null);
    }
}
