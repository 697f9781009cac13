/*
 * Forwards each mouse press on the abandon button to TaskProgressDialog.onAbandon, which stops the
 * tasks when allowed.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AbandonClickListener extends MouseAdapter {

   final TaskProgressDialog owner;

   AbandonClickListener(TaskProgressDialog taskprogressdialog1) {
      this.owner = taskprogressdialog1;
   }

   @Override
   public void mousePressed(MouseEvent evt) {
      owner.onAbandon(evt);
   }
}
