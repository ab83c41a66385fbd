/*
 * Checked exception that wraps a cause; AbstractCommand.openConnection throws it.
 */
package app.nas;

public final class NasException extends Exception {
    public NasException(Exception exc) {
        super(exc);
    }
}
