package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Delegue le travail à la méthode onAddEmailAccountClick().
 */
class ActionDelegateListener implements ActionListener {
    /**
     * Holds the settings dialog; onAddEmailAccountClick takes a mouse event, so none is passed on.
     */
    final SettingsDialog o;

    ActionDelegateListener(SettingsDialog o) {
        this.o = o;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        o.onAddEmailAccountClick(null);
    }
}
