/*
 * Swing action that closes the owning message dialog as cancelled; the dialog binds it to the
 * Escape key.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {

     final MessageDialog dialog;

     CancelAction(MessageDialog dialog) {
          this.dialog = dialog;
     }

     @Override
     public void actionPerformed(ActionEvent e) {
          dialog.cancel();
     }
}
