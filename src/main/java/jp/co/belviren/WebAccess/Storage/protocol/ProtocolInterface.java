/*
 * Declares the operations a storage backend offers, each returning a CommandResponse: session
 * handling (login, logout, connect), server queries (version, shared list), sharing, listing,
 * thumbnails and search, downloads, rename/move/copy/remove/purge, upload and directory creation.
 * The operations that can run long (search, download and upload) take a CommandCancelMonitor, the
 * same type UploadStream polls through isCommandCanceled to stop a transfer. Several parameters
 * are typed Object, so what they must hold is settled by each implementation.
 */
package jp.co.belviren.WebAccess.Storage.protocol;

import android.content.Context;

import jp.co.belviren.WebAccess.FileExplorer.data.ContentInfo;

public interface ProtocolInterface {
    public CommandResponse login(String userName, String password, boolean saveLogInfo);

    public CommandResponse logout();

    public CommandResponse connect(String cookie, String userAgent);

    public CommandResponse getVersion();

    public CommandResponse getSharedList();

    public CommandResponse shareTemp(ContentInfo dirInfo, boolean share);

    public CommandResponse share(ContentInfo dirInfo, Object url, Object proc);

    // filelist
    public CommandResponse list(ContentInfo dirInfo, int sort);

    public CommandResponse getThumbnail(ContentInfo fileInfo, String filePath);

    public CommandResponse search(CommandCancelMonitor monitor, ContentInfo targetPath, String searchText);

    // filedownload

    public CommandResponse download(CommandCancelMonitor monitor, ContentInfo fileInfo, String savePath, long size,
            long max, Object url, Context context, String path);

    public CommandResponse downloadThumbnail(ContentInfo fileInfo, String savePath, String filePath);

    // fileoperate
    public CommandResponse rename(ContentInfo reqSrcContent, String reqDstFname);

    public CommandResponse move(ContentInfo reqSrcContent, ContentInfo reqDstPath);

    public CommandResponse copy(ContentInfo reqSrcContent, ContentInfo reqDstPath);

    public CommandResponse remove(ContentInfo reqSrcContent);

    public CommandResponse purge(ContentInfo fileInfo);

    // fileupload
    public CommandResponse upload(CommandCancelMonitor monitor, String localPath, ContentInfo remoteDir,
            String remoteFilename, long offset, Object listener);

    // makedir
    public CommandResponse makeDirectory(ContentInfo dirInfo, String dirName);
}
