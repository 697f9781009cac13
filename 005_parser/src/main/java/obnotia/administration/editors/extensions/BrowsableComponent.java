// The project's HTML editor (obnotia.administration.editors): the chooser the
// editor asks for the address of an image to insert.
package obnotia.administration.editors.extensions;

/**
 * A chooser the editor shows when an image is inserted: show() lets the user pick, then the editor
 * inserts getResultingURL() unless isActionCancelled().
 */
public interface BrowsableComponent {

    void show();

    String getResultingURL();

    boolean isActionCancelled();
}
