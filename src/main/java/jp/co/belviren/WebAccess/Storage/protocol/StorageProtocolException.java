/*
 * Checked exception that only wraps a cause and adds no message of its own.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

@SuppressWarnings("serial")
public class StorageProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    public StorageProtocolException(Throwable e) {
        super(e);
    }
}
