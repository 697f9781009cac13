/*
 * JavaFX text area that cuts its text back to a maximum length after each text or selection
 * replacement.
 */
package app.ui;

import javafx.scene.control.TextArea;

public class LimitedTextArea extends TextArea {

     private final int maxLength;

     public LimitedTextArea(int maxLength) {
          super();
          this.maxLength = maxLength;
     }

     @Override
     public void replaceText(int start, int end, String text) {
          super.replaceText(start, end, text);
          truncateToMaxLength();
     }

     @Override
     public void replaceSelection(String replacement) {
          super.replaceSelection(replacement);
          truncateToMaxLength();
     }

     /**
      * Keeps the first maxLength characters, so with a limit of 5, pasting "xyz" at the end of
      * "abcd" gives "abcdxyz", which is cut back to "abcdx".
      */
     private void truncateToMaxLength() {
          if (getText().length() > maxLength) {
               setText(getText().substring(0, maxLength));
          }
     }
}
