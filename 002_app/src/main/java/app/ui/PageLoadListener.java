package app.ui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

/**
 * Once a page has loaded, hands every anchor's clicks to a LinkClickListener, so links open in the
 * desktop browser.
 */
class PageLoadListener implements ChangeListener<Worker.State> {

     final WebEnginePanel panel;

     PageLoadListener(WebEnginePanel panel) {
          this.panel = panel;
     }

     @Override
     public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
          if (newState == Worker.State.SUCCEEDED && panel.engine.getDocument() != null) {
               NodeList anchors = panel.engine.getDocument().getElementsByTagName("a");
               for (int i = 0; i < anchors.getLength(); i++) {
                    ((EventTarget) anchors.item(i)).addEventListener("click", new LinkClickListener(this), false);
               }
          }
     }
}
