/*
 * Wraps an underlying Throwable in the storage protocol exception type used for this service.
 */
package jp.co.belviren.WebAccess.Storage.protocol.pogoplug;

import jp.co.belviren.WebAccess.Storage.protocol.StorageProtocolException;

public class PogoplugProtocolException extends StorageProtocolException {

    private static final long serialVersionUID = 1L;

    public PogoplugProtocolException(Throwable e) {
        super(e);
    }
}
