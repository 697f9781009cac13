/*
 * Forwards each key press on the component it is attached to to ImportDialog.onKeyPressed with the
 * original event.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyPressListener extends KeyAdapter {

    final ImportDialog keyword;

    KeyPressListener(ImportDialog importDialog) {
        keyword = importDialog;
    }

    @Override
    public void keyPressed(final KeyEvent event) {
         keyword.onKeyPressed( event );
    }
}
