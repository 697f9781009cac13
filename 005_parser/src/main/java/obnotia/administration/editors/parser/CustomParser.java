// The project's HTML editor (obnotia.administration.editors): the parser its
// editor kit reads HTML with.
package obnotia.administration.editors.parser;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Parses with the JDK's HTML parser through ParseTask, so a failure leaves the editor with what was
 * read so far. The text handed to the editor is already decoded, so a charset named in a meta tag is
 * ignored instead of aborting the read.
 */
public class CustomParser extends HTMLEditorKit.Parser {

    @Override
    public void parse(Reader reader, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) throws IOException {
        new ParseTask(this, reader, callback, true).run();
    }

    void parse_(Reader reader, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) throws IOException {
        new ParserDelegator().parse(reader, callback, ignoreCharSet);
    }
}
