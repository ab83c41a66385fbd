/*
 * Retry variants of five ProtocolInterface operations with matching parameters. Unlike download,
 * downloadWithRetry has no trailing path argument, and its Object parameter is named listener.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

import android.content.Context;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;

public interface ProtocolInterfaceWithRetry {

    // filelist
    public CommandResponse listWithRetry(ContentInfo dirInfo, int sort);

    // filedownload
    public CommandResponse downloadWithRetry(CommandCancelMonitor monitor, ContentInfo fileInfo, String savePath,
            long size, long max, Object listener, Context context);

    // fileoperate
    public CommandResponse removeWithRetry(ContentInfo reqSrcContent);

    // fileupload
    public CommandResponse uploadWithRetry(CommandCancelMonitor monitor, String localPath, ContentInfo remoteDir,
            String remoteFilename, long offset, Object listener);

    // makedir
    public CommandResponse makeDirectoryWithRetry(ContentInfo dirInfo, String dirName);
}
