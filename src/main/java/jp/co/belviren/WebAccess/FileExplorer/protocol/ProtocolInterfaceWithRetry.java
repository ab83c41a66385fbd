/*
 * Retrying counterparts of five ProtocolInterface operations with the same parameters, except
 * downloadWithRetry, which also takes a Context, as Protocol's download overload does.
 */
package jp.co.belviren.WebAccess.FileExplorer.protocol;

import android.content.Context;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;

public interface ProtocolInterfaceWithRetry {
    public CommandResponse downloadWithRetry(CommandCancelMonitor cancelMonitor,
            ContentInfo from, String toPath, long offset, long size,
            Object extra, Context context);

    public CommandResponse uploadWithRetry(CommandCancelMonitor cancelMonitor,
            String fromPath, ContentInfo to, String fileName, long offset,
            Object extra);

    public CommandResponse listWithRetry(ContentInfo path, int filter);

    public CommandResponse makeDirectoryWithRetry(ContentInfo to, String directoryName);

    public CommandResponse removeWithRetry(ContentInfo item);
}
