/*
 * Swing action that confirms the message dialog and closes it as accepted; the dialog binds it to
 * Enter.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction {

     final MessageDialog dialog;

     OkAction(MessageDialog dialog) {
          this.dialog = dialog;
     }

     @Override
     public void actionPerformed(ActionEvent e) {
          dialog.confirm();
     }
}
