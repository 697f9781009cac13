/*
 * Forwards each change event from the component it is attached to to ImportDialog.onTabChanged
 * with the original event.
 */
package app.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener implements ChangeListener {

    final ImportDialog header;

    TabChangeListener(ImportDialog importDialog) {
        header = importDialog;
    }

    @Override
    public void stateChanged(final ChangeEvent event) {
        header.onTabChanged(event);
    }
}
