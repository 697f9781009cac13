/*
 * Read-only HTML viewer that wraps an HTML editor switched to preview-only mode, with its menu,
 * toolbar and status bar hidden. Content is loaded after the document base is set to the given
 * file location, so relative links and images resolve against it. Activated hyperlinks in the
 * preview pane go to a listener that opens web links in the desktop browser.
 */
package app.ui;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

import obnotia.administration.editors.EditorHTMLDocument;
import obnotia.administration.editors.HTMLEditor;

import syslog.LoggerAppli;
import Lib.FileFct;

public class HtmlContentView implements ContentView {

     private HTMLEditor editor;

     public HtmlContentView() {
          editor = new HTMLEditor();
          configure();
     }

     @Override
     public boolean isEditable() {
          return false;
     }

     @Override
     public void setContent(String result, String url) {
          final URL urlCopy;
          try {
               // The base must be set before the content so that relative references are resolved
               // while the HTML loads.
               urlCopy = FileFct.getFileURI(url).toURL();
               ((EditorHTMLDocument) editor.getInternalJEditorPane().getDocument())
                       .setBase(urlCopy);
               editor.setContent_(result);
          } catch (MalformedURLException ex) {
               LoggerAppli.log(ex);
          }
     }

     /**
      * Being final keeps this call from the constructor from running an override on a partly built
      * subclass.
      */
     public final void configure() {
          editor.setPreviewModeOnly(true);
          editor.setMainMenuVisible(false);
          editor.setToolBarVisible(false);
          editor.setStatusBarVisible(false);
          editor.getPreviewJEditorPane().addHyperlinkListener(new LinkActivationListener(this));
     }

     @Override
     public Component getComponent() {
          return editor;
     }
}
