package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Delegue le travail à la méthode onAddContactClick().
 */
class ActionDelegateListener implements ActionListener {
    /**
     * Holds the settings dialog; the event is passed on unchanged.
     */
    final SettingsDialog o;

    ActionDelegateListener(SettingsDialog o) {
        this.o = o;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        o.onAddContactClick(event);
    }
}
