/*
 * Abstract base for protocol implementations that joins the plain and retrying operation sets, is
 * marked Serializable, and adds a download overload taking a Context.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

import android.content.Context;

import java.io.Serializable;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;

public abstract class Protocol implements ProtocolInterface, ProtocolInterfaceWithRetry, Serializable {
    /**
     * Static and non-final, so every subclass shares one tag value.
     */
    protected static String TAG = "Protocol";

    public abstract CommandResponse download(CommandCancelMonitor cancelMonitor,
            ContentInfo from, String toPath, long offset, long size,
            Object extra, Context context);
}
