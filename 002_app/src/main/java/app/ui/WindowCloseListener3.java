/*
 * Routes the window-closing event to TaskProgressDialog.onWindowClosing, which treats it like
 * pressing the abandon button.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener3 extends WindowAdapter {
   final TaskProgressDialog owner;

   WindowCloseListener3(TaskProgressDialog taskprogressdialog1) {
      super();
      this.owner = taskprogressdialog1;
   }

   @Override
   public void windowClosing(WindowEvent evt) {
       owner.onWindowClosing(evt);
   }
}
