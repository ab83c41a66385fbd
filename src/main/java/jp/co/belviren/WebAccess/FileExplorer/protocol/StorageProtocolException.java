/*
 * Checked exception that only wraps another throwable as its cause, for protocol-layer failures.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

public class StorageProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    public StorageProtocolException(Throwable throwable) {
        super(throwable);
    }

}
