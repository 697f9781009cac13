/*
 * Message box that shows a text measured as HTML, with an OK button or with Yes and No buttons for
 * type 3, and reports whether the user confirmed. The static showDialog methods build the dialog
 * and return what initLayout reports from BaseDialog's accepted flag. Enter and the first button
 * call confirm, while Escape and the No button call cancel, and both close through closeDialog.
 * The dialog size and both button positions are derived from the measured message and set as
 * absolute bounds.
 */
package app.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import Langues.Trd;

public class MessageDialog extends BaseDialog {
     /**
      * Global switch for an alternate layout: the label top moves from 45 to 20, and the buttons
      * sit 70 instead of 45 above the bottom edge.
      */
     public static boolean bolFormLayout = false;
     private String message;

     private MessageDialog(Component parent, String message, int type) {
          super(getOwnerWindow(parent));
          String button = null;
          String btncancel = null;
          // Type 0 is an error, 1 is information with OK, and 3 is a Yes/No question; any other
          // type leaves the title unset and the button key null.
          switch (type) {
               case 0:
                    setTitle(Trd.getStrApp("Erreur"));
                    button = "OK";
                    break;
               case 1:
                    setTitle(Trd.getStrApp("Information"));
                    button = "OK";
                    break;
               case 3:
                    setTitle(Trd.getStrApp("Information"));
                    button = "Oui";
                    btncancel = Trd.getStrApp("Non");
                    break;
          }
          this.message = message;
          // Key bindings are registered before the buttons exist, because they act on the dialog,
          // not on the buttons.
          registerKeys();

          okButton = new ImageToggleLabel();
          okButton.setText(Trd.getStrApp(button));
          okButton.setFont(new java.awt.Font("Tahoma", 1, 11));
          okButton.setResourceName("btn");
          okButton.addMouseListener(new OkClickListener(this));

          // Only type 3 sets a cancel text, so every other type gets a single button.
          if (btncancel != null) {
               cancelButton = new ImageToggleLabel();
               cancelButton.setText(btncancel);
               cancelButton.setFont(new java.awt.Font("Tahoma", 1, 11));
               cancelButton.setResourceName("btn");
               cancelButton.addMouseListener(new CancelClickListener2(this));
          }

          final int Padding = 15;
          // The message is measured through an HTML view, so markup such as line breaks changes
          // the computed size.
          View htmlView = BasicHTML.createHTMLView(new JLabel(), message);
          JLabel v = new JLabel(message);
          v.setHorizontalAlignment(JLabel.CENTER);

          int w = 0;
          int h = (int) htmlView.getPreferredSpan(View.Y_AXIS);
          w = (int) htmlView.getPreferredSpan(View.X_AXIS);
          // A message 300 wide and 40 high gives w = 330 and h = 145, while any measured width
          // under 170 is raised to the 200 minimum.
          w = Padding * 2 + w;
          if (w < 200) {
               w = 200;
          }
          h = h + (40 + 65);

          // The label gets back the measured message height, i.e. h minus the 105 reserved for
          // margins and buttons.
          v.setBounds(0, bolFormLayout ? 20 : 45, w, h - (40 + 65));

          add(v);
          setSize(w, h);
          // Centring uses the size that was just set, so it has to come after setSize.
          setLocationRelativeTo(getParent());

          int butwidth = 80;
          if (cancelButton == null) {
               // A single button is centred: for w 330 its x is 125, and y is h minus 45, or minus
               // 70 in the alternate layout.
               okButton.setBounds((w - butwidth) / 2, h - (bolFormLayout ? 70 : 45), butwidth, 25);
               add(okButton);
          } else {
               // Yes sits 90 to the left of No, which ends 15 from the right edge, so for w 330
               // the buttons start at x 145 and 235.
               okButton.setBounds(w - 80 - 90 - 15, h - (bolFormLayout ? 70 : 45), butwidth, 25);
               cancelButton.setBounds(w - 80 - 15, h - (bolFormLayout ? 70 : 45), butwidth, 25);
               add(okButton);
               add(cancelButton);
          }

     }

     /**
      * Shows the dialog, then returns BaseDialog's accepted flag, which confirm sets to true and
      * cancel sets to false.
      */
     public boolean initLayout() {
          setVisible(true);
          return isAccepted();
     }

     private void registerKeys() {
          // The WHEN_IN_FOCUSED_WINDOW bindings make Enter and Escape work whichever child has
          // focus.
          getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
          getRootPane().getActionMap().put("Enter", new OkAction(this));
          getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
          getRootPane().getActionMap().put("Cancel", new CancelAction(this));
     }

     final void confirm() {
          closeDialog(true);
     }

     final void cancel() {
          closeDialog(false);
     }

     /**
      * Walks up the parent chain to the first Frame or Dialog, and a null parent or a chain
      * without one falls back to JOptionPane's shared root frame.
      */
     static Window getOwnerWindow(Component parent) {
          if (parent == null) {
               return JOptionPane.getRootFrame();
          } else if (parent instanceof Frame || parent instanceof Dialog) {
               return (Window) parent;
          }
          return getOwnerWindow(parent.getParent());
     }

     public static boolean showDialog(Component parent, String message, int type) {
          return new MessageDialog(parent, message, type).initLayout();
     }

     /**
      * Defaults to type 1, an information message with a single OK button.
      */
     public static boolean showDialog(Component parent, String message) {
          return showDialog(parent, message, 1);
     }
}
