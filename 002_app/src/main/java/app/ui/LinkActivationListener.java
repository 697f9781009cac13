/*
 * Hyperlink listener for the HTML view that opens activated web links in the desktop browser.
 */
package app.ui;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import Lib.OS;

class LinkActivationListener implements HyperlinkListener {

     final HtmlContentView viewer;

     LinkActivationListener(HtmlContentView viewer) {
          this.viewer = viewer;
     }

     @Override
     public void hyperlinkUpdate(HyperlinkEvent event) {
          HyperlinkEvent.EventType eventType = event.getEventType();
          // Entered and exited events from hovering are ignored, and only activation acts.
          if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
               final URL url = event.getURL();
               // Only URLs whose text starts with "http" are opened, which includes https, while
               // file or other schemes are ignored.
               if (url != null && !url.toString().isEmpty() && url
                       .toString()
                       .startsWith("http")) {
                    OS.ouvrirBrowserWebDesktop(event.getURL());
               }
          }
     }
}
