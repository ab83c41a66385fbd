/*
 * Abstract base for storage protocols that joins both command interfaces and is Serializable,
 * holding one CookieInfo per instance.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

import java.io.Serializable;

import jp.co.belviren.WebAccess.Storage.data.StorageCommon;

public abstract class Protocol implements ProtocolInterface, ProtocolInterfaceWithRetry, Serializable {

    private static final long serialVersionUID = -3277316702036936306L;
    protected static String TAG = "Protocol";

    /**
     * Non-static inner class, so each instance refers to its Protocol, and serializing it also
     * serializes that Protocol.
     */
    public class CookieInfo implements Serializable {
        public String cookie = "";
        public StorageCommon storage;
    }

    public CookieInfo mCookieInfo = new CookieInfo();
}
