/*
 * Mouse listener that cancels the message dialog as soon as a button is pressed, without waiting
 * for release or click.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CancelClickListener2 extends MouseAdapter {

     final MessageDialog dialog;

     CancelClickListener2(MessageDialog dialog) {
          this.dialog = dialog;
     }

     @Override
     public void mousePressed(MouseEvent e) {
          dialog.cancel();
     }
}
