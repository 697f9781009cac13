/*
 * DOM event listener that catches clicks on anchor elements and opens their href in the desktop
 * browser instead of navigating inside the page.
 */
package app.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLAnchorElement;

import syslog.LoggerAppli;
import Lib.OS;
import Lib.StringFct;

class LinkClickListener implements EventListener {

     final PageLoadListener owner;

     LinkClickListener(PageLoadListener owner) {
          this.owner = owner;
     }

     @Override
     public void handleEvent(Event event) {
          if (event.getType().equals("click")) {
               // The default navigation is cancelled first, so the embedded page stays where it is
               // even when the href is empty or malformed.
               event.preventDefault();
               // The current target is cast to an anchor, so this listener works only when it is
               // registered on anchor elements.
               final String url = ((HTMLAnchorElement) event.getCurrentTarget()).getHref();
               if (StringFct.isNotNullOrEmpty(url)) {
                    try {
                         OS.ouvrirBrowserWebDesktop(new URL(url));
                    } catch (MalformedURLException ex) {
                         // A malformed href is logged and the click simply does nothing.
                         LoggerAppli.log(ex);
                    }
               }
          }
     }
}
