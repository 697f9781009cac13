/*
 * Mouse listener that confirms the message dialog on press, so the OK label acts as a button.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class OkClickListener extends MouseAdapter {

     final MessageDialog dialog;

     OkClickListener(MessageDialog dialog) {
          this.dialog = dialog;
     }

     @Override
     public void mousePressed(MouseEvent e) {
          dialog.confirm();
     }
}
