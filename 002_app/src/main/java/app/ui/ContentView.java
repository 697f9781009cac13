/*
 * Contract for a viewer that shows content loaded against a URL and exposes its component.
 */
package app.ui;

import java.awt.Component;

public interface ContentView {

     boolean isEditable();

     void setContent(String result, String url);

     Component getComponent();

}
