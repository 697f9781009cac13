/*
 * Checked exception that carries only a message string, no cause.
 */
package Security;

public class KeyImportException extends Exception {

    public KeyImportException(String msg) {
        super(msg);
    }
}
