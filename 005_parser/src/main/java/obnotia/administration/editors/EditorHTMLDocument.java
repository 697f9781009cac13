// The project's HTML editor (obnotia.administration.editors): the HTML document
// its editor panes hold.
package obnotia.administration.editors;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * HTML document of the editor panes; relative links and images resolve against its base
 * (getBase/setBase, from HTMLDocument).
 */
public class EditorHTMLDocument extends HTMLDocument {

    public EditorHTMLDocument(StyleSheet styles) {
        super(styles);
    }
}
