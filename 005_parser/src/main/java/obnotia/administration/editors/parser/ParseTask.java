/*
 * Packages one call to CustomParser.parse_ as a Runnable, fixing the reader, callback and charset
 * flag at construction so the parse can be run later by whatever executes it.
 */
package obnotia.administration.editors.parser;

import java.io.Reader;

import javax.swing.text.html.HTMLEditorKit;

/**
 *    Runnable that hands its arguments to CustomParser.parse_ and prints any failure.
 */
class ParseTask implements Runnable {

  private final Reader reader;
  private final HTMLEditorKit.ParserCallback callback;
  private final boolean ignoreCharSet;
  private final CustomParser parser;

  ParseTask(final CustomParser parser, 
            final Reader reader,
            final HTMLEditorKit.ParserCallback callback,
            final boolean ignoreCharSet) {

    this.parser = parser;
    this.reader = reader;
    this.callback = callback;
    this.ignoreCharSet = ignoreCharSet;
  }

  public void run() {
    try {
      parser.parse_(reader, callback, ignoreCharSet);
    } catch (final Throwable thr) {
      // Errors as well as exceptions end here, and run then returns normally, so whoever executes
      // this task gets no sign that the parse failed.
      thr.printStackTrace();
    }
  }
}
