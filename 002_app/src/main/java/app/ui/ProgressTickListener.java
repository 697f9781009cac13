/*
 * Timer callback for TaskProgressDialog: each tick refreshes the bar and labels through confirm(),
 * then advances past tasks that are no longer alive.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProgressTickListener implements ActionListener {

   final TaskProgressDialog owner;

   ProgressTickListener(TaskProgressDialog taskprogressdialog) {
      owner = taskprogressdialog;
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      owner.confirm();
      if(owner.currentTask != null) {
         // Skip finished tasks; hide the dialog once none are left.
         while(!owner.currentTask.isAlive()) {
            // cancel() yields the next non-null task; an alive one is shown and ends the loop,
            // while a dead one loops again.
            owner.currentTask = owner.cancel();
            if(owner.currentTask == null) {
               owner.timer.stop();
               owner.setVisible(false);
               return;
            }

            if(owner.currentTask.isAlive()) {
               owner.showTask(owner.currentTask);
            }
         }

      }
   }
}
