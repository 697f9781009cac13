/*
 * Reader that lazily inspects up to four leading bytes on the first read or close. If they hold a
 * UTF-32, UTF-8 or UTF-16 byte order mark, that charset is used and the mark is dropped. Otherwise
 * the given default is used, or the platform default when that is null. The remaining bytes are
 * pushed back and the reader delegates to an InputStreamReader.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class BomDetectingReader extends Reader {

    PushbackInputStream input;
    InputStreamReader reader = null;
    String defaultCharset;

    public BomDetectingReader(InputStream in, String defaultCharset) {
        // A pushback capacity of 4 matches the most bytes read for detection, so unreading them
        // always fits.
        input = new PushbackInputStream(in, 4);
        this.defaultCharset = defaultCharset;
    }

    protected void detectCharset() throws IOException {
        if (reader != null) {
            return;
        }

        byte[] bom = new byte[4];
        String enc = null;

        // read may return fewer than 4 bytes, or -1 on an empty stream; untouched slots of bom
        // stay zero, and a negative unread count pushes nothing back.
        int unread, read = input.read(bom, 0, bom.length);

        if (bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
            enc = "UTF-32BE";
            unread = read - 4;
        } else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
            enc = "UTF-32LE";
            unread = read - 4;
        } else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
            enc = "UTF-8";
            unread = read - 3;
        } else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
            enc = "UTF-16BE";
            unread = read - 2;
        } else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
            enc = "UTF-16LE";
            unread = read - 2;
        } else {
            unread = read;
            enc = defaultCharset;
        }

        if (unread > 0) {
            // Only the bytes after the mark are returned; for example, a UTF-8 mark with 4 bytes
            // read gives unread 1, pushing back bom[3] alone.
            input.unread(bom, (read - unread), unread);
        }

        if (enc == null) {
            reader = new InputStreamReader(input);
        } else {
            reader = new InputStreamReader(input, enc);
        }
    }

    @Override
    public void close() throws IOException {
        // Detection runs here too, so reader is non-null before closing; this reads up to four
        // bytes even when nothing was read before.
        detectCharset();
        reader.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        detectCharset();
        return reader.read(cbuf, off, len);
    }

}
