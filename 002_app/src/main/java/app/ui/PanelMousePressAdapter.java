/*
 * Mouse adapter that forwards each mouse press, event included, to the settings dialog's
 * onPanelMousePressed handler.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelMousePressAdapter extends MouseAdapter {

    final SettingsDialog o;

  PanelMousePressAdapter(SettingsDialog o){
      this.o = o;
  }

  @Override
  public void mousePressed(MouseEvent evt) {
     o.onPanelMousePressed(evt);
  }
}
