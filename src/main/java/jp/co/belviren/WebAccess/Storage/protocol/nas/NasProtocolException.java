/*
 * Wraps another throwable, such as a StorageProtocolException from connection setup, as a NAS
 * protocol exception.
 */
package jp.co.belviren.WebAccess.Storage.protocol.nas;

import jp.co.belviren.WebAccess.Storage.protocol.StorageProtocolException;

public class NasProtocolException extends StorageProtocolException
{
    private static final long serialVersionUID = 1L;
    
    public NasProtocolException(Throwable t)
    {
        super(t);
    }
}
